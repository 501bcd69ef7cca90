/*
 * Checks the renderer's HTTP requests against a local server started for each test on a free port:
 * a GET body, a POST sent as multipart form data, a 404, and the limit of eight open requests.
 * Results arrive from other threads, so tests wait for the engine's success or failure line with
 * awaitEngine. In "7 1 5 hello", 7 and 1 are the two ids passed in, then come the body length and
 * the body.
 */
package com.elritia.hockeynations2011gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpTest extends GameHost {
	private HttpServer server;
	/**
	 * Holds every /slow reply back until the test ends, keeping those requests open.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	/**
	 * Volatile because a server thread writes it and the test thread reads it.
	 */
	private volatile String posted;

	private static void answer(HttpExchange exchange, String body) throws IOException {
		// body.length() counts chars, which match the byte count only for ASCII bodies such as
		// these.
		exchange.sendResponseHeaders(200, body.length());
		exchange.getResponseBody().write(body.getBytes());
		exchange.close();
	}

	@Before
	public void serve() throws IOException {
		// Port 0 lets the system pick a free port, and url() reads it back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool gives each held /slow exchange its own thread, so eight waiting handlers
		// don't block the other contexts.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/hello", exchange -> answer(exchange, "hello"));
		server.createContext("/post", exchange -> {
			posted = new String(exchange.getRequestBody().readAllBytes());
			answer(exchange, "ok");
		});
		server.createContext("/slow", exchange -> {
			try {
				release.await();
			} catch (InterruptedException e) {
			}
			answer(exchange, "late");
		});
		server.start();
	}

	@After
	public void stopServing() {
		// The held /slow handlers are released first, and stop(1) then waits up to a second for
		// open exchanges to finish.
		release.countDown();
		server.stop(1);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@Test
	public void getBodyReachesTheEngine() throws Exception {
		// True means the request was accepted, and its result comes later on another thread.
		assertTrue(renderer.javaHTTPConnection(7, 1, url("/hello"), null));
		assertEquals("nativeHttpConnectionSuccess 7 1 5 hello", awaitEngine("nativeHttpConnectionSuccess 7 1 "));
	}

	@Test
	public void postCarriesTheDataInThePartNamedLog() throws Exception {
		renderer.javaHTTPConnection(7, 2, url("/post"), "score=3".getBytes());
		assertEquals("nativeHttpConnectionSuccess 7 2 2 ok", awaitEngine("nativeHttpConnectionSuccess 7 2 "));
		assertTrue(posted.contains("name=\"log\""));
		// The boundary is read from the first line, skipping its first two characters. The body
		// must then end with a blank line, the data, and that boundary followed by -- to close it.
		String boundary = posted.substring(2, posted.indexOf("\r\n", 2));
		assertTrue(posted.endsWith("\r\n\r\nscore=3\r\n" + boundary + "--\r\n"));
	}

	@Test
	public void notFoundReportsFailure() throws Exception {
		renderer.javaHTTPConnection(7, 3, url("/missing"), null);
		awaitEngine("nativeHttpConnectionFailure 7 3");
	}

	@Test
	public void ninthRequestWhileEightAreOpenFailsAtOnce() {
		// Each of these stays open, because /slow answers only once the latch is released.
		for (int i = 0; i < 8; i++)
			assertTrue(renderer.javaHTTPConnection(7, 10 + i, url("/slow"), null));
		engine();
		// The ninth is refused at once: false comes back and the failure line is printed before
		// the call returns, so no wait is needed.
		assertFalse(renderer.javaHTTPConnection(7, 18, url("/slow"), null));
		assertEquals(List.of("nativeHttpConnectionFailure 7 18"), engine());
		renderer.exit(); // the eight held requests answer after this test: the engine has exited by then
	}
}
