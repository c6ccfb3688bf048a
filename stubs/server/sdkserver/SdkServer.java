// Stand-in for the SDK's account and payment server (XqSDKManager.getCurUrl()), for the tests and the
// start example only, no part of the app. Accounts and orders are kept in memory. Requests are form POSTs
// to index.php?c=mobile_app&a=ACTION, which reach it as the JVM's HTTP proxy; answers are JSON.
//   doRegister (act, pwd)         {"ret":"1",...}; refusals: ret -N picks the string regist_err_N
//   doLoginServer (act, pwd)      {"ret":"1","uid":..,"token":..}; refusals: ret -N picks login_err_N
//   addOrder (s_id, p_id, acc, price, remark)   {"msg":"0","order_id":..}; else msg is the reason
//   alipayapp (out_trade_no, subject, body, total_fee, notify_url, service, ...)   {"msg":"0","a_data":..}
//   xywxapp (order_id)            {"msg":"0","token_id":..,"services":..}
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkServer {
	/** Fields of the Alipay order string, in the order they are written. */
	private static final String[] ALIPAY_FIELDS = {"partner", "seller_id", "out_trade_no", "subject", "body",
			"total_fee", "notify_url", "service", "payment_type", "_input_charset"};
	private final HttpServer server;
	private final Map<String, String[]> accounts = new HashMap<>(); // name -> {password, uid}
	private final Map<String, Map<String, String>> orders = new HashMap<>();
	private int nextUid = 10001;
	private int nextOrder = 1;

	private SdkServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static SdkServer start(int port) throws IOException {
		return new SdkServer(port);
	}

	public void stop() {
		server.stop(0);
	}

	/** Creates an account as doRegister would; true when it was created. */
	public synchronized boolean addAccount(String name, String password) throws JSONException {
		return register(name, password).getString("ret").equals("1");
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
		Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
		JSONObject answer;
		try {
			answer = answer(query.getOrDefault("a", ""), form);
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
