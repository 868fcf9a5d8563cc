/*
 * Checks AsyncDatabase against a local MySQL server reached with fixed credentials. Every call
 * hands its outcome to one shared callback, which records the thread it ran on and puts the value
 * into a one-slot queue. The result helper waits for that value and asserts that it came from a
 * thread other than the test's, so each database call must be drained by exactly one result call
 * before the next call. Failed SQL reaches the callback as an SQLException object instead of being
 * thrown, and the table is dropped after each test.
 */
package com.telrotix.bungeesql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginDescription;
import proxy.StandInProxy;

public class AsyncDatabaseTest {
	private AsyncDatabase database;
	/**
	 * Capacity is one, so a second callback arriving before result drains the first makes add
	 * throw IllegalStateException on the callback thread.
	 */
	private final BlockingQueue<Object> results = new ArrayBlockingQueue<Object>(1);
	private Thread callbackThread;
	private final MySQLCallback callback = new MySQLCallback() {
		@Override
		public void done(Object result) {
			callbackThread = Thread.currentThread();
			results.add(result);
		}
	};

	@Before
	public void connect() throws SQLException {
		// The proxy is installed only when none is set yet, so every test after the first reuses
		// the proxy installed by the first test.
		if(ProxyServer.getInstance() == null) {
			ProxyServer.setInstance(new StandInProxy());
		}
		// An anonymous subclass with an empty description is enough to give AsyncDatabase a plugin
		// owner.
		Plugin caller = new Plugin(ProxyServer.getInstance(), new PluginDescription()) {};
		database = new AsyncDatabase("bungeesql", "bungeesql", "127.0.0.1", "3306", "bungeesql", caller);
	}

	@After
	public void dropTables() throws Exception {
		database.ExecuteUpdate("DROP TABLE IF EXISTS async_players", callback);
		// Waits for the DROP's callback so the connection is not closed while that statement still
		// runs on another thread.
		result();
		database.closeConnection();
	}

	private Object result() throws InterruptedException {
		// poll gives null after ten seconds without a callback, so a lost callback makes the
		// caller's assertion fail instead of hanging the test.
		Object result = results.poll(10, TimeUnit.SECONDS);
		// The queue hand-off makes the callback thread's write of callbackThread visible here.
		assertNotSame(Thread.currentThread(), callbackThread);
		return result;
	}

	private void createPlayers() throws Exception {
		database.ExecuteUpdate("CREATE TABLE async_players (name VARCHAR(16), coins INT)", callback);
		// CREATE TABLE reports an update count of 0, and the two-row INSERT below reports 2.
		assertEquals(0, result());
		database.ExecuteUpdate("INSERT INTO async_players VALUES ('alice', 5), ('bob', 7)", callback);
		assertEquals(2, result());
	}

	@Test
	public void runsRawSqlOnTheScheduler() throws Exception {
		createPlayers();
		database.ExecuteQuery("SELECT SUM(coins) FROM async_players", callback);
		ResultSet sum = (ResultSet) result();
		assertTrue(sum.next());
		// alice's 5 plus bob's 7 gives 12.
		assertEquals(12, sum.getInt(1));
	}

	@Test
	public void failingSqlHandsTheException() throws Exception {
		database.ExecuteUpdate("UPDATE missing SET coins = 1", callback);
		// The exception object itself is what the callback receives as its result.
		assertTrue(result() instanceof SQLException);
		database.ExecuteQuery("SELECT * FROM missing", callback);
		assertTrue(result() instanceof SQLException);
	}

	@Test
	public void looksUpTablesAndEntries() throws Exception {
		createPlayers();
		database.tableExists("async_players", callback);
		// The Boolean arrives boxed as an Object and is compared by equals.
		assertEquals(true, result());
		database.tableExists("missing", callback);
		assertEquals(false, result());
		database.entryExists("async_players", "name", "bob", callback);
		assertEquals(true, result());
		database.entryExists("async_players", "name", "carol", callback);
		assertEquals(false, result());
		database.getData("coins", "async_players", "name", "bob", callback);
		ResultSet bob = (ResultSet) result();
		assertTrue(bob.next());
		assertEquals(7, bob.getInt("coins"));
	}

	@Test
	public void lookUpsOnAMissingTableHandTheException() throws Exception {
		database.entryExists("missing", "name", "bob", callback);
		assertTrue(result() instanceof SQLException);
		database.getData("coins", "missing", "name", "bob", callback);
		assertTrue(result() instanceof SQLException);
	}
}
