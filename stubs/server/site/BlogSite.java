package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the blog's site on localhost:8780. /feed serves an RSS file, read anew at each
 * request. /version?current=V answers one line, level|newest|note|V|ratio, where level is major,
 * minor or micro for the first dotted part of V that is older than the newest version, none
 * when V isn't older.
 * Start: java stubs/server/site/BlogSite.java FEED_FILE NEWEST_VERSION NOTE RATIO
 */
public class BlogSite {

	private final HttpServer server;

	public BlogSite(Path feed, String newest, String note, String ratio) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", 8780), 0);
		server.createContext("/feed", exchange -> reply(exchange, Files.readAllBytes(feed)));
		server.createContext("/version", exchange -> {
			String asked = URLDecoder.decode(exchange.getRequestURI().getRawQuery().replaceFirst("^current=", ""), StandardCharsets.UTF_8);
			String answer = String.join("|", level(asked, newest), newest, note, asked, ratio);
			reply(exchange, answer.getBytes(StandardCharsets.UTF_8));
		});
		server.start();
	}

	static String level(String asked, String newest) {
		String[] levels = {"major", "minor", "micro"};
		String[] have = asked.split("\\.");
		String[] want = newest.split("\\.");
		for (int i = 0; i < levels.length && i < want.length; i++) {
			int part = i < have.length ? Integer.parseInt(have[i]) : 0;
			if (part < Integer.parseInt(want[i])) return levels[i];
			if (part > Integer.parseInt(want[i])) return "none";
		}
		return "none";
	}

	private static void reply(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new BlogSite(Paths.get(args[0]), args[1], args[2], args[3]);
		System.out.println("Site stand-in on http://localhost:8780");
	}
}
