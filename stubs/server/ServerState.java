package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * State of the stand-in for the app's HTTP server (see StubServer), all in memory: users, codes,
 * recharge cards, call-back requests, statuses, records, the agent and the files it serves.
 * Money rule: it starts with no card, every balance 0 and VIP off; only a test's own Java call
 * ({@link #addCard}, {@link #setBalance}, {@link #setAgentBalance}) adds a card or sets a balance.
 */
public class ServerState {

	/**
	 * A user of the app, keyed by phone number; a new one has a default birthday, which the profile screen splits,
	 * and the age it gives. {@code location} is the last "lng,lat" of the user's own searchImUsers, as {lng, lat}.
	 */
	static class User {
		String phone, imid, hxId, hxPass, name, sex = "0", age, birthday = "1990-01-01", constellation = "",
				address = "", sign = "", avatar = "/img/avatar.png";
		double[] location;
		BigDecimal balance = BigDecimal.ZERO;
		int gold, gifts;
		boolean vip;
		long vipUntil;
		final Set<String> devices = new HashSet<String>();
		final Set<String> friends = new HashSet<String>();

		boolean isVip() {
			return vip && vipUntil > System.currentTimeMillis();
		}
	}

	/** A status (causerie) with its photos, likes and comments; one posted with photos is listed once they are saved. */
	static class Status {
		int id, reads;
		boolean awaitingPhotos;
		String tag, msg, location, lag, lng, power;
		User user;
		long created;
		final List<String[]> files = new ArrayList<String[]>();
		final Set<User> likes = new LinkedHashSet<User>();
		final List<Comment> comments = new ArrayList<Comment>();
	}

	static class Comment {
		int id;
		User user;
		String targetId, targetName, msg;
		long created;
	}

	final JsonObject data;
	final String base;
	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, String> codes = new HashMap<String, String>();
	/** card number → {password, amount, phone it was used for or ""} */
	final Map<String, String[]> cards = new LinkedHashMap<String, String[]>();
	final List<Status> statuses = new ArrayList<Status>();
	final Map<String, List<Map<String, String>>> records = new HashMap<String, List<Map<String, String>>>();
	/** served files by path (/img/…, /files/…) */
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	final JsonObject agent;
	BigDecimal agentBalance = BigDecimal.ZERO;
	final Random random = new Random();
	int nextImid = 10001, nextStatus = 1, nextComment = 1, nextFile = 1;

	public ServerState() throws IOException {
		data = JsonParser.parseReader(new InputStreamReader(
				ServerState.class.getResourceAsStream("/server/initial-data.json"), StandardCharsets.UTF_8))
				.getAsJsonObject();
		base = data.get("base").getAsString();
		agent = data.getAsJsonObject("agent").deepCopy();
		for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("images").entrySet())
			files.put("/img/" + e.getKey(), png(Color.decode(e.getValue().getAsString()), 96, 96));
		files.put(data.get("tone").getAsString(), wav());
		files.put(data.getAsJsonObject("version").get("url").getAsString(), apk());
	}

	// ---- calls for tests ----

	/** Adds a recharge card that {@code /api/payment} accepts once. */
	public synchronized void addCard(String number, String password, String amount) {
		cards.put(number, new String[] { password, new BigDecimal(amount).toPlainString(), "" });
	}

	/** Sets the balance of a registered user. */
	public synchronized void setBalance(String phone, String amount) {
		User u = users.get(phone);
		if (u == null)
			throw new IllegalArgumentException("no user " + phone);
		u.balance = new BigDecimal(amount);
	}

	/** Sets the balance of the agent account. */
	public synchronized void setAgentBalance(String agentName, String amount) {
		if (!agentName.equals(agent.get("username").getAsString()))
			throw new IllegalArgumentException("no agent " + agentName);
		agentBalance = new BigDecimal(amount);
	}

	/** The user's balance as the app shows it ("0.00"), or null for an unknown number. */
	public synchronized String balance(String phone) {
		User u = users.get(phone);
		return u == null ? null : money(u.balance);
	}

	public synchronized String agentBalance() {
		return money(agentBalance);
	}

	public synchronized boolean isVip(String phone) {
		User u = users.get(phone);
		return u != null && u.isVip();
	}

	/** The verification code last sent to this number (null if none is pending). */
	public synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	/** A copy of the records of one kind: "callback", "report", "feedback" or "moneyPay". */
	public synchronized List<Map<String, String>> records(String kind) {
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		if (records.containsKey(kind))
			for (Map<String, String> m : records.get(kind))
				l.add(new LinkedHashMap<String, String>(m));
		return l;
	}

	// ---- used by Api and StubServer ----

	User addUser(String phone) {
		User u = new User();
		u.phone = phone;
		u.imid = String.valueOf(nextImid++);
		u.hxId = "u" + phone;
		u.hxPass = Long.toHexString(random.nextLong() & 0xffffffffL);
		u.name = "用户" + phone.substring(Math.max(0, phone.length() - 4));
		u.age = String.valueOf(Period.between(LocalDate.parse(u.birthday), LocalDate.now()).getYears());
		users.put(phone, u);
		return u;
	}

	User byImid(String imid) {
		for (User u : users.values())
			if (u.imid.equals(imid))
				return u;
		return null;
	}

	Status status(String id) {
		for (Status s : statuses)
			if (String.valueOf(s.id).equals(id))
				return s;
		return null;
	}

	/** Makes a new code for the number and "calls" it out: printed on the console. */
	void newCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		System.out.println("[server] verification code for " + phone + ": " + code);
		System.out.flush();
	}

	void record(String kind, String... kv) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		m.put("time", String.valueOf(now()));
		if (!records.containsKey(kind))
			records.put(kind, new ArrayList<Map<String, String>>());
		records.get(kind).add(m);
	}

	/** Decodes one Base64 image (line breaks allowed), stores it and a thumbnail; {full, thumb} paths. */
	String[] storeImage(String b64) throws IOException {
		byte[] img = Base64.getMimeDecoder().decode(b64.trim());
		if (img.length == 0)
			throw new IOException("empty image");
		String p = "/img/up" + (nextFile++);
		byte[] thumb = img;
		BufferedImage src = ImageIO.read(new ByteArrayInputStream(img));
		if (src != null && Math.max(src.getWidth(), src.getHeight()) > 200) {
			double k = 200.0 / Math.max(src.getWidth(), src.getHeight());
			BufferedImage t = new BufferedImage(Math.max(1, (int) (src.getWidth() * k)),
					Math.max(1, (int) (src.getHeight() * k)), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = t.createGraphics();
			g.drawImage(src, 0, 0, t.getWidth(), t.getHeight(), null);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(t, "jpg", out);
			thumb = out.toByteArray();
		}
		files.put(p + ".jpg", img);
		files.put(p + "_s.jpg", thumb);
		return new String[] { p + ".jpg", p + "_s.jpg" };
	}

	/** A handed-out URL: paths of this server get the base in front. */
	String url(String path) {
		return path.startsWith("/") ? base + path : path;
	}

	/** A copy of a data value with every "/…" string turned into a URL. */
	JsonElement urls(JsonElement e) {
		if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString())
			return new JsonPrimitive(url(e.getAsString()));
		if (e.isJsonObject()) {
			JsonObject o = new JsonObject();
			for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet())
				o.add(x.getKey(), urls(x.getValue()));
			return o;
		}
		if (e.isJsonArray()) {
			JsonArray a = new JsonArray();
			for (JsonElement x : e.getAsJsonArray())
				a.add(urls(x));
			return a;
		}
		return e.deepCopy();
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static String money(BigDecimal b) {
		return b.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	static String date(long millis, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	static byte[] png(Color c, int w, int h) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(c);
		g.fillRect(0, 0, w, h);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** The ring-back tone: half a second of a 440 Hz beep, 8 kHz 8-bit mono WAV. */
	static byte[] wav() {
		int n = 4000;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write('R'); out.write('I'); out.write('F'); out.write('F');
		le(out, 36 + n, 4);
		for (char ch : "WAVEfmt ".toCharArray())
			out.write(ch);
		le(out, 16, 4); le(out, 1, 2); le(out, 1, 2); le(out, 8000, 4); le(out, 8000, 4); le(out, 1, 2); le(out, 8, 2);
		for (char ch : "data".toCharArray())
			out.write(ch);
		le(out, n, 4);
		for (int i = 0; i < n; i++)
			out.write(128 + (int) (60 * Math.sin(2 * Math.PI * 440 * i / 8000.0)));
		return out.toByteArray();
	}

	private static void le(ByteArrayOutputStream out, int v, int bytes) {
		for (int i = 0; i < bytes; i++)
			out.write((v >> (8 * i)) & 0xff);
	}

	/** The update package: a small zip naming the server's version (not installable). */
	byte[] apk() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(new ZipEntry("version.txt"));
		zip.write(data.getAsJsonObject("version").get("version").getAsString().getBytes(StandardCharsets.UTF_8));
		zip.close();
		return out.toByteArray();
	}
}
