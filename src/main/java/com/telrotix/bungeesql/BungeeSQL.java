/*
 * Proxy plugin main class whose only work is logging an info line when enabled and disabled.
 */
package com.telrotix.bungeesql;

import java.util.logging.Level;

import net.md_5.bungee.api.plugin.Plugin;

public class BungeeSQL extends Plugin{
	public void onEnable() {
		this.getLogger().log(Level.INFO, "BungeeSQL has been loaded");
	}
	public void onDisable() {
		this.getLogger().log(Level.INFO, "BungeeSQL has been unloaded");
	}
}
