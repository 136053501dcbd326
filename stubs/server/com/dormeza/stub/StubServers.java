/*
 * Starts the stand-in servers (shop API, scale relay, quick pay) in this JVM, once. Robolectric
 * loads these classes again for each sandbox, so "started" is kept in the system properties, with
 * how to stop them: a later sandbox stops the earlier one's servers and starts its own.
 */
package com.dormeza.stub;

import java.util.Properties;

public class StubServers {

	public static synchronized void start() {
		Properties sys = System.getProperties();
		if (sys.get("stub.servers") == StubServers.class) {
			return;
		}
		if (sys.get("stub.servers.stop") != null) {
			((Runnable) sys.get("stub.servers.stop")).run();
		}
		for (int tries = 0;; tries++) {
			try {
				ShopServer.start();
				ScaleRelay.start();
				QuickPayServer.start();
				break;
			} catch (Exception e) {
				// another test run on this machine holds the ports: wait for it (5 minutes at most)
				if (tries == 300) {
					throw new IllegalStateException("stub servers did not start", e);
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException stop) {
					throw new IllegalStateException(stop);
				}
			}
		}
		sys.put("stub.servers", StubServers.class);
		sys.put("stub.servers.stop", (Runnable) () -> {
			ShopServer.stop();
			ScaleRelay.stop();
			QuickPayServer.stop();
		});
	}
}
