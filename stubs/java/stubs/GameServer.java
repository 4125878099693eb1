// A plain in-memory stand-in for the app's game server, which can't be had. It answers the
// protocol the app's code uses: HTTPS on a loopback address
// (top3.php, top5.php, the get_server_*.php look-ups and /avatar/NNNN.png) and the WebSocket
// server on loopback port 9000. Every reply is computed from what it holds and is sent.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class GameServer {

	/** The app hard-codes this port for the WebSocket server. */
	public static final int WS_PORT = 9000;
	/** The host name the look-ups answer. */
	public static final String HOST = "localhost";

	static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final Pattern PAIR = Pattern.compile("\"([^\"\\\\]*)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
	static final Pattern AVATAR = Pattern.compile("/avatar/(\\d{4})\\.png");
	static final String PASSWORD_CHARS = "abcdefghjkmnpqrstuvwxyz23456789";

	// settings
	public volatile boolean maintenance = false;
	public volatile int maxTaisenCount = 3;
	public volatile int maxExpireDate = 10;
	public volatile String menuComment1 = "ようこそ。対局待ちの方がいれば今すぐ対局できます。";
	public volatile String menuComment2 = "お知らせ：いつもご利用ありがとうございます。";
	/** host:port of the GPS engine server, answered by /get_server_gps.php; "" when unknown. */
	public volatile String gpsAddress = "";
	/** A player silent this long in a game between two people loses it. */
	public volatile long silentMillis = 60000;

	private final int httpsPort;
	private final String keystorePath;
	private final String keystorePassword;
	private HttpsServer https;
	private ExecutorService pool;
	private Ws ws;

	// state, guarded by this
	private final Map<String, User> byName1 = new HashMap<>();
	private final Map<Integer, User> byId = new HashMap<>();
	private final Map<Integer, Game> games = new HashMap<>();
	private final List<User> waiting = new ArrayList<>();
	private final List<String> logs = new ArrayList<>();
	private final Random random = new Random();
	private int nextUserId = 1;
	private int nextGameId = 1;

	static class User {
		int id;
		String name2;
		String password;
		String purchaseDate = "";
		int rate = 1500;
		List<LocalDate> computerGames = new ArrayList<>();
		WebSocket conn;
		Game game;

		int avatar() {
			return (id - 1) % 20 + 1;
		}
	}

	static class Game {
		int id;
		boolean computer;
		User sente, gote;
		boolean senteConfirmed;
		boolean ended;
		User loser;
		long started = System.currentTimeMillis();
		/** last sign of life of each player: an alive request or a WebSocket message in this game */
		Map<User, Long> lastSeen = new HashMap<>();
		Map<User, String> lastMove = new HashMap<>();
		Map<User, List<String>> pending = new HashMap<>();

		boolean has(User u) {
			return u != null && (u == sente || u == gote);
		}

		User other(User u) {
			return u == sente ? gote : sente;
		}
	}

	public GameServer(int httpsPort, String keystorePath, String keystorePassword) {
		this.httpsPort = httpsPort;
		this.keystorePath = keystorePath;
		this.keystorePassword = keystorePassword;
	}

	public int getHttpsPort() {
		return https != null ? https.getAddress().getPort() : httpsPort;
	}

	public synchronized List<String> logs() {
		return new ArrayList<>(logs);
	}

	public void start() throws Exception {
		char[] pass = keystorePassword.toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystorePath)) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		ws = new Ws();
		ws.start();
		boolean up = ws.started.await(10, TimeUnit.SECONDS);
		Exception failure = ws.failure;
		if (!up || failure != null) {
			stopWs();
			throw new IOException("WebSocket server did not start on port " + WS_PORT, failure);
		}
		try {
			https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpsPort), 0);
		} catch (IOException e) {
			stopWs();
			throw e;
		}
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", this::handle);
		pool = Executors.newCachedThreadPool();
		https.setExecutor(pool);
		https.start();
	}

	public void stop() {
		if (https != null) {
			https.stop(0);
			https = null;
		}
		if (pool != null) {
			pool.shutdownNow();
			pool = null;
		}
		stopWs();
	}

	private void stopWs() {
		if (ws != null) {
			try {
				ws.stop(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			ws = null;
		}
	}

	// ---------------------------------------------------------------- HTTPS

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			if (path.startsWith("/avatar/")) {
				avatar(ex, path);
				return;
			}
			String body;
			switch (path) {
			case "/top3.php":
				if (maintenance) {
					send(ex, 418, "text/plain; charset=UTF-8", bytes("maintenance"));
					return;
				}
				body = top3(q);
				break;
			case "/top5.php":
				body = top5(q);
				break;
			case "/get_server_taisen2.php":
			case "/get_server_taisen2_backup.php":
			case "/get_server_gps2.php":
				body = HOST;
				break;
			case "/get_server_alive_http.php":
			case "/get_server_alive_http_backup.php":
				body = HOST + ":" + getHttpsPort();
				break;
			case "/get_server_gps.php":
				body = gpsAddress;
				if (body == null || body.isEmpty()) {
					send(ex, 404, "text/plain; charset=UTF-8", bytes("no gps server"));
					return;
				}
				break;
			default:
				send(ex, 404, "text/plain; charset=UTF-8", bytes("not found"));
				return;
			}
			send(ex, 200, "text/plain; charset=UTF-8", bytes(body));
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain; charset=UTF-8", bytes("error"));
		} finally {
			ex.close();
		}
	}

	private synchronized String top3(Map<String, String> q) {
		String type = get(q, "do_type");
		String name1 = get(q, "name1");
		User u = byName1.get(name1);
		switch (type) {
		case "login":
			if (u == null) {
				return "no_user";
			}
			return "ok_" + u.id + "_" + u.name2 + "_" + u.purchaseDate + "_" + computerGamesToday(u)
					+ "_" + maxTaisenCount + "_" + maxExpireDate + "_" + clean(menuComment1)
					+ "_" + waitingCount() + "_" + u.password + "_" + clean(menuComment2);
		case "create_user": {
			if (name1.isEmpty()) {
				return "er_noname1";
			}
			String name2 = get(q, "name2");
			String callerId = u != null ? String.valueOf(u.id) : get(q, "id");
			if (!nameFree(name2, u)) {
				return "notice_" + callerId;
			}
			if (u == null) {
				u = new User();
				u.id = nextUserId++;
				u.password = newPassword();
				byId.put(u.id, u);
				byName1.put(name1, u);
			}
			u.name2 = name2;
			return account(u);
		}
		case "update_user": {
			if (u == null) {
				return "er_nouser";
			}
			String name2 = get(q, "name2");
			if (!nameFree(name2, u)) {
				return "notice";
			}
			u.name2 = name2;
			return "ok";
		}
		case "update_pass": {
			if (u == null) {
				return "er_nouser";
			}
			String password = get(q, "password");
			if (password.length() != 6 || password.contains("_")) {
				return "notice";
			}
			u.password = password;
			return "ok";
		}
		case "login_user_pass": {
			String name2 = get(q, "name2");
			String password = get(q, "password");
			User found = byName2(name2);
			if (name1.isEmpty() || found == null || !found.password.equals(password)) {
				return "notice_" + (u != null ? String.valueOf(u.id) : get(q, "id"));
			}
			byName1.put(name1, found);
			return account(found);
		}
		case "purchase":
			if (u == null) {
				return "er_nouser";
			}
			u.purchaseDate = LocalDateTime.now().format(DATE);
			return "ok_" + u.purchaseDate;
		case "send_log":
			logs.add("send_log id=" + get(q, "id") + " game_id=" + get(q, "game_id") + " sashite=" + get(q, "sashite"));
			return "ok";
		case "gps_fail":
			logs.add("gps_fail com_level=" + get(q, "com_level") + " sashite=" + get(q, "sashite"));
			return "ok";
		default:
			return "er_unknown";
		}
	}

	// alive: the app asks every few seconds during a game between two people
	private synchronized String top5(Map<String, String> q) {
		if (!"alive".equals(get(q, "do_type"))) {
			return "er_unknown";
		}
		User u = byId.get(number(get(q, "id")));
		Game g = games.get(number(get(q, "game_id")));
		if (g == null || g.computer || !g.has(u)) {
			return "er_nogame";
		}
		User opponent = g.other(u);
		long now = System.currentTimeMillis();
		Long seen = g.lastSeen.get(opponent);
		if (!g.ended) {
			g.lastSeen.put(u, now);
			long silent = now - (seen != null ? seen : g.started);
			if (number(get(q, "timeup_flg")) > 0 || silent > silentMillis) {
				finish(g, opponent);
			}
		}
		if (g.ended) {
			return g.loser == u ? "end" : "end1";
		}
		if (u.conn == null || !u.conn.isOpen()) {
			return "ok_x_getfail";
		}
		return "ok_" + (seen == null ? 0 : (now - seen) / 1000);
	}

	private void avatar(HttpExchange ex, String path) throws IOException {
		Matcher m = AVATAR.matcher(path);
		int n = m.matches() ? Integer.parseInt(m.group(1)) : 0;
		if (n < 1) {
			send(ex, 404, "text/plain; charset=UTF-8", bytes("not found"));
			return;
		}
		int size = 64;
		int fill = Color.HSBtoRGB((n * 47 % 360) / 360f, 0.45f, 0.95f);
		int edge = Color.HSBtoRGB((n * 47 % 360) / 360f, 0.7f, 0.6f);
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				boolean border = x < 3 || y < 3 || x >= size - 3 || y >= size - 3;
				img.setRGB(x, y, border ? edge : fill);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		send(ex, 200, "image/png", out.toByteArray());
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	// ---------------------------------------------------------------- WebSocket

	private class Ws extends WebSocketServer {
		final CountDownLatch started = new CountDownLatch(1);
		volatile Exception failure;

		Ws() {
			super(new InetSocketAddress(InetAddress.getLoopbackAddress(), WS_PORT));
			setReuseAddr(true);
		}

		@Override
		public void onOpen(WebSocket conn, ClientHandshake handshake) {
		}

		@Override
		public void onClose(WebSocket conn, int code, String reason, boolean remote) {
			closed(conn);
		}

		@Override
		public void onMessage(WebSocket conn, String message) {
			message(conn, message);
		}

		@Override
		public void onError(WebSocket conn, Exception ex) {
			if (conn == null) {
				failure = ex;
				started.countDown();
			}
		}

		@Override
		public void onStart() {
			started.countDown();
		}
	}

	private synchronized void closed(WebSocket conn) {
		User u = conn.getAttachment();
		if (u != null && u.conn == conn) {
			u.conn = null;
			waiting.remove(u);
		}
	}

	private synchronized void message(WebSocket conn, String text) {
		Map<String, String> m = parseJson(text);
		String type = get(m, "do_type");
		switch (type) {
		case "login": {
			User u = byName1.get(get(m, "name1"));
			if (u == null) {
				send(conn, "er_nouser");
				return;
			}
			bind(u, conn);
			send(conn, "ok_" + u.id + "_" + u.rate + "_" + u.avatar());
			return;
		}
		case "game_create":
			gameCreate(conn, m);
			return;
		case "game_confirm": {
			User u = byId.get(number(get(m, "id")));
			Game g = games.get(number(get(m, "game_id")));
			if (g == null || g.computer || !g.has(u)) {
				send(conn, "er_nogame");
				return;
			}
			bind(u, conn);
			seen(g, u);
			if (g.ended) {
				send(conn, "er_finished");
				return;
			}
			if (u == g.sente) {
				g.senteConfirmed = true;
			}
			send(conn, "ok");
			return;
		}
		case "set_sashite":
			setSashite(conn, m);
			return;
		case "ack": {
			User u = byId.get(number(get(m, "id")));
			if (u == null) {
				send(conn, "er_nouser");
				return;
			}
			bind(u, conn);
			send(conn, "ack");
			Game g = u.game;
			if (g != null) {
				seen(g, u);
				List<String> list = g.pending.remove(u);
				if (list != null) {
					for (String s : list) {
						send(conn, s);
					}
				}
			}
			return;
		}
		case "game_create_gps":
			gameCreateGps(conn, m);
			return;
		default:
			send(conn, "er_unknown");
		}
	}

	private void gameCreate(WebSocket conn, Map<String, String> m) {
		User u = byId.get(number(get(m, "id")));
		if (u == null) {
			send(conn, "er_nouser");
			return;
		}
		bind(u, conn);
		Game g = u.game;
		if (g != null && !g.ended) {
			if (g.sente == u && !g.senteConfirmed) {
				// sent before ok1 reached the app: ok1 is on its way, so this gets no reply
				return;
			}
			// starting a new game abandons the running one
			finish(g, u);
		}
		waitingCount(); // drops waiting players whose connection is gone
		User other = null;
		for (User w : waiting) {
			if (w != u) {
				other = w;
				break;
			}
		}
		if (other == null) {
			if (!waiting.contains(u)) {
				waiting.add(u);
			}
			send(conn, "notice_" + waiting.size());
			return;
		}
		waiting.remove(other);
		waiting.remove(u);
		Game n = new Game();
		n.id = nextGameId++;
		n.sente = other;
		n.gote = u;
		games.put(n.id, n);
		other.game = n;
		u.game = n;
		send(other.conn, "ok1_" + n.id + "_" + other.id + "_" + u.name2 + "_" + u.rate + "_" + u.avatar());
		send(conn, "ok2_" + n.id + "_" + other.id + "_" + other.name2 + "_" + other.rate + "_" + other.avatar());
	}

	private void setSashite(WebSocket conn, Map<String, String> m) {
		Game g = games.get(number(get(m, "game_id")));
		String sashite = get(m, "sashite");
		if (g == null) {
			send(conn, "er_nogame");
			return;
		}
		if (g.computer) {
			// both the user's and the computer's moves come here, under various ids
			if (!g.ended && sashite.contains("resign")) {
				g.ended = true;
				g.loser = String.valueOf(g.sente.id).equals(get(m, "id")) ? g.sente : null;
			}
			send(conn, "ok");
			return;
		}
		User u = byId.get(number(get(m, "id")));
		if (!g.has(u)) {
			send(conn, "er_nogame");
			return;
		}
		bind(u, conn);
		seen(g, u);
		String key = get(m, "tesu") + "|" + sashite;
		if (key.equals(g.lastMove.get(u))) {
			// the app sent this move again (no ok seen yet): answer, but do not relay it twice
			send(conn, "ok");
			return;
		}
		if (g.ended) {
			send(conn, "er_finished");
			return;
		}
		g.lastMove.put(u, key);
		if (sashite.contains("resign")) {
			finish(g, u);
		}
		send(conn, "ok");
		User opponent = g.other(u);
		String relay = "ok3_" + u.id + "_" + sashite + "_" + get(m, "set_time");
		if (!send(opponent.conn, relay)) {
			g.pending.computeIfAbsent(opponent, k -> new ArrayList<>()).add(relay);
		}
	}

	private void gameCreateGps(WebSocket conn, Map<String, String> m) {
		User u = byId.get(number(get(m, "id")));
		if (u == null) {
			send(conn, "er_nouser");
			return;
		}
		if ("1".equals(get(m, "seigen_flg")) && !bought(u) && computerGamesToday(u) >= maxTaisenCount) {
			send(conn, "er_taisenover");
			return;
		}
		u.computerGames.add(LocalDate.now());
		int level = number(get(m, "com_level"));
		Game g = new Game();
		g.id = nextGameId++;
		g.computer = true;
		g.sente = u;
		games.put(g.id, g);
		String senteId = "1".equals(get(m, "start_teban")) ? String.valueOf(u.id) : "0";
		send(conn, "ok_" + g.id + "_" + senteId + "_AIレベル" + level + "_" + (1200 + 200 * level));
	}

	private void finish(Game g, User loser) {
		g.ended = true;
		g.loser = loser;
	}

	// moves can follow each other faster than the app's alive requests, so they count too
	private void seen(Game g, User u) {
		if (!g.ended) {
			g.lastSeen.put(u, System.currentTimeMillis());
		}
	}

	private void bind(User u, WebSocket conn) {
		u.conn = conn;
		conn.setAttachment(u);
	}

	private static boolean send(WebSocket conn, String text) {
		if (conn == null || !conn.isOpen()) {
			return false;
		}
		try {
			conn.send(text);
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	// ---------------------------------------------------------------- helpers

	private int waitingCount() {
		for (Iterator<User> it = waiting.iterator(); it.hasNext();) {
			User w = it.next();
			if (w.conn == null || !w.conn.isOpen()) {
				it.remove();
			}
		}
		return waiting.size();
	}

	private int computerGamesToday(User u) {
		LocalDate today = LocalDate.now();
		u.computerGames.removeIf(d -> !d.equals(today));
		return u.computerGames.size();
	}

	private boolean bought(User u) {
		if (u.purchaseDate.isEmpty()) {
			return false;
		}
		LocalDateTime end = LocalDateTime.parse(u.purchaseDate, DATE).plusDays(maxExpireDate);
		return end.isAfter(LocalDateTime.now());
	}

	private User byName2(String name2) {
		for (User u : byId.values()) {
			if (u.name2 != null && u.name2.equals(name2)) {
				return u;
			}
		}
		return null;
	}

	/** A name the user may take: not blank, no "_", and held by no one else. */
	private boolean nameFree(String name2, User u) {
		User holder = byName2(name2);
		return !name2.trim().isEmpty() && !name2.contains("_") && (holder == null || holder == u);
	}

	/** The reply to create_user and login_user_pass. */
	private String account(User u) {
		return "ok_" + u.id + "_" + maxTaisenCount + "_" + maxExpireDate + "_" + clean(menuComment1);
	}

	private String newPassword() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			sb.append(PASSWORD_CHARS.charAt(random.nextInt(PASSWORD_CHARS.length())));
		}
		return sb.toString();
	}

	/** Replies are split on "_", so a setting's text must not carry one. */
	private static String clean(String s) {
		return s == null ? "" : s.replace("_", "＿");
	}

	private static String get(Map<String, String> m, String key) {
		String v = m.get(key);
		return v == null ? "" : v;
	}

	private static int number(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw == null) {
			return q;
		}
		for (String part : raw.split("&")) {
			int eq = part.indexOf('=');
			String k = eq < 0 ? part : part.substring(0, eq);
			String v = eq < 0 ? "" : part.substring(eq + 1);
			q.put(decode(k), decode(v));
		}
		return q;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** Reads the app's flat JSON objects of string values. */
	static Map<String, String> parseJson(String s) {
		Map<String, String> m = new HashMap<>();
		Matcher x = PAIR.matcher(s);
		while (x.find()) {
			m.put(x.group(1), x.group(2).replace("\\\"", "\"").replace("\\\\", "\\"));
		}
		return m;
	}

	// ---------------------------------------------------------------- on its own

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
		String keystore = args.length > 1 ? args[1] : "target/stub-server.p12";
		String password = args.length > 2 ? args[2] : "changeit";
		GameServer server = new GameServer(port, keystore, password);
		if (args.length > 3) {
			server.gpsAddress = args[3];
		}
		server.start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		System.out.println("GameServer: https://" + HOST + ":" + server.getHttpsPort() + " and ws://" + HOST + ":"
				+ WS_PORT + " (loopback only)");
		Thread.currentThread().join();
	}
}
