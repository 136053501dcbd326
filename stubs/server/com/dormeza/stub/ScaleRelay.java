/*
 * Stand-in for the live room's weighing scale relay (the app's "socketurl" setting): a socket.io
 * server on 127.0.0.1:8381. Clients join the room named by their auth_token query parameter;
 * sendWeighing sends one weighing to every client in a room as the "message" event.
 */
package com.dormeza.stub;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;

import java.util.LinkedHashMap;
import java.util.Map;

public class ScaleRelay {
	public static final int PORT = 8381;
	private static SocketIOServer server;

	public static synchronized void start() {
		if (server != null) {
			return;
		}
		Configuration config = new Configuration();
		config.setHostname("127.0.0.1");
		config.setPort(PORT);
		SocketIOServer io = new SocketIOServer(config);
		io.addConnectListener(client -> {
			String room = client.getHandshakeData().getSingleUrlParam("auth_token");
			if (room != null) {
				client.joinRoom(room);
			}
		});
		try {
			io.start();
		} catch (Exception e) { // the port is taken: let go of netty's threads
			io.stop();
			throw e;
		}
		server = io;
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** How many clients are in the room (a test waits for the app to join before weighing). */
	public static int clients(String roomNo) {
		return server.getRoomOperations(roomNo).getClients().size();
	}

	public static void sendWeighing(String roomNo, String unit, String weight, String tprice) {
		Map<String, String> data = new LinkedHashMap<>();
		data.put("unit", unit);
		data.put("weight", weight);
		data.put("roomid", roomNo);
		data.put("tprice", tprice);
		server.getRoomOperations(roomNo).sendEvent("message", data);
	}
}
