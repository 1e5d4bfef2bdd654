package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the restaurants' menu server and for Twitter's API, which can't be had here.
 * Start: java stubs/server/ServerRistoranti.java PORT DATA_FOLDER
 * - GET /load/api/menu/QRCODE?lang=LANG: QRCODE_LANG.json of the data folder, else QRCODE.json
 *   (the restaurant's own language), else 404;
 * - GET /load/api/download/piatto/ID and /load/api/download/struttura/ID: piatto_ID.png and
 *   struttura_ID.png of the data folder;
 * - POST /register (qrcode, lang, regId): keeps the push registration;
 * - twitter4j's OAuth 1.0a (/oauth/request_token, /oauth/authorize, /oauth/access_token) and
 *   POST /1.1/statuses/update.json or update_with_media.json, which refuses a text over 280
 *   characters or already posted as a duplicate. Signatures are not checked; tokens are.
 * A restaurant's QR text is http://127.0.0.1:PORT/load/qrcode/QRCODE.
 */
public class ServerRistoranti {

	/** qrcode, lang and regId of each push registration. */
	public final List<String[]> registrazioni = Collections.synchronizedList(new ArrayList<String[]>());
	/** Each posted text with its photo (empty without one). */
	public final Map<String, byte[]> tweet = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());

	private final Map<String, String> callback = new ConcurrentHashMap<String, String>();
	private final Map<String, String> verifier = new ConcurrentHashMap<String, String>();
	private final Set<String> accessToken = ConcurrentHashMap.newKeySet();
	private final File dati;
	private final HttpServer http;

	public ServerRistoranti(int port, File dati) throws IOException {
		this.dati = dati;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::rispondi);
		http.start();
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		ServerRistoranti server = new ServerRistoranti(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("QR text: " + server.url() + "/load/qrcode/QRCODE");
	}

	private void rispondi(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> query = parametri(ex.getRequestURI().getRawQuery());
		byte[] corpo = ex.getRequestBody().readAllBytes();
		if (path.startsWith("/load/api/menu/")) {
			String qrcode = path.substring("/load/api/menu/".length());
			File file = new File(dati, qrcode + "_" + query.get("lang") + ".json");
			invia(ex, file.isFile() ? file : new File(dati, qrcode + ".json"));
		} else if (path.matches("/load/api/download/(piatto|struttura)/\\w+")) {
			String[] parti = path.split("/");
			invia(ex, new File(dati, parti[4] + "_" + parti[5] + ".png"));
		} else if (path.equals("/register")) {
			Map<String, String> p = parametri(new String(corpo, StandardCharsets.UTF_8));
			registrazioni.add(new String[] { p.get("qrcode"), p.get("lang"), p.get("regId") });
			System.out.println("push: " + p);
			testo(ex, 200, "OK");
		} else if (path.equals("/oauth/request_token")) {
			String token = UUID.randomUUID().toString();
			callback.put(token, oauth(ex, corpo, "oauth_callback"));
			testo(ex, 200, "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID()
					+ "&oauth_callback_confirmed=true");
		} else if (path.equals("/oauth/authorize") && callback.containsKey(query.get("oauth_token"))) {
			// the user allows the app: back to its callback with a verifier
			String token = query.get("oauth_token"), v = UUID.randomUUID().toString();
			verifier.put(token, v);
			ex.getResponseHeaders().add("Location", callback.remove(token) + "?oauth_token=" + token
					+ "&oauth_verifier=" + v);
			ex.sendResponseHeaders(302, -1);
			ex.close();
		} else if (path.equals("/oauth/access_token")) {
			String v = verifier.remove(String.valueOf(oauth(ex, corpo, "oauth_token")));
			if (v == null || !v.equals(oauth(ex, corpo, "oauth_verifier"))) {
				testo(ex, 401, "Invalid request token");
				return;
			}
			String token = UUID.randomUUID().toString();
			accessToken.add(token);
			testo(ex, 200, "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID()
					+ "&user_id=1&screen_name=bonappmenu");
		} else if (path.matches("/1.1/statuses/update(_with_media)?.json")) {
			if (!accessToken.contains(oauth(ex, corpo, "oauth_token"))) {
				testo(ex, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
				return;
			}
			Map<String, byte[]> parti = parti(ex, corpo);
			String status = new String(parti.get("status"), StandardCharsets.UTF_8);
			byte[] foto = parti.containsKey("media[]") ? parti.get("media[]") : new byte[0];
			// Each code point counts as one here; Twitter weighs some characters, such as CJK,
			// double and counts every link as 23.
			if (status.codePointCount(0, status.length()) > 280) {
				testo(ex, 403, "{\"errors\":[{\"code\":186,\"message\":\"Status is over 280 characters.\"}]}");
				return;
			}
			// A stored text is refused again for any token for the server's whole life; Twitter
			// judges duplicates per account among recent posts.
			if (tweet.putIfAbsent(status, foto) != null) {
				testo(ex, 403, "{\"errors\":[{\"code\":187,\"message\":\"Status is a duplicate.\"}]}");
				return;
			}
			// The id is just the number of stored texts, and the reply holds only id and text,
			// unlike Twitter's full status object.
			testo(ex, 200, "{\"id\":" + tweet.size() + ",\"text\":\""
					+ status.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}");
		} else {
			testo(ex, 404, "Not found");
		}
	}

	/** A parameter of the OAuth Authorization header, else of the form body. */
	private static String oauth(HttpExchange ex, byte[] corpo, String nome) {
		String header = ex.getRequestHeaders().getFirst("Authorization");
		Matcher m = Pattern.compile(nome + "=\"([^\"]*)\"").matcher(header == null ? "" : header);
		if (m.find())
			return URLDecoder.decode(m.group(1), StandardCharsets.UTF_8);
		return parametri(new String(corpo, StandardCharsets.ISO_8859_1)).get(nome);
	}

	/** The fields of a form, url-encoded or multipart. */
	private static Map<String, byte[]> parti(HttpExchange ex, byte[] corpo) {
		Map<String, byte[]> parti = new HashMap<String, byte[]>();
		String tipo = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (!tipo.startsWith("multipart/")) {
			for (Map.Entry<String, String> p : parametri(new String(corpo, StandardCharsets.UTF_8)).entrySet())
				parti.put(p.getKey(), p.getValue().getBytes(StandardCharsets.UTF_8));
			return parti;
		}
		// bytes as ISO-8859-1 characters, one to one
		String testo = new String(corpo, StandardCharsets.ISO_8859_1);
		for (String parte : testo.split("--" + tipo.replaceAll(".*boundary=\"?([^\";]+).*", "$1"))) {
			int fine = parte.indexOf("\r\n\r\n");
			Matcher nome = Pattern.compile("name=\"([^\"]*)\"").matcher(parte);
			if (fine > 0 && nome.find() && nome.start() < fine)
				parti.put(nome.group(1), parte.substring(fine + 4, parte.length() - 2)
						.getBytes(StandardCharsets.ISO_8859_1));
		}
		return parti;
	}

	private static Map<String, String> parametri(String testo) {
		Map<String, String> parametri = new HashMap<String, String>();
		for (String coppia : (testo == null ? "" : testo).split("&")) {
			String[] kv = coppia.split("=", 2);
			if (kv.length == 2)
				parametri.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		return parametri;
	}

	private static void invia(HttpExchange ex, File file) throws IOException {
		if (!file.isFile())
			testo(ex, 404, "Not found");
		else
			scrivi(ex, 200, Files.readAllBytes(file.toPath()));
	}

	private static void testo(HttpExchange ex, int codice, String testo) throws IOException {
		scrivi(ex, codice, testo.getBytes(StandardCharsets.UTF_8));
	}

	private static void scrivi(HttpExchange ex, int codice, byte[] dati) throws IOException {
		ex.sendResponseHeaders(codice, dati.length);
		OutputStream out = ex.getResponseBody();
		out.write(dati);
		out.close();
	}
}
