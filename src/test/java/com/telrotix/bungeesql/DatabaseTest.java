/*
 * Exercises the synchronous Database class against a local MySQL server, with a fresh instance for
 * each test. The constructor connects right away and throws SQLException when the login is
 * refused. The tests cover reconnecting after a close, printing queries to System.out in debug
 * mode, creating tables from name:type column strings, inserting, updating and looking up rows
 * through column maps, and raw SQL. The players and raw tables are dropped after each test.
 */
package com.telrotix.bungeesql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DatabaseTest {
	private Database database;

	@Before
	public void connect() throws SQLException {
		database = new Database("bungeesql", "bungeesql", "127.0.0.1", "3306", "bungeesql");
	}

	@After
	public void dropTables() throws SQLException {
		// getConnection hands back a usable connection even after a close, as the reconnect test
		// shows, so the DROP runs even if a test closed it.
		database.getConnection();
		// Both tables are dropped in one statement, and IF EXISTS keeps it from failing when a
		// test created neither.
		database.Execute("DROP TABLE IF EXISTS players, raw");
		database.closeConnection();
	}

	@Test
	public void connectsWithPrefixAgainAfterCloseAndPrintsDebug() throws SQLException {
		Database prefixed = new Database("bungeesql", "bungeesql", "127.0.0.1", "3306", "bungeesql", "bs_");
		prefixed.closeConnection();
		assertTrue(prefixed.getConnection().isValid(5));
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// An autoflushing stream captures whatever Database prints while the queries run.
		System.setOut(new PrintStream(printed, true));
		try {
			prefixed.RunQuery("SELECT 1");
			prefixed.setDebug(true);
			prefixed.RunQuery("SELECT 2");
		} finally {
			System.setOut(out);
		}
		// Only the query run after setDebug(true) may appear in the output, and the output must
		// begin with the debug prefix.
		assertTrue(printed.toString().startsWith("[BungeeSQL][Debug] "));
		assertFalse(printed.toString().contains("SELECT 1"));
		assertTrue(printed.toString().contains("SELECT 2"));
	}

	@Test(expected = SQLException.class)
	public void wrongPasswordIsRefused() throws SQLException {
		new Database("bungeesql", "wrong", "127.0.0.1", "3306", "bungeesql");
	}

	@Test
	public void createsTablesOnce() {
		assertFalse(database.tableExists("players"));
		// The second create of the same table returns false instead of throwing.
		assertTrue(database.createTable("players", "name:VARCHAR(16)", "coins:INT"));
		assertTrue(database.tableExists("players"));
		assertFalse(database.createTable("players", "name:VARCHAR(16)", "coins:INT"));
	}

	@Test
	public void insertsUpdatesAndReadsRows() throws SQLException {
		database.createTable("players", "name:VARCHAR(16)", "coins:INT");
		HashMap<String, Object> row = new HashMap<String, Object>();
		row.put("name", "alice");
		row.put("coins", 5);
		// insertData returns the number of affected rows, and the same map is reused with only the
		// name changed.
		assertEquals(1, database.insertData("players", row));
		row.put("name", "bob");
		assertEquals(1, database.insertData("players", row));
		HashMap<String, Object> renamed = new HashMap<String, Object>();
		// The apostrophe checks that the value survives quoting in both the update and the lookup.
		renamed.put("name", "o'neil");
		renamed.put("coins", 9);
		assertEquals(1, database.updateData("players", "name", "bob", renamed));
		ResultSet oneil = database.getData("coins", "players", "name", "o'neil");
		assertTrue(oneil.next());
		assertEquals(9, oneil.getInt("coins"));
		// Exactly one row matches, because bob was renamed instead of being copied.
		assertFalse(oneil.next());
		assertTrue(database.entryExists("players", "name", "alice"));
		assertFalse(database.entryExists("players", "name", "bob"));
	}

	@Test(expected = SQLException.class)
	public void entryExistsOnAMissingTableThrows() throws SQLException {
		database.entryExists("missing", "name", "alice");
	}

	@Test
	public void runsRawSql() throws SQLException {
		database.Execute("CREATE TABLE raw (id INT)");
		// Two inserted rows give an update count of 2.
		assertEquals(2, database.ExecuteUpdate("INSERT INTO raw VALUES (1), (2)"));
		ResultSet sum = database.RunQuery("SELECT SUM(id) FROM raw");
		assertTrue(sum.next());
		assertEquals(3, sum.getInt(1));
	}
}
