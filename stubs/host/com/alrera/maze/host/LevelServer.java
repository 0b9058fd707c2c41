/*
 * Stand-in for the game's level server (not served here): an HTTPS server on 127.0.0.1:443 that
 * answers for the hosts the app calls (levels-api.example, level-store.example, levels.example,
 * api.example, maze.example, storage.example) from levels kept in a folder, one <key>.txt (the level
 * file) and one <key>.properties (its name, md5, date, publisher, attempts, completions, ratings)
 * each. It lists levels sorted, paged and searched (getlevels.php), counts them, serves level files,
 * takes uploads, attempts, completions and ratings, deletes a level for its publisher only and names
 * the achievements a player earned. JDK only; TLS from the standard javax.net.ssl.keyStore flags.
 * Start by itself: java -Djavax.net.ssl.keyStore=... -Djavax.net.ssl.keyStorePassword=...
 * -cp target/test-classes com.alrera.maze.host.LevelServer <folder>
 */
package com.alrera.maze.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

public final class LevelServer {

	/** The only app key the server takes (the app's Properties.APP_KEY). */
	static final String APP_KEY = "maze-android-2f6b1c";
	static final int PORT = 443;
	static final int PAGE_SIZE = 10;
	/** Thresholds of the achievement_net_N achievements. */
	static final int[] NET_MARKS = {1, 5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 60, 70, 80, 90, 100};
	static final Pattern KEY = Pattern.compile("[A-Za-z0-9]{1,40}");
	static final Object FILES = new Object(); // one writer at a time, across every instance

	private static LevelServer running;
	/** Sends level files without a length (chunked), as a server that streams them does. */
	public static volatile boolean chunked;

	final File folder;
	private final HttpsServer server;
	private final SecureRandom random = new SecureRandom();

	private LevelServer(File folder) throws IOException {
		this.folder = folder;
		folder.mkdirs();
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
		try {
			server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		} catch (Exception e) {
			throw new IOException("no TLS context: set -Djavax.net.ssl.keyStore and -Password", e);
		}
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "level-server");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	/** Starts the server on the folder, or keeps the one running there; another folder restarts it. */
	public static synchronized LevelServer start(File folder) throws IOException {
		File dir = folder.getCanonicalFile();
		if (running != null && running.folder.equals(dir)) return running;
		stop();
		// a server left by another class loader (another Robolectric sandbox) holds the port
		Object other = System.getProperties().get(LevelServer.class.getName());
		if (other instanceof AutoCloseable) {
			try {
				((AutoCloseable) other).close();
			} catch (Exception ignored) {
			}
		}
		running = new LevelServer(dir);
		System.getProperties().put(LevelServer.class.getName(), (AutoCloseable) LevelServer::stop);
		return running;
	}

