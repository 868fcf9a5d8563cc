package com.telrotix.bungeesql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Logger;

@Deprecated
@SuppressWarnings("unused")
public class Database {
	private final String username, password, ip, port, database, prefix;
	private Connection connection;
	private Logger logger = Logger.getLogger("BungeeSQL");

	private boolean debug;

	/**
	 * @param username mysql
	 * @param password mysql
	 * @param ip mysql
	 * @param port mysql
	 * @param database mysql
	 * @param prefix table prefix
	 * @throws SQLException
	 */
	public Database(final String username, final String password,final String ip, final String port, final String database, final String prefix) throws SQLException {
		this.username = username;
		this.password = password;
		this.ip = ip;
		this.port = port;
		this.database = database;
		this.prefix = prefix;
		this.connection = this._connect();
	}
	
	public Database(final String username, final String password,final String ip, final String port, final String database) throws SQLException {
		this.username = username;
		this.password = password;
		this.ip = ip;
		this.port = port;
		this.database = database;
		this.prefix = null;
		this.connection = this._connect();
	}
	
	//Not updating/inserting
	/**
	 * @param query SQL query
	 * @throws SQLException
	 */
	public void Execute(final String query) throws SQLException {
		this.debug("[Friends] Running query: " + query);
		try (Statement sta = connection.createStatement()) {
			sta.execute(query);
		}
	}
	
	//Updating/inserting
	/**
	 * @param query SQL Query
	 * @throws SQLException
	 */
	public int ExecuteUpdate(final String query) throws SQLException {
		this.debug("[Friends] Running Update query " + query); 
		try (Statement statement = connection.createStatement()) {
			return statement.executeUpdate(query);
		}
	}
	
	/**
	 * @param query SQL query
	 * @return Result set of {@param query}
	 * @throws SQLException
	 */
	public ResultSet RunQuery(final String query) throws SQLException {
		this.debug("[Friends] Running query: " + query); 
		return connection.createStatement().executeQuery(query); 
	}

	private ResultSet runPreparedQuery(final String query, final String param) throws SQLException {
		this.debug("[Friends] Running query: " + query);
		PreparedStatement statement = connection.prepareStatement(query);
		statement.setString(1, param);
		statement.closeOnCompletion();
		return statement.executeQuery();
	}
	
	/**
	 * @param table Table Name
	 * @return whether {@param table} exists or not.
	 */
	public boolean tableExists(final String table) {
		try (ResultSet result = this.runPreparedQuery("SHOW TABLES LIKE ?", table)) {
			if(!result.isBeforeFirst())return false;
			return true;
		} catch(SQLException e) {
			return false;
		}
	}
	
	/**
	 * @param table Table name
	 * @param where WHERE ?
	 * @param value Value to search for.
	 * @return Whether entries exist or not.
	 * @throws SQLException
	 */
	public boolean entryExists(final String table, final String where, final String value) throws SQLException {
		final String query = "SELECT * FROM " + table + " WHERE " + where + "=?";
		try (ResultSet result = this.runPreparedQuery(query, value)) {
			if(!result.isBeforeFirst())return false;
			return true;
		}
	}
	
	/**
	 * @param name of table
	 * @param values Values that you want to set in the new table
	 * @return Whether it was successful or not.
	 */
	
	public boolean createTable(final String name, String... values) {
		if(!this.tableExists(name)) {
			try {
				String subquery = "";
				for(String currentValue : values) {
					
					String[] column = currentValue.split(":");
					subquery += ", " + column[0] + " " + column[1];
				}
				subquery = subquery.replaceFirst(",", "");
				final String query = "CREATE TABLE " + name + " (" + subquery + ")";
				this.Execute(query);
				return true;
			} catch (SQLException e) {
				return false;
			}
		}
		return false;
	}
	
	/**
	 * @param what What are you getting.
	 * @param table Table name
	 * @param where Statement where
	 * @param value Value to search for
	 * @return Result set of the query
	 */
	
