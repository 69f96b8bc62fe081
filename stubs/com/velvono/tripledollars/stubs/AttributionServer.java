// Stand-in for the attribution server postback.example: an HTTPS server on 127.0.0.1:443, which stubs/hosts points
// that name at, with the certificate in stubs/postback.p12 (surefire's javax.net.ssl properties). It records each request.
package com.velvono.tripledollars.stubs;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

public final class AttributionServer {

    private final BlockingQueue<URI> requests = new LinkedBlockingQueue<>();
    private final HttpsServer server;

    public AttributionServer() throws Exception {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    /** The next request received, or null when none comes within the given time. */
    public URI nextRequest(long timeoutMillis) throws InterruptedException {
        return requests.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        server.stop(0);
    }
}
