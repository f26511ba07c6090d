// Replacement for the key-value rules web service, serving the two endpoints the plug-in calls on this
// machine from a rules file (JSON: filter values -> {"rules": [...], "ai": {...}}).
// get_tfidf_rules answers the rules the file holds for the request's filter values.
// get_ai_fields_with_coordinates is only a stand-in for the service's AI model, which is not rebuilt:
// it answers the fields the file holds for those filter values.
package stubs.service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.RequestContext;
import org.apache.commons.fileupload.util.Streams;
import org.json.JSONArray;
import org.json.JSONObject;

public class RulesServiceReplacement {

	public static final String BASE_PATH = "/api/fellowkv/extract/";

	/**
	 * Usage: RulesServiceReplacement port rulesFile apiKey
	 */
	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), args[1], args[2]);
		System.out.println("Rules service replacement listening on http://localhost:" + server.getAddress().getPort()
				+ BASE_PATH);
	}

	/**
	 * Starts the service on 127.0.0.1; port 0 takes a free port.
	 */
	public static HttpServer start(int port, String rulesFile, final String apiKey) throws IOException {
		final JSONObject rulesByFilter = new JSONObject(new String(Files.readAllBytes(Paths.get(rulesFile)),
				StandardCharsets.UTF_8));
		final AtomicInteger docIds = new AtomicInteger();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(BASE_PATH + "get_tfidf_rules", exchange -> answer(exchange, apiKey, form -> {
			JSONObject entry = rulesByFilter.optJSONObject(form.get("filter_values"));
			JSONArray rules = entry == null ? new JSONArray() : entry.optJSONArray("rules");
			List<String> fields = Arrays.asList(form.getOrDefault("gfields", "").split(", "));
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (int i = 0; rules != null && i < rules.length(); i++) {
				if (fields.contains(rules.getJSONObject(i).getString("dlfName"))) {
					found.add(rules.getJSONObject(i));
				}
			}
			found.sort(Comparator.comparingInt((JSONObject rule) -> rule.getInt("ruleWeight")).reversed());
			return new JSONObject().put("doc_id", String.valueOf(docIds.incrementAndGet())).put("rules", found);
		}));
		server.createContext(BASE_PATH + "get_ai_fields_with_coordinates", exchange -> answer(exchange, apiKey, form -> {
			JSONObject entry = rulesByFilter.optJSONObject(form.get("filter_values"));
			JSONObject fields = entry == null ? null : entry.optJSONObject("ai");
			return fields == null ? new JSONObject() : fields;
		}));
		server.start();
		return server;
	}

	// Checks the Bearer key and the uploaded file, then answers the handler's JSON for the form's text fields
	private static void answer(HttpExchange exchange, String apiKey, Function<Map<String, String>, JSONObject> handler)
			throws IOException {
		int status = 200;
		JSONObject body;
		try {
			Map<String, String> form = new HashMap<String, String>();
			boolean fileSent = false;
			FileItemIterator items = new FileUpload().getItemIterator(context(exchange));
			while (items.hasNext()) {
				FileItemStream item = items.next();
				String content = Streams.asString(item.openStream(), StandardCharsets.ISO_8859_1.name());
				if (item.isFormField()) {
					form.put(item.getFieldName(), content);
				} else {
					fileSent |= "file".equals(item.getFieldName()) && !content.isEmpty();
				}
			}
			if (!("Bearer " + apiKey).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
				status = 401;
				body = new JSONObject().put("error", "invalid API key");
			} else if (!fileSent) {
				status = 400;
				body = new JSONObject().put("error", "no file uploaded");
			} else {
				body = handler.apply(form);
			}
		} catch (Exception e) {
			status = 400;
			body = new JSONObject().put("error", String.valueOf(e.getMessage()));
		}
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static RequestContext context(final HttpExchange exchange) {
		return new RequestContext() {

			public String getCharacterEncoding() {
				return StandardCharsets.ISO_8859_1.name();
			}

			public String getContentType() {
				return exchange.getRequestHeaders().getFirst("Content-Type");
			}

			@Deprecated
			public int getContentLength() {
				return -1;
			}

			public InputStream getInputStream() {
				return exchange.getRequestBody();
			}
		};
	}
}
