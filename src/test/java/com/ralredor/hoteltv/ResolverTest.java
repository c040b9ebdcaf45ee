/*
 * Checks the stream URL resolver against a short-lived local HTTP server. The server sends /a to
 * /b and every other path to /c; /c answers 200, /x answers 404, and the rest answer 302.
 */
package com.ralredor.hoteltv;

import static org.junit.Assert.*;

import app.stream.StreamUrlResolver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.junit.Test;

public class ResolverTest {

    @Test
    public void requestUrlFollowsTheRedirectToTheFinalUrl() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below to build the base
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            exchange.getResponseHeaders().add("Location", path.equals("/a") ? "/b" : "/c");
            exchange.sendResponseHeaders(path.equals("/c") ? 200 : path.equals("/x") ? 404 : 302, -1);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        StreamUrlResolver resolver = new StreamUrlResolver();
        try {
            // Reaching /c from /a takes two redirects (/a to /b, then /b to /c), so a limit of 2
            // ends on the 200 answer.
            assertEquals(base + "/c", resolver.requestUrl(base + "/a", 2));
            assertEquals("a b/c", resolver.decodeUrl("a+b%2Fc"));
            for (String path : new String[]{"/a", "/x"}) {
                try {
                    // With a limit of 1, /a fails because /b redirects again. /x fails on its 404.
                    // The test expects an IOException in both cases.
                    resolver.requestUrl(base + path, 1);
                    fail(path);
                } catch (IOException expected) {
                }
            }
        } finally {
            server.stop(0);
        }
    }
}
