// Stand-in for the game's server behind Uandroid.QueryServ (gift claims), which can't be had here:
// a small JDK HttpServer on loopback that answers "?kind=gift&arg=..&key=K" with the value its key
// table holds for K, and an empty reply for a key it does not hold.
// Run alone: java -cp target/classes com.umeng.commsdk.srtx.utils.GiftServer PORT key=value ...
package com.umeng.commsdk.srtx.utils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class GiftServer {
	private final HttpServer server;

	/** Port 0 takes a free one. */
	public GiftServer(int port, final Map<String, String> table) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String key = "";
				String q = ex.getRequestURI().getRawQuery();
				for (String kv : q == null ? new String[0] : q.split("&"))
					if (kv.startsWith("key="))
						key = URLDecoder.decode(kv.substring(4), "UTF-8");
				String value = table.get(key);
				byte[] body = (value == null ? "" : value).getBytes("UTF-8");
				ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
	}

	public String getUrl() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		Map<String, String> table = new HashMap<String, String>();
		for (int i = 1; i < args.length; i++) {
			String[] kv = args[i].split("=", 2);
			table.put(kv[0], kv.length > 1 ? kv[1] : "");
		}
		System.out.println("gift server at " + new GiftServer(Integer.parseInt(args[0]), table).getUrl());
	}
}
