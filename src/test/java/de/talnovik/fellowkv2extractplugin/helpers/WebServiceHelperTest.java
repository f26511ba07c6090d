/*
 * Checks the HTTP requests WebServiceHelper sends, using a loopback echo server that answers with
 * what it received. Each call must send the key as a Bearer token. A GET, a JSON POST and a
 * multipart file upload are each checked for method, content type and body. A second test uses a
 * raw socket to prove that a GET closes its connection after reading the answer.
 */
package de.talnovik.fellowkv2extractplugin.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.FutureTask;

import org.apache.commons.fileupload.util.Streams;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WebServiceHelperTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HttpServer echo;
	private String url;

	@Before
	public void startEcho() throws Exception {
		// Answers each request with its method, Authorization header, content type and body
		echo = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Missing headers matter here: org.json drops a key put with a null value, so a missing
		// Authorization header makes getString("auth") throw. String.valueOf turns a missing
		// Content-Type into the text "null" instead. The body is read as ISO-8859-1, so each byte
		// maps to one character.
		echo.createContext("/", exchange -> {
			JSONObject answer = new JSONObject().put("method", exchange.getRequestMethod())
					.put("auth", exchange.getRequestHeaders().getFirst("Authorization"))
					.put("type", String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")))
					.put("body", Streams.asString(exchange.getRequestBody(), "ISO-8859-1"));
			byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
			// The length is the UTF-8 byte count, not the character count, so non-ASCII answers
			// are not cut short.
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		echo.start();
		url = "http://localhost:" + echo.getAddress().getPort() + "/api";
	}

	@After
	public void stopEcho() {
		echo.stop(0);
	}

	@Test
	public void requestsCarryTheBearerKeyAndTheirPayload() throws Exception {
		// GET and POST are checked by the method the server saw.
		JSONObject get = WebServiceHelper.getJSONObject(url, "key-1");
		assertEquals("GET", get.getString("method"));
		assertEquals("Bearer key-1", get.getString("auth"));

		JSONObject post = new JSONObject(WebServiceHelper.sendJSONRequest(url, "key-2", new JSONObject().put("docs", 1)));
		assertEquals("POST", post.getString("method"));
		assertEquals("Bearer key-2", post.getString("auth"));
		// startsWith allows a charset parameter after the media type.
		assertTrue(post.getString("type").startsWith("application/json"));
		assertEquals("{\"docs\":1}", post.getString("body"));

		File file = folder.newFile("invoice.txt");
		Files.write(file.toPath(), "source file content".getBytes(StandardCharsets.ISO_8859_1));
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("filter_values", "10001");
		JSONObject sent = new JSONObject(WebServiceHelper.sendFile(url, "key-3", file, values));
		assertEquals("Bearer key-3", sent.getString("auth"));
		assertTrue(sent.getString("type").startsWith("multipart/form-data"));
		String body = sent.getString("body");
		// The upload must carry the file as a part named "file" with its original name, and each
		// map entry as its own form field.
		assertTrue(body.contains("name=\"file\"; filename=\"invoice.txt\""));
		assertTrue(body.contains("source file content"));
		assertTrue(body.contains("name=\"filter_values\""));
		assertTrue(body.contains("10001"));
	}

	@Test
	public void getClosesItsConnection() throws Exception {
		// A backlog of 1 is enough, since a single client connects.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// Answers one request on a kept-alive connection, then waits for the client to close it
			FutureTask<Boolean> closed = new FutureTask<Boolean>(() -> {
				try (Socket socket = server.accept()) {
					socket.setSoTimeout(5000);
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(),
							StandardCharsets.ISO_8859_1));
					// Reads the request up to the blank line that ends the head. The GET sends no
					// body.
					while (!in.readLine().isEmpty()) {
						// the request's head
					}
					// HTTP/1.1 keeps the connection open by default and there is no Connection:
					// close, so the socket only reaches end of stream if the client closes it.
					socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\n[]"
							.getBytes(StandardCharsets.ISO_8859_1));
					// -1 means the client closed the connection. If it stays open, the 5-second
					// timeout ends the wait with false.
					return in.read() == -1;
				} catch (SocketTimeoutException stillOpen) {
					return false;
				}
			});
			new Thread(closed).start();

			// The body [] parses to an empty array. closed.get() then waits for the server
			// thread's verdict.
			assertEquals(0, WebServiceHelper.getJSONArray("http://localhost:" + server.getLocalPort() + "/", "key").length());
			assertTrue("the connection is closed", closed.get());
		}
	}
}
