/*
 * Runs AppService against a local JDK HttpServer on a free port. The server records each request
 * as method, path and body, and answers 404 for /missing and 200 otherwise. Each test then checks
 * both the requests received and the callbacks the service reported, joined by commas.
 */
package com.quatano.common.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppServiceTest {

    private HttpServer server;
    private String baseUrl;
    /**
     * Filled from the server's handler threads, hence the synchronized add.
     */
    private final List<String> requests = new ArrayList<>();
    private final List<String> outcomes = new ArrayList<>();

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (requests) {
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + body);
            }
            // A length of -1 sends the status with no body.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, -1);
            exchange.close();
        });
        server.start();
        baseUrl = "http://localhost:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Runs the service to its end and answers what it reported. */
    private String call(String... args) throws Exception {
        outcomes.clear();
        AppService service = new AppService(new IAppServiceResponse() {
            @Override
            public void onAppServiceLoaded() {
                outcomes.add("loaded");
            }

            @Override
            public void onServiceException(Exception e) {
                outcomes.add(e.getClass().getSimpleName());
            }
        });
        service.execute(args);
        // get waits for the background work to end; idling the main looper then runs any callbacks
        // posted there before outcomes are read.
        service.get();
        shadowOf(Looper.getMainLooper()).idle();
        return String.join(",", outcomes);
    }

    @Test
    public void getAnswered200IsLoaded() throws Exception {
        assertEquals("loaded", call(baseUrl + "/status"));
        // A GET has an empty body, which leaves the trailing space.
        assertEquals(List.of("GET /status "), requests);
    }

    @Test
    public void postSendsItsBodyAndIsLoaded() throws Exception {
        // A second argument of Post selects POST, and the third is sent as the body.
        assertEquals("loaded", call(baseUrl + "/report", "Post", "a=1&b=two"));
        assertEquals(List.of("POST /report a=1&b=two"), requests);
    }

    @Test
    public void answerOtherThan200IsAServiceException() throws Exception {
        // A non-200 status is reported as a ConnectException.
        assertEquals(ConnectException.class.getSimpleName(), call(baseUrl + "/missing"));
    }

    @Test
    public void callWithoutUrlSendsAndReportsNothing() throws Exception {
        // With no arguments or an empty URL, nothing is sent and no callback fires.
        assertEquals("", call());
        assertEquals("", call(""));
        assertTrue(requests.isEmpty());
    }
}
