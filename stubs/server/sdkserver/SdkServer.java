// Stand-in for the SDK's account and payment server (XqSDKManager.getCurUrl()), for the tests and the
// start example only, no part of the app. Accounts and orders are kept in memory. Requests are HTTPS form
// POSTs to index.php?c=mobile_app&a=ACTION: they reach it as the JVM's HTTPS proxy, which tunnels each CONNECT
// to its own TLS server, whose certificate, made by keytool at start, the JVM trusts. Answers are JSON.
//   doRegister (act, pwd)         {"ret":"1",...}; refusals: ret -N picks the string regist_err_N
//   doLoginServer (act, pwd)      {"ret":"1","uid":..,"token":..}; refusals: ret -N picks login_err_N
//   addOrder (s_id, p_id, acc, price, remark)   {"msg":"0","order_id":..}; else msg is the reason
//   alipayapp (out_trade_no, subject, body, total_fee, notify_url, service, ...)   {"msg":"0","a_data":..}
//   xywxapp (order_id)            {"msg":"0","token_id":..,"services":..}
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkServer {
	/** Fields of the Alipay order string, in the order they are written. */
	private static final String[] ALIPAY_FIELDS = {"partner", "seller_id", "out_trade_no", "subject", "body",
			"total_fee", "notify_url", "service", "payment_type", "_input_charset"};
	private final HttpServer server;
	private final ServerSocket proxy;
	private final Map<String, String[]> accounts = new HashMap<>(); // name -> {password, uid}
	private final Map<String, Map<String, String>> orders = new HashMap<>();
	private int nextUid = 10001;
	private int nextOrder = 1;
	private String failing;

	private SdkServer(int port) throws IOException, GeneralSecurityException, InterruptedException {
		SSLContext tls = selfSigned();
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		https.createContext("/", this::handle);
		https.start();
		server = https;
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		proxy = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread accepting = new Thread(this::acceptTunnels);
		accepting.setDaemon(true);
		accepting.start();
	}

	/** Starts the server with its HTTPS proxy on port. */
	public static SdkServer start(int port) throws IOException, GeneralSecurityException, InterruptedException {
		return new SdkServer(port);
	}

	public void stop() throws IOException {
		proxy.close();
		server.stop(0);
	}

	/** Makes the next request for action fail as a server that cannot be reached would (HTTP 404). */
	public synchronized void failNext(String action) {
		failing = action;
	}

	/** A TLS context with a new key and certificate for the SDK's host names, which it also trusts. */
	private static SSLContext selfSigned() throws IOException, GeneralSecurityException, InterruptedException {
		File store = File.createTempFile("sdkserver", ".p12");
		store.delete();
		char[] password = "sdkserver".toCharArray();
		Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-genkeypair", "-alias", "sdk", "-keyalg", "EC", "-validity", "2", "-dname", "CN=sdk-host.example",
				"-ext", "SAN=dns:www.sdk-host.example,dns:dev.sdk-host.example", "-storetype", "PKCS12",
				"-keystore", store.getPath(), "-storepass", new String(password)).redirectErrorStream(true).start();
		String said = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (keytool.waitFor() != 0) {
			throw new IOException("keytool: " + said);
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			keys.load(in, password);
		} finally {
			store.delete();
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagers.init(keys);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		return tls;
	}

	private void acceptTunnels() {
		try {
			while (true) {
				Socket client = proxy.accept();
				Thread tunnel = new Thread(() -> tunnel(client));
				tunnel.setDaemon(true);
				tunnel.start();
			}
		} catch (IOException closed) {
			// stopped
		}
	}

	/** Answers a proxy CONNECT by joining the client to the TLS server, whatever host it names. */
	private void tunnel(Socket client) {
		try (Socket from = client; Socket to = new Socket("127.0.0.1", server.getAddress().getPort())) {
			InputStream in = from.getInputStream();
			for (int matched = 0; matched < 4;) { // the request head ends at an empty line
				int b = in.read();
				if (b < 0) {
					return;
				}
				matched = b == "\r\n\r\n".charAt(matched) ? matched + 1 : b == '\r' ? 1 : 0;
			}
			from.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			Thread back = new Thread(() -> pipe(to, from));
			back.setDaemon(true);
			back.start();
			pipe(from, to);
			back.join();
		} catch (IOException | InterruptedException e) {
			// the client went away
		}
	}

	private static void pipe(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
			// either side closed
		}
	}

	/** Creates an account as doRegister would; true when it was created. */
	public synchronized boolean addAccount(String name, String password) throws JSONException {
		return register(name, password).getString("ret").equals("1");
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
		Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
		String action = query.getOrDefault("a", "");
		boolean fail = action.equals(failing);
		if (fail) {
			failing = null;
		}
		JSONObject answer;
		try {
			answer = fail ? null : answer(action, form);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		byte[] body = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private JSONObject answer(String action, Map<String, String> form) throws JSONException {
		switch (action) {
		case "doRegister":
			return register(form.getOrDefault("act", ""), form.getOrDefault("pwd", ""));
		case "doLoginServer":
			return login(form.getOrDefault("act", ""), form.getOrDefault("pwd", ""));
		case "addOrder":
			return addOrder(form);
		case "alipayapp":
			return alipayOrder(form);
		case "xywxapp":
			return wechatOrder(form.getOrDefault("order_id", ""));
		default:
			return null;
		}
	}

	private JSONObject register(String name, String password) throws JSONException {
		int refusal = name.isEmpty() ? 1 : password.isEmpty() ? 2 : name.length() < 4 || name.length() > 16 ? 3
				: password.length() < 6 || password.length() > 16 ? 4 : !name.matches("\\w+") ? 5
				: accounts.containsKey(name) ? 6 : 0;
		if (refusal > 0) {
			return new JSONObject().put("ret", "-" + refusal).put("state", "fail");
		}
		accounts.put(name, new String[] {password, String.valueOf(nextUid++)});
		return new JSONObject().put("ret", "1").put("state", "success");
	}

	private JSONObject login(String name, String password) throws JSONException {
		String[] account = accounts.get(name);
		int refusal = name.isEmpty() ? 3 : password.isEmpty() ? 4 : account == null ? 1
				: !account[0].equals(password) ? 2 : 0;
		if (refusal > 0) {
			return new JSONObject().put("ret", "-" + refusal).put("state", "fail");
		}
		return new JSONObject().put("ret", "1").put("state", "success").put("uid", account[1])
				.put("token", UUID.randomUUID().toString().replace("-", ""));
	}

	private JSONObject addOrder(Map<String, String> form) throws JSONException {
		String refusal = null;
		if (accounts.values().stream().noneMatch(a -> a[1].equals(form.get("acc")))) {
			refusal = "账号不存在";
		} else {
			try {
				if (!(Double.parseDouble(form.getOrDefault("price", "")) > 0)) {
					refusal = "金额错误";
				}
			} catch (NumberFormatException e) {
				refusal = "金额错误";
			}
		}
		if (refusal != null) {
			return new JSONObject().put("msg", refusal);
		}
		String orderId = String.format("XQ%08d", nextOrder++);
		orders.put(orderId, form);
		return new JSONObject().put("msg", "0").put("order_id", orderId);
	}

	private JSONObject alipayOrder(Map<String, String> form) throws JSONException {
		if (!orders.containsKey(form.get("out_trade_no"))) {
			return new JSONObject().put("msg", "订单不存在");
		}
		StringBuilder order = new StringBuilder();
		for (String field : ALIPAY_FIELDS) {
			if (order.length() > 0) {
				order.append('&');
			}
			order.append(field).append("=\"").append(form.getOrDefault(field, "")).append('"');
		}
		return new JSONObject().put("msg", "0").put("a_data", order.toString());
	}

	private JSONObject wechatOrder(String orderId) throws JSONException {
		if (!orders.containsKey(orderId)) {
			return new JSONObject().put("msg", "订单不存在");
		}
		return new JSONObject().put("msg", "0").put("token_id", UUID.randomUUID().toString().replace("-", ""))
				.put("services", "pay.weixin.app");
	}

	private static Map<String, String> parseForm(String encoded) {
		Map<String, String> fields = new HashMap<>();
		if (encoded == null || encoded.isEmpty()) {
			return fields;
		}
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return fields;
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		return body.toString(StandardCharsets.UTF_8);
	}
}
