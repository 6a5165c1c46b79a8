// Stand-in for the Papaya social server, on loopback (started by the host, which points S.cR at it): it
// answers each user's unread-notification count from the counts it holds (none until given).
package host;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PapayaServer
{
	public final Map<String, Integer> unread = new ConcurrentHashMap<String, Integer>();
	public final String base;
	private final HttpServer server;

	public PapayaServer() throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/getunread_Notifications_amt", exchange -> {
			String uid = exchange.getRequestURI().getQuery().replaceFirst("^.*uid=([^&]*).*$", "$1");
			byte[] body = ("{\"notificationCnt\":" + unread.getOrDefault(uid, 0) + "}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		});
		server.start();
		base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
	}

	public void stop()
	{
		server.stop(0);
	}
}
