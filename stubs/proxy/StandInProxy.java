/*
 * Stand-in for the BungeeCord proxy, which no registry serves: not the proxy itself.
 * It loads the jars in plugins/ with the API's real PluginManager, runs runAsync tasks
 * on their own threads, and disables the plugins on "end" or the end of console input.
 * Members that nothing here calls throw UnsupportedOperationException.
 */
package proxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class StandInProxy extends ProxyServer {
	private final Logger logger = Logger.getLogger("StandInProxy");
	private final PluginManager pluginManager = new PluginManager(this);
	private final TaskScheduler scheduler = new TaskScheduler() {
		// A new thread is started for each task, and null is returned, unlike BungeeCord, whose
		// scheduler hands back a ScheduledTask.
		public ScheduledTask runAsync(Plugin owner, Runnable task) {
			new Thread(task).start();
			return null;
		}
		public void cancel(int id) { throw unsupported(); }
		public void cancel(ScheduledTask task) { throw unsupported(); }
		public int cancel(Plugin plugin) { throw unsupported(); }
		public ScheduledTask schedule(Plugin owner, Runnable task, long delay, TimeUnit unit) { throw unsupported(); }
		public ScheduledTask schedule(Plugin owner, Runnable task, long delay, long period, TimeUnit unit) { throw unsupported(); }
		public TaskScheduler.Unsafe unsafe() { throw unsupported(); }
	};

	public static void main(String[] args) throws Exception {
		ProxyServer.setInstance(new StandInProxy());
		PluginManager plugins = ProxyServer.getInstance().getPluginManager();
		plugins.detectPlugins(ProxyServer.getInstance().getPluginsFolder());
		plugins.loadPlugins();
		plugins.enablePlugins();
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while((line = console.readLine()) != null && !line.trim().equals("end")) {
		}
		// onDisable is called directly and the JVM exits, so none of the per-plugin task
		// cancelling that BungeeCord does when it stops happens here.
		for(Plugin plugin : plugins.getPlugins()) {
			plugin.onDisable();
		}
		System.exit(0);
	}

	private static UnsupportedOperationException unsupported() {
		return new UnsupportedOperationException("not part of the stand-in proxy");
	}

	public String getName() { return "StandInProxy"; }
	public String getVersion() { return "stand-in"; }
	public Logger getLogger() { return logger; }
	public PluginManager getPluginManager() { return pluginManager; }
	public File getPluginsFolder() { return new File("plugins"); }
	public TaskScheduler getScheduler() { return scheduler; }

	public String getTranslation(String name, Object... args) { throw unsupported(); }
	public Collection<ProxiedPlayer> getPlayers() { throw unsupported(); }
	public ProxiedPlayer getPlayer(String name) { throw unsupported(); }
	public ProxiedPlayer getPlayer(UUID uuid) { throw unsupported(); }
	public Map<String, ServerInfo> getServers() { throw unsupported(); }
	public ServerInfo getServerInfo(String name) { throw unsupported(); }
	public ConfigurationAdapter getConfigurationAdapter() { throw unsupported(); }
	public void setConfigurationAdapter(ConfigurationAdapter adapter) { throw unsupported(); }
	public ReconnectHandler getReconnectHandler() { throw unsupported(); }
	public void setReconnectHandler(ReconnectHandler handler) { throw unsupported(); }
	public void stop() { throw unsupported(); }
	public void stop(String reason) { throw unsupported(); }
	public void registerChannel(String channel) { throw unsupported(); }
	public void unregisterChannel(String channel) { throw unsupported(); }
	public Collection<String> getChannels() { throw unsupported(); }
	public String getGameVersion() { throw unsupported(); }
	public int getProtocolVersion() { throw unsupported(); }
	public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { throw unsupported(); }
	public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { throw unsupported(); }
	public CommandSender getConsole() { throw unsupported(); }
	public int getOnlineCount() { throw unsupported(); }
	public void broadcast(String message) { throw unsupported(); }
	public void broadcast(BaseComponent... message) { throw unsupported(); }
	public void broadcast(BaseComponent message) { throw unsupported(); }
	public Collection<String> getDisabledCommands() { throw unsupported(); }
	public ProxyConfig getConfig() { throw unsupported(); }
	public Collection<ProxiedPlayer> matchPlayer(String name) { throw unsupported(); }
	public Title createTitle() { throw unsupported(); }
	public ProxyServer.Unsafe unsafe() { throw unsupported(); }
}
