/////////////////////////////////////////////////////////////////////
// ゲームサーバーの代替（スタンドイン）
// 本物のゲームサーバーではない。/game/nrgpj/ でアプレットのドキュメントベース
// （nrgp.jar は target/、ほかは src/main/webapp/）を返し、
// nr_regist.php, nr_login.php, nr_time.php にメモリ上のデータで応答する。
// 起動: java stubs/GameServer.java [port]  (省略時は 80)
/////////////////////////////////////////////////////////////////////
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

class GameServer {

	/**
	 * サイトのパス
	 */
	static final String PATH = "/game/nrgpj/";

	/**
	 * 登録済みドライバー（名前とパスワード）
	 */
	static Map<String, String> drivers = new HashMap<String, String>();

	/**
	 * タイム記録 NAME,DATE,WEEK,COURSE,TIME（新しい順）
	 */
	static LinkedList<String> records = new LinkedList<String>();

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
	}

	/**
	 * 指定ポートで待ち受けを開始する
	 */
	static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext(PATH, GameServer::handle);
		server.start();
		return server;
	}

	/**
	 * 一つの要求に応答する
	 */
	static void handle(HttpExchange ex) throws IOException {
		String method = ex.getRequestMethod();
		String name = ex.getRequestURI().getPath().substring(PATH.length());
		Path file = Path.of(name.equals("nrgp.jar") ? "target" : "src/main/webapp", name);
		byte[] body;
		if (method.equals("POST") && name.endsWith(".php")) {
			body = answer(name, parse(new String(ex.getRequestBody().readAllBytes(), UTF_8))).getBytes(UTF_8);
		} else if ((method.equals("GET") || method.equals("HEAD")) && Files.isRegularFile(file)) {
			body = Files.readAllBytes(file);
			String type = URLConnection.guessContentTypeFromName(name);
			if (type != null) {
				ex.getResponseHeaders().set("Content-Type", type);
			}
		} else {
			body = null;
		}
		int status = body == null ? 404 : 200;
		System.out.println(method + " " + ex.getRequestURI() + " " + status);
		ex.sendResponseHeaders(status, body == null || method.equals("HEAD") ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			if (body != null && !method.equals("HEAD")) {
				out.write(body);
			}
		}
	}

	/**
	 * POSTデータ（key=value&...）を解析する
	 */
	static Map<String, String> parse(String data) {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : data.split("&")) {
			String[] kv = pair.split("=", 2);
			map.put(kv[0], kv.length == 2 ? kv[1] : "");
		}
		String z = map.getOrDefault("name", "");		// "z" + 16進数2桁 のバイト列
		byte[] bytes = new byte[z.length() / 3];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(z.substring(i * 3 + 1, i * 3 + 3), 16);
		}
		map.put("name", new String(bytes, UTF_8));
		return map;
	}

	/**
	 * 各PHPの応答を作る
	 */
	static String answer(String php, Map<String, String> req) {
		String name = req.get("name");
		String pwd = drivers.get(name);
		switch (php) {
		case "nr_regist.php":
			if (pwd != null) {
				return "response=USED";
			}
			drivers.put(name, req.get("pwd"));
			return "response=OK&udata=" + encode(udata(name)) + "&rireki=" + encode(rireki());
		case "nr_login.php":
			if (pwd == null || !pwd.equals(req.get("pwd"))) {
				return "response=NG";
			}
			return "response=OK&udata=" + encode(udata(name)) + "&rireki=" + encode(rireki());
		case "nr_time.php":
			if (pwd == null) {
				return "response=NG";
			}
			LocalDateTime now = LocalDateTime.now();
			records.addFirst(String.join(",", name,
			                             now.format(DateTimeFormatter.ofPattern("yyyy/MM/dd")),
			                             now.format(DateTimeFormatter.ofPattern("E", Locale.JAPANESE)),
			                             req.get("course"), req.get("time")));
			return "response=OK&rireki=" + encode(rireki());
		default:
			return "response=NG";
		}
	}

	/**
	 * ユーザーデータ NAME,TEAM,LOGIN
	 */
	static String udata(String name) {
		return name + ",-," + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm"));
	}

	/**
	 * 新しい記録から4件（パネルに入る数）
	 */
	static String rireki() {
		return String.join("|", records.subList(0, Math.min(4, records.size())));
	}

	static String encode(String s) {
		return URLEncoder.encode(s, UTF_8);
	}
}
