/*
 * Wraps one JDBC connection to a MySQL database and runs statements on the proxy's async
 * scheduler, so callers never block and get every outcome through a MySQLCallback. The constructor
 * opens the connection at once, and all tasks share the connection field, reading it when they run
 * rather than when they are scheduled. Each done(Object) call carries either an Exception or the
 * result: an Integer update count, a ResultSet, or a Boolean. tableExists, entryExists and getData
 * build on runPreparedQuery, which binds a single string parameter. getConnection reopens the
 * connection when needed, and closeConnection releases it.
 */
package com.telrotix.bungeesql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;

@SuppressWarnings("unused")
public class AsyncDatabase {
	private final String username, password, ip, port, database, prefix;
	private Connection connection;
	private Logger logger = Logger.getLogger("BungeeSQL");
	private Plugin plugin;

	/**
	 * Starts false, so debug() prints nothing until setDebug(true) is called.
	 */
	private boolean debug;

	/**
	 * @param username mysql
	 * @param password mysql
	 * @param ip mysql
	 * @param port mysql
	 * @param database mysql
	 * @param plugin plugin used to schedule the async tasks
	 * @throws SQLException
	 */
	public AsyncDatabase(final String username, final String password,final String ip, final String port, final String database, Plugin plugin) throws SQLException {
		this.username = username;
		this.password = password;
		this.ip = ip;
		this.port = port;
		this.database = database;
		this.prefix = null;
		this.plugin = plugin;
		// Connects on the calling thread, so a failed connection throws SQLException and no object
		// is created.
		this.connection = this._connect();
	}

	/**
	 * @param username mysql
	 * @param password mysql
	 * @param ip mysql
	 * @param port mysql
	 * @param database mysql
	 * @param prefix table prefix
	 * @param plugin plugin used to schedule the async tasks
	 * @throws SQLException
	 */
	public AsyncDatabase(final String username, final String password,final String ip, final String port, final String database, final String prefix, Plugin plugin) throws SQLException {
		this.username = username;
		this.password = password;
		this.ip = ip;
		this.port = port;
		this.database = database;
		this.prefix = prefix;
		this.plugin = plugin;
		this.connection = this._connect();
	}
	//Updating/inserting
	/**
	 * @param query SQL Query
	 * @throws SQLException
	 */
	public void ExecuteUpdate(final String query, final MySQLCallback callback) throws SQLException {
		// Returns at once; the update runs on a scheduler thread, so failures reach callback, not
		// the caller.
		ProxyServer.getInstance().getScheduler().runAsync(plugin, new Runnable() {
			@Override
			public void run() {
				// Closing the Statement here is fine because only the int count is handed on,
				// boxed to an Integer.
				try (Statement statement = connection.createStatement()) {
					debug("[Friends] Running Update query " + query); 
					callback.done(statement.executeUpdate(query));
				} catch(Exception e) {
					// Errors travel as the result object, so a callback must test instanceof
					// Exception before using it.
					callback.done(e);
				}

			}
		});
	}
	
	/**
	 * @param query SQL query
	 * @throws SQLException
	 */
	public void ExecuteQuery(final String query, final MySQLCallback callback) throws SQLException {
		ProxyServer.getInstance().getScheduler().runAsync(plugin, new Runnable() {
			@Override
			public void run() {
				try {
					debug("[Friends] Running query: " + query); 
					// The Statement is left open so the ResultSet stays readable inside callback.
					callback.done(connection.createStatement().executeQuery(query));
				} catch(Exception e) {
					callback.done(e);
				}
			}
		});
	}

	/**
	 * Runs the query in its own async task with its one ? bound to param; tableExists and
	 * entryExists call it from their own tasks, so their answer arrives from a second, nested
	 * task.
	 */
	private void runPreparedQuery(final String query, final String param, final MySQLCallback callback) throws SQLException {
		ProxyServer.getInstance().getScheduler().runAsync(plugin, new Runnable() {
			@Override
			public void run() {
				try {
					debug("[Friends] Running query: " + query);
					PreparedStatement statement = connection.prepareStatement(query);
					statement.setString(1, param);
					// The statement closes once its result set is closed, so whoever closes the
					// ResultSet also releases the statement.
					statement.closeOnCompletion();
					callback.done(statement.executeQuery());
				} catch(Exception e) {
					callback.done(e);
				}
			}
		});
	}

