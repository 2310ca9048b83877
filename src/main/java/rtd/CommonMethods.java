package rtd;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class CommonMethods {

	private static final int TIMEOUT = 5000; // msec

	/** "0" for ws://, anything else for wss:// */
	public static String checkSSL() {
		return System.getProperty("rtd.ssl", "1");
	}

	public static String loginToken() {
		return System.getProperty("rtd.token", "");
	}

	/** The WebSocket host (host[:port]) that the feed's page names; "" when the page can't be had. */
	public static String wsocketip(String link) {
		List<String> lines = wsocketips(link);
		return lines.isEmpty() ? "" : lines.get(0);
	}

	/** The servers that the round-robin page lists, one a line; empty when the page can't be had. */
	public static List<String> wsocketips(String linkRR) {
		List<String> servers = new ArrayList<String>();
		try {
			// The page is fetched over https unless rtd.ssl is "0". Each timeout caps a dead host
			// at 5 s, once to connect and once per read.
			URLConnection connection = new URL((checkSSL().equals("0") ? "http://" : "https://") + linkRR).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
				// Blank lines are skipped and entries trimmed, so a trailing newline adds no empty
				// server.
				for (String line = in.readLine(); line != null; line = in.readLine())
					if (!line.trim().isEmpty()) servers.add(line.trim());
			}
		} catch (IOException e) {
			// A failure partway through keeps the lines read before it, so the list may be partial
			// rather than empty.
			System.out.println("Cannot read " + linkRR + ": " + e);
		}
		return servers;
	}

	/** True when a TCP connection to host[:port] (port 80 when none is given) opens. */
	public static boolean pingHost(String host) {
		// The split is at the last colon, so "host:8080" gives port 8080. A port that isn't a
		// number throws and counts as unreachable.
		int colon = host.lastIndexOf(':');
		try (Socket socket = new Socket()) {
			socket.connect(colon < 0 ? new InetSocketAddress(host, 80)
					: new InetSocketAddress(host.substring(0, colon), Integer.parseInt(host.substring(colon + 1))), TIMEOUT);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** The object whose Java serialization the string holds in Base64. */
	public static Object fromString(String s) throws IOException, ClassNotFoundException {
		// Text that isn't valid Base64 throws IllegalArgumentException from the decoder, which is
		// not among the declared exceptions.
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(s)))) {
			return in.readObject();
		}
	}
}
