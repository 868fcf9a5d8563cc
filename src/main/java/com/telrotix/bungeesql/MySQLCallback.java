/*
 * Single-method callback; done receives either an Exception or the operation's result.
 */
package com.telrotix.bungeesql;

public interface MySQLCallback {
	void done(Object result);
}
