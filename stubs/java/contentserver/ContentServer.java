/*
 * Replacement for the magazine content server: serves the files of a content folder by request
 * path (the query is ignored), 404 where no file is. The hosts file stubs/hosts points
 * magazine.example and magazine-assets.example at 127.0.0.1, where this listens.
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ContentServer implements HttpHandler {

	private final HttpServer server;
	private final File root;

	public ContentServer(File root, int port) throws IOException {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		File file = new File(root, exchange.getRequestURI().getPath());
		if (file.isFile()) {
			byte[] body = Files.readAllBytes(file.toPath());
			exchange.sendResponseHeaders(200, body.length);
			OutputStream os = exchange.getResponseBody();
			os.write(body);
			os.close();
		} else {
			exchange.sendResponseHeaders(404, -1);
		}
		exchange.close();
	}
}
