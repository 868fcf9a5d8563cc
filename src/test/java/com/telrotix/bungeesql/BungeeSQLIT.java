/*
 * Runs the built plugin jar in a separate JVM that starts proxy.StandInProxy from the test
 * classpath. The working directory is target/proxy, so the proxy's relative plugins folder
 * resolves to the folder holding the copied jar. The test sends end on the console, reads the
 * merged output to its end, and requires the load message to come before the unload message.
 */
package com.telrotix.bungeesql;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Scanner;

import org.junit.Test;

public class BungeeSQLIT {
	@Test
	public void proxyLoadsAndUnloadsThePlugin() throws Exception {
		File plugins = new File("target/proxy/plugins");
		plugins.mkdirs();
		Files.copy(new File("target/BungeeSQL.jar").toPath(), new File(plugins, "BungeeSQL.jar").toPath(), StandardCopyOption.REPLACE_EXISTING);
		Process proxy = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), "proxy.StandInProxy")
				.directory(plugins.getParentFile()).redirectErrorStream(true).start();
		// Closing the stream after writing end also closes the child's console input.
		try(OutputStream console = proxy.getOutputStream()) {
			console.write("end\n".getBytes(StandardCharsets.UTF_8));
		}
		// With the \A delimiter, next returns the whole stream, which only ends once the child
		// closes its output.
		String log = new Scanner(proxy.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		int loaded = log.indexOf("[BungeeSQL] BungeeSQL has been loaded");
		assertTrue(log, loaded >= 0 && log.indexOf("[BungeeSQL] BungeeSQL has been unloaded") > loaded);
	}
}
