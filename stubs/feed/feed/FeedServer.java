// Stand-in for the station feed's server, which can't be reached here: answers the feed's path
// with a station XML file, read anew for each request. The app's URL stays; it reaches this
// server as its http proxy (http.proxyHost and http.proxyPort, set in the pom).
package feed;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class FeedServer {
	public static final File SAMPLE = new File("stubs/feed/stations.xml");

	public static HttpServer start(File stations) throws IOException {
		HttpServer server = HttpServer.create(
				new InetSocketAddress("localhost", Integer.getInteger("http.proxyPort")), 0);
		server.createContext("/citybike_xml.php", exchange -> {
			byte[] body = Files.readAllBytes(stations.toPath());
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}
}
