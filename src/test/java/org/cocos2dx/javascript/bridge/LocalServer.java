/*
 * Starts an HttpServer on the loopback address with port 0, so the system picks a free port, and
 * serves the given bytes at /file with status 200 and a bodiless 404 on any other path. url()
 * builds an address with the chosen port, and close() stops the server with no delay.
 */
package org.cocos2dx.javascript.bridge;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/** An HTTP server on 127.0.0.1 that serves one body at /file; any other path answers 404. */
class LocalServer implements AutoCloseable {

    private final HttpServer server;

    LocalServer(byte[] body) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/file");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
