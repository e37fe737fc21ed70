/*
 * Stand-in for the logging server that garrizo.project.loggingsystem.LoggingSystem logs in to (the
 * real server is not available). Plain JDK, on 127.0.0.1 only. GET /login?id=DEVICE_ID records the
 * login (device id, time, how many times that id has logged in), prints the record as a line on
 * stdout and answers with a PNG banner drawn from it.
 *
 * Start: java -Djava.awt.headless=true -cp target/classes loggingserver.LoggingServer [port]
 * (the default port is the one the manifest's garrizo.project.loggingsystem.SERVER names).
 */
package loggingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class LoggingServer {

	public static final int DEFAULT_PORT = 18765;

	private final HttpServer server;
	private final Map<String, Integer> counts = new HashMap<String, Integer>();

	public LoggingServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/login", this::login);
		server.start();
	}

	/** How many times the id has logged in. */
	public synchronized int count(String id) {
		Integer count = counts.get(id);
		return count == null ? 0 : count;
	}

	public void stop() {
		server.stop(0);
	}

	private void login(HttpExchange exchange) throws IOException {
		String id = "";
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith("id=")) {
					id = URLDecoder.decode(pair.substring(3), StandardCharsets.UTF_8);
				}
			}
		}
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		int count;
		synchronized (this) {
			count = counts.merge(id, 1, Integer::sum);
		}
		System.out.println("login id=" + id + " time=" + time + " count=" + count);

		byte[] png = banner(id, time, count);
		exchange.getResponseHeaders().set("Content-Type", "image/png");
		exchange.sendResponseHeaders(200, png.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(png);
		}
	}

	/** A 320x50 banner with the record as text. */
	private static byte[] banner(String id, String time, int count) throws IOException {
		BufferedImage image = new BufferedImage(320, 50, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0x20, 0x30, 0x60));
		g.fillRect(0, 0, 320, 50);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 14));
		g.drawString("id " + id, 8, 20);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
		g.drawString("login #" + count + "  " + time, 8, 40);
		g.dispose();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bytes);
		return bytes.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		new LoggingServer(port);
		System.out.println("logging server stand-in on http://127.0.0.1:" + port + "/login");
	}

}