	public ResultSet getData(final String what, final String table, final String where, final String value) throws SQLException {
		final String query = "SELECT " + what + " FROM " + table + " WHERE " + where + "=?";
		return this.runPreparedQuery(query, value);
	}
	
	/**
	 * @param table Table name
	 * @param where WHERE ?
	 * @param what value of ?
	 * @param data Data to put in table.
	 * @return Number of affected rows
	 * @throws SQLException
	 */
	public int updateData(final String table, final String where, final String what, final HashMap<String, Object> data) throws SQLException {
	    String subquery = "";
		Iterator<String> keys = data.keySet().iterator();
		while(keys.hasNext()) {
			final String key = keys.next();
			subquery += key + "=?, ";
		}
		subquery = subquery.substring(0, subquery.length() - 2);
		final String query = "UPDATE " + table + " SET " + subquery + " WHERE " + where +"=?";
		this.debug("[Friends] Running Update query " + query);
		try (PreparedStatement statement = connection.prepareStatement(query)) {
			int index = 0;
			for(String key : data.keySet()) {
				statement.setObject(++index, data.get(key));
			}
			statement.setString(++index, what);
			return statement.executeUpdate();
		}
	}
	
	/**
	 * @param table Table name
	 * @param data Data to insert into the table {@param table}
	 * @return Number of affected rows
	 * @throws SQLException
	 */
	public int insertData(final String table, final HashMap<String, Object> data) throws SQLException {
		Iterator<String> it = data.keySet().iterator();
		String columns = "";
		String values = "";
		while(it.hasNext()) {
			final String current = it.next();
			columns += ", " + current + " ";
			values += ",? ";
		}
		columns = columns.replaceFirst(",", "");
		values = values.replaceFirst(",", "");
		final String query = "INSERT INTO " + table + " (" + columns + ") VALUES (" + values + ")";
		this.debug("[Friends] Running Update query " + query);
		try (PreparedStatement statement = connection.prepareStatement(query)) {
			int index = 0;
			for(String key : data.keySet()) {
				statement.setObject(++index, data.get(key));
			}
			return statement.executeUpdate();
		}
	}
	
	
	private Connection _connect() throws SQLException {
		try {
			Class.forName("com.mysql.jdbc.Driver");
			this.debug("Connecting to Mysql database: jdbc:mysql://" + this.ip + ":" + this.port + "/" + this.database +  "?autoReconnect=true");
			this.connection = DriverManager.getConnection("jdbc:mysql://" + this.ip + ":" + this.port + "/" + this.database +  "?autoReconnect=true", this.username, this.password);
		} catch (ClassNotFoundException e) {
			this.logger.severe("Could not find the proper class for JDBC. Error: ");
			this.logger.severe(e.getMessage());
			throw new SQLException(e);
		}
		return this.connection;
	}
	
	public Connection getConnection() {
		try {
			if(this.connection == null || !this.connection.isValid(10)) {
				this.connection = this._connect();
			}
		} catch (SQLException e) {
			this.logger.severe("Error retrieving connection. Error: ");
			this.logger.severe(e.getMessage());
		}
		return this.connection;
	}
	
	public void closeConnection() {
		if(this.connection != null) {
			try {
				this.connection.close();
				this.connection = null;
			} catch (SQLException e) {
				this.logger.severe("Error closing connection. Error: ");
				this.logger.severe(e.getMessage());
			}
		}
	}
	
	private void debug(String text) {
		if(this.debug) {
			System.out.println("[BungeeSQL][Debug] " + text);
		}
	}
	
	public void setDebug(boolean debug) {
		this.debug = debug;
	}
	
	public String getPrefix() {
		return this.prefix;
	}
	
	public String getDatabase() {
		return this.database;
	}
	
	public String getPort() {
		return this.port;
	}
	
	public String getIP() {
		return this.ip;
	}
}