	public static synchronized void stop() {
		if (running == null) return;
		running.server.stop(0);
		((java.util.concurrent.ExecutorService) running.server.getExecutor()).shutdownNow();
		System.getProperties().remove(LevelServer.class.getName());
		running = null;
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 1) {
			System.err.println("usage: LevelServer <folder>");
			System.exit(2);
		}
		LevelServer s = start(new File(args[0]));
		System.out.println("level server on https://127.0.0.1:" + PORT + ", levels in " + s.folder);
	}

	/** Stores a level as an upload would (for seeding); returns its key. */
	public String addLevel(String name, String data, String userId, String userName) throws IOException {
		synchronized (FILES) {
			String md5 = md5(data);
			if (byMd5(md5) != null) throw new IOException("a level with this data exists");
			long date = System.currentTimeMillis();
			for (Properties p : all()) date = Math.max(date, Long.parseLong(p.getProperty("date")) + 1);
			String key;
			do {
				key = randomKey();
			} while (new File(folder, key + ".txt").exists());
			Files.write(new File(folder, key + ".txt").toPath(), data.getBytes(StandardCharsets.UTF_8));
			Properties p = new Properties();
			p.setProperty("key", key);
			p.setProperty("name", name);
			p.setProperty("md5", md5);
			p.setProperty("date", Long.toString(date));
			if (userId != null) p.setProperty("user_id", userId);
			if (userName != null) p.setProperty("user_name", userName);
			p.setProperty("attempts", "0");
			p.setProperty("completions", "0");
			save(p);
			return key;
		}
	}

	/** The user key (Firebase uid) the auth service gives a Google account id. */
	public static String userIdFor(String googleId) {
		byte[] digest = digest("SHA-256", "google.com:" + googleId);
		StringBuilder uid = new StringBuilder();
		for (int i = 0; i < 14; i++) uid.append(String.format("%02x", digest[i] & 0xff));
		return uid.toString();
	}

	// ---- requests

	private void handle(HttpExchange ex) throws IOException {
		try {
			String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
			String path = ex.getRequestURI().getRawPath();
			Map<String, String> q = form(ex.getRequestURI().getRawQuery());
			boolean post = "POST".equals(ex.getRequestMethod());
			if (post) q.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			synchronized (FILES) {
				if (path.startsWith("/levels/") && host.equals("storage.example")) {
					levelFile(ex, path.substring(8));
				} else if (host.equals("level-store.example")) {
					levelFile(ex, path.substring(1));
				} else if (!post && path.equals("/getlevels.php")) {
					send(ex, 200, getLevels(q), "application/json");
				} else if (!post && path.equals("/getcount.php")) {
					send(ex, 200, Integer.toString(all().size()), "text/plain");
				} else if (!post && path.equals("/getachievements.php")) {
					send(ex, 200, achievements(q.get("uid")), "application/json");
				} else if (post && path.equals("/uploadlevel.php")) {
					upload(ex, q);
				} else if (post && path.equals("/deletelevel2.php")) {
					delete(ex, q);
				} else if (post && path.matches("/(addattempts|addcompletion|ratelevel)\\.php")) {
					count(ex, path, q);
				} else {
					send(ex, 404, "not found", "text/plain");
				}
			}
		} catch (RuntimeException e) {
			send(ex, 400, "bad request: " + e.getMessage(), "text/plain");
		} finally {
			ex.close();
		}
	}

	private void levelFile(HttpExchange ex, String key) throws IOException {
		File f = new File(folder, key + ".txt");
		if (!KEY.matcher(key).matches() || !f.isFile()) {
			send(ex, 404, "no such level", "text/plain");
			return;
		}
		byte[] body = Files.readAllBytes(f.toPath());
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(200, chunked ? 0 : body.length);
		ex.getResponseBody().write(body);
	}

	/** sort_mode 2 newest first (page_id: older than that date), 3 best rated, 4 hardest (page_id: offset). */
	private String getLevels(Map<String, String> q) throws IOException {
		int mode = Integer.parseInt(q.getOrDefault("sort_mode", "2"));
		String term = q.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
		String page = q.getOrDefault("page_id", "");
		List<Properties> levels = new ArrayList<>();
		for (Properties p : all()) {
			if (matches(p, term)) levels.add(p);
		}
		Comparator<Properties> newest = Comparator.comparingLong((Properties p) -> num(p, "date")).reversed();
		if (mode == 3) {
			levels.sort(Comparator.comparingDouble((Properties p) -> -rating(p)[0])
					.thenComparingDouble(p -> -rating(p)[1]).thenComparing(newest));
		} else if (mode == 4) {
			levels.sort(Comparator.comparingInt((Properties p) -> -difficulty(p)).thenComparing(newest));
		} else if (mode == 2) {
			levels.sort(newest);
		} else {
			throw new IllegalArgumentException("sort_mode " + mode);
		}
		int from = 0;
		if (!page.isEmpty() && mode == 2) {
			long before = Long.parseLong(page);
			while (from < levels.size() && num(levels.get(from), "date") >= before) from++;
		} else if (!page.isEmpty()) {
			from = Math.min(levels.size(), Integer.parseInt(page));
		}
		StringBuilder out = new StringBuilder("[");
		for (Properties p : levels.subList(from, Math.min(levels.size(), from + PAGE_SIZE))) {
			if (out.length() > 1) out.append(',');
			out.append(json(p));
		}
		return out.append(']').toString();
	}

	/** A name containing the term ("_" as a space), or "pub:<name>": that publisher's (Anonymous: none). */
	private static boolean matches(Properties p, String term) {
		if (term.isEmpty()) return true;
		if (term.startsWith("pub:")) {
			String pub = p.getProperty("user_name", "");
			String want = term.substring(4).trim();
			return pub.isEmpty() ? want.equals("anonymous") : pub.toLowerCase(Locale.ROOT).equals(want);
		}
		return p.getProperty("name").replace('_', ' ').toLowerCase(Locale.ROOT).contains(term.replace('_', ' '));
	}

	private String achievements(String uid) throws IOException {
		if (uid == null) throw new IllegalArgumentException("uid");
		// a level is rated only from its results screen, after a win: rated levels are won levels
		int won = 0;
		for (Properties p : all()) {
			if (p.getProperty("rating." + uid) != null) won++;
		}
		StringBuilder out = new StringBuilder("[");
		for (int mark : NET_MARKS) {
			if (won < mark) break;
			if (out.length() > 1) out.append(',');
			out.append("\"achievement_net_").append(mark).append('"');
		}
		return out.append(']').toString();
	}

	private void upload(HttpExchange ex, Map<String, String> q) throws IOException {
		String data = q.get("leveldata");
		String name = q.getOrDefault("name", "").trim();
		String userId = q.get("userid");
		if (!APP_KEY.equals(q.get("appkey"))) {
			send(ex, 403, "unknown app", "text/plain");
		} else if (userId == null || q.get("token") == null || !userId.equals(userIdFor(subject(q.get("token"))))) {
			send(ex, 401, "not signed in", "text/plain");
		} else if (name.isEmpty() || data == null || !md5(data).equals(q.get("md5"))) {
			send(ex, 400, "name, level data or md5 wrong", "text/plain");
		} else if (!List.of(375, 1008, 2268).contains(data.trim().split("\\s+").length)) {
			send(ex, 400, "not a level of a known size", "text/plain");
		} else if (byMd5(q.get("md5")) != null) {
			send(ex, 409, "this level is already shared", "text/plain");
		} else {
			send(ex, 200, addLevel(name, data, userId, q.get("username")), "text/plain");
		}
	}

	/** Only the publisher: the token's Google account must be userid and own the level. */
	private void delete(HttpExchange ex, Map<String, String> q) throws IOException {
		String key = q.getOrDefault("levelkey", "");
		Properties p = KEY.matcher(key).matches() ? load(key) : null;
		String token = q.get("token");
		if (p == null || !p.getProperty("md5").equals(q.get("md5"))) {
			send(ex, 404, "no such level", "text/plain");
		} else if (token == null || !subject(token).equals(q.get("userid"))
				|| !userIdFor(subject(token)).equals(p.getProperty("user_id"))) {
			send(ex, 403, "only the publisher may delete this level", "text/plain");
		} else {
			new File(folder, key + ".txt").delete();
			new File(folder, key + ".properties").delete();
			send(ex, 200, "deleted", "text/plain");
		}
	}

	/** addattempts (by md5), addcompletion and ratelevel (by key and md5). */
	private void count(HttpExchange ex, String path, Map<String, String> q) throws IOException {
		if (!APP_KEY.equals(q.get("appkey"))) {
			send(ex, 403, "unknown app", "text/plain");
			return;
		}
		Properties p = path.startsWith("/addattempts") ? byMd5(q.get("md5"))
				: KEY.matcher(q.getOrDefault("key", "")).matches() ? load(q.get("key")) : null;
		if (p == null || !p.getProperty("md5").equals(q.get("md5"))) {
			send(ex, 404, "no such level", "text/plain");
			return;
		}
		if (path.startsWith("/addattempts")) {
			p.setProperty("attempts", Long.toString(num(p, "attempts") + 1));
		} else if (path.startsWith("/addcompletion")) {
			p.setProperty("completions", Long.toString(num(p, "completions") + 1));
		} else {
			int rating = Integer.parseInt(q.get("rating"));
			if (rating < 1 || rating > 5) throw new IllegalArgumentException("rating " + rating);
			// one rating a player (a new one replaces it); anonymous ones each count
			String who = q.get("userid");
			if (who == null) who = "anonymous." + randomKey();
			p.setProperty("rating." + who, Integer.toString(rating));
		}
		save(p);
		send(ex, 200, "ok", "text/plain");
	}

	// ---- levels in the folder

	private List<Properties> all() throws IOException {
		List<Properties> levels = new ArrayList<>();
		File[] files = folder.listFiles((d, n) -> n.endsWith(".properties"));
		if (files == null) return levels;
		for (File f : files) {
			Properties p = load(f.getName().replace(".properties", ""));
			if (p != null) levels.add(p);
		}
		return levels;
	}

	private Properties load(String key) throws IOException {
		File f = new File(folder, key + ".properties");
		if (!f.isFile() || !new File(folder, key + ".txt").isFile()) return null;
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(f)) {
			p.load(in);
		}
		return p;
	}

	private void save(Properties p) throws IOException {
		try (OutputStream out = new FileOutputStream(new File(folder, p.getProperty("key") + ".properties"))) {
			p.store(out, "level " + p.getProperty("key"));
		}
	}

	private Properties byMd5(String md5) throws IOException {
		for (Properties p : all()) {
			if (p.getProperty("md5").equals(md5)) return p;
		}
		return null;
	}

	private static long num(Properties p, String name) {
		return Long.parseLong(p.getProperty(name, "0"));
	}

	/** {average, count} of the level's ratings. */
	private static double[] rating(Properties p) {
		double sum = 0;
		int n = 0;
		for (String name : p.stringPropertyNames()) {
			if (name.startsWith("rating.")) {
				sum += Integer.parseInt(p.getProperty(name));
				n++;
			}
		}
		return new double[]{n == 0 ? 0 : sum / n, n};
	}

	/** As NetLevel.getDifficulty: 100 - 100 * completions / attempts, 0 without attempts. */
	private static int difficulty(Properties p) {
		long attempts = num(p, "attempts");
		if (attempts <= 0) return 0;
		return Math.max(0, Math.min(100, 100 - Math.round(100f * num(p, "completions") / attempts)));
	}

	private static String json(Properties p) {
		StringBuilder o = new StringBuilder("{");
		for (String name : new String[]{"key", "md5", "name", "date", "user_id", "user_name"}) {
			if (p.getProperty(name) != null) o.append(str(name)).append(':').append(str(p.getProperty(name))).append(',');
		}
		double[] r = rating(p);
		if (r[1] > 0) {
			o.append("\"rating\":").append(Math.round(r[0] * 100) / 100.0);
			o.append(",\"rating_count\":").append((int) r[1]).append(',');
		}
		o.append("\"completions\":").append(num(p, "completions"));
		o.append(",\"attempts\":").append(num(p, "attempts"));
		return o.append('}').toString();
	}

	private static String str(String s) {
		StringBuilder o = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') o.append('\\').append(c);
			else if (c < 0x20) o.append(String.format("\\u%04x", (int) c));
			else o.append(c);
		}
		return o.append('"').toString();
	}

	// ---- helpers

	private static Map<String, String> form(String raw) {
		Map<String, String> map = new HashMap<>();
		if (raw == null || raw.isEmpty()) return map;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return map;
	}

	/** The Google account a Google id token names: its "sub" claim, or the whole token when it is not a JWT. */
	static String subject(String token) {
		String[] parts = token.split("\\.");
		if (parts.length == 3) {
			try {
				String claims = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
				Matcher m = Pattern.compile("\"sub\"\\s*:\\s*\"([^\"]*)\"").matcher(claims);
				if (m.find()) return m.group(1);
			} catch (IllegalArgumentException e) {
				// not a readable JWT
			}
		}
		return token;
	}

	private String randomKey() {
		String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
		StringBuilder key = new StringBuilder();
		for (int i = 0; i < 12; i++) key.append(chars.charAt(random.nextInt(chars.length())));
		return key.toString();
	}

	static String md5(String text) {
		StringBuilder hex = new StringBuilder();
		for (byte b : digest("MD5", text)) hex.append(String.format("%02x", b & 0xff));
		return hex.toString();
	}

	private static byte[] digest(String algorithm, String text) {
		try {
			return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void send(HttpExchange ex, int status, String body, String type) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
	}
}