	/**
	 * @param table Table Name
	 * @param callback receives whether {@param table} exists or not.
	 */
	public void tableExists(final String table, final MySQLCallback callback) {
		ProxyServer.getInstance().getScheduler().runAsync(plugin, new Runnable() {
			@Override
			public void run() {
				try {
					// LIKE treats the name as a pattern, so % or _ in table can match other tables
					// as well.
					runPreparedQuery("SHOW TABLES LIKE ?", table, new MySQLCallback() {
						
						@Override
						public void done(Object o) {
							if (o instanceof Exception) {
								callback.done(o);
							} else {
								try (ResultSet result = (ResultSet) o) {
									// isBeforeFirst is false only when there are no rows, e.g. no
									// table called players gives false and any match gives true;
									// try-with-resources then closes the result and, through
									// closeOnCompletion, the statement.
									if (!result.isBeforeFirst()) {
										callback.done(false);
										return;
									}
									callback.done(true);
								} catch (SQLException e) {
									callback.done(e);
								}
							}
							
						}
					});
				} catch(SQLException e) {
					// A SQLException here is reported as false rather than passed on as the
					// exception.
					callback.done(false);
				} 
			}
		});
	}

	/**
	 * @param table Table name
	 * @param where WHERE ?
	 * @param value Value to search for.
	 * @param callback receives whether entries exist or not.
	 */

	public void entryExists(final String table, final String where, final String value, final MySQLCallback callback) {
		ProxyServer.getInstance().getScheduler().runAsync(plugin, new Runnable() {
			@Override
			public void run() {
				try {
					// Only value is bound; table and where are pasted in as text, e.g. players and
					// uuid give SELECT * FROM players WHERE uuid=?.
					final String query = "SELECT * FROM " + table + " WHERE " + where + "=?";
					runPreparedQuery(query, value, new MySQLCallback() {
						
						@Override
						public void done(Object o) {
							if (o instanceof Exception) {
								callback.done(o);
							} else {
								try (ResultSet result = (ResultSet) o) {
									if (!result.isBeforeFirst()) {
										callback.done(false);
										return;
									}
									callback.done(true);
								} catch (SQLException e) {
									callback.done(e);
								}
							}
							
						}
					});
				} catch (Exception e) {
					callback.done(e);
				} 
			}
		});
	}

	/**
	 * @param what What are you getting.
	 * @param table Table name
	 * @param where Statement where
	 * @param value Value to search for
	 * @param callback receives the result set or the exception
	 */

	public void getData(final String what, final String table, final String where, final String value, final MySQLCallback callback) {
		// Built on the caller's thread and scheduled directly, with no outer task; e.g. name,
		// players, uuid give SELECT name FROM players WHERE uuid=?.
		final String query = "SELECT " + what + " FROM " + table + " WHERE " + where + "=?";
		try {
			runPreparedQuery(query, value, new MySQLCallback() {
				
				@Override
				public void done(Object o) {
					if (o instanceof Exception) {
						callback.done((Exception) o);
					} else {
						// Passed on open; closing it in the callback also closes the prepared
						// statement.
						callback.done((ResultSet) o);
					}
				}
			});
		} catch (Exception e) {
			callback.done(e);
		}
	}

	/**
	 * Loads the driver class by name, then assigns the field as well as returning it; a missing
	 * driver is logged and rethrown as SQLException.
	 */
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
			// Reopens when the field is null, e.g. after closeConnection, or fails a 10-second
			// validity check; on failure it logs and returns the old, possibly null, value.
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
				// Nulled only if close succeeds, so the next getConnection call reconnects.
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

	/**
	 * The prefix is never applied to table names here; callers must add it themselves.
	 */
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
