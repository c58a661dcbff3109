package server;

import com.galredor.vchuang.utils.Des3;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

import server.ServerState.Comment;
import server.ServerState.Status;
import server.ServerState.User;

/**
 * The 28 POST /api/* endpoints of the stand-in for the app's HTTP server (see StubServer).
 * Every reply is computed from the request and the state; the caller holds the state's lock.
 */
class Api {
	private final ServerState s;

	Api(ServerState state) {
		s = state;
	}

	/** Answers /api/{name}, or null for an unknown name. */
	JsonObject call(String name, Map<String, String> p, String device) throws Exception {
		String phone = p(p, "username");
		User u = s.users.get(phone);
		switch (name) {
		case "quickreg":
			if (!phone.matches("\\d{5,20}"))
				return err("请输入正确的手机号码");
			if (u != null)
				return err("该号码已注册，请直接登录");
			s.addUser(phone).devices.add(device);
			return ok("注册成功");
		case "loginStep1":
			if (u == null)
				return err("该号码还未注册，请先注册");
			if (!u.devices.contains(device)) {
				s.newCode(phone);
				return with(res(2, "验证码将通过语音电话告诉您，请注意接听"), "data", obj("type", "1", "setp", "2"));
			}
			return with(ok("登录成功"), "data", login(u));
		case "refreshUserInfo":
			return u == null ? err("用户不存在") : with(ok("刷新成功"), "data", login(u));
		case "loginStep2":
			if (u == null)
				return err("用户不存在");
			if (!p(p, "captcha").trim().equals(s.codes.get(phone)))
				return err("验证码错误，请重新输入");
			s.codes.remove(phone);
			u.devices.add(device);
			return ok("验证成功");
		case "reloadCodeByLogin":
			if (u == null)
				return err("用户不存在");
			s.newCode(phone);
			return ok("验证码已重新发送，请注意接听来电");
		case "payment":
			return payment(u, p);
		case "moneyPay":
			return moneyPay(u, p);
		case "clientVersion": {
			JsonObject v = s.data.getAsJsonObject("version");
			return with(ok("最新版本为" + v.get("version").getAsString()), "data", s.urls(v));
		}
		case "agentlogin":
			return agentOk(p, "username", "password") ? with(ok("登录成功"), "data", agentInfo()) : err("账号或密码错误");
		case "UploadAgentImgver1":
			if (!agentOk(p, "username", "password"))
				return err("账号或密码错误");
		{
			JsonObject up = new JsonObject();
			for (String f : new String[] { "callimg", "brand_ico", "wap_ico", "header_ico", "dial_ico" })
				if (!p(p, f).trim().isEmpty())
					up.addProperty(f, s.storeImage(p(p, f))[0]);
			for (Map.Entry<String, JsonElement> e : up.entrySet())
				s.agent.add(e.getKey(), e.getValue());
			return ok(up.size() == 0 ? "图片没有变化" : "上传成功");
		}
		case "loadgift":
			return with(ok("获取成功"), "data", s.urls(s.data.get("gifts")));
		}
		if (u == null)
			return name.matches("callback|openVip|closeVip|loadlottery|giftTop|searchImUsers|gethuanxinid|getImInfo|personalinfoedit|"
					+ "LoadQzoneList|LoadQzoneData|qzoneissued|qzoneimgsave|praiseclick|commentissued|informagainst|feedback")
					? err("用户不存在，请重新登录") : null;
		switch (name) {
		case "callback":
			if (!p(p, "callnum").matches("\\+?\\d{3,20}"))
				return err("请输入正确的号码");
			if (u.balance.signum() <= 0)
				return err("余额不足，请先充值");
			s.record("callback", "username", phone, "callnum", p(p, "callnum"));
			return ok("回拨请求已提交，请注意接听来电");
		case "openVip": {
			BigDecimal price = new BigDecimal(s.data.getAsJsonObject("account").get("vip1NeedMoney").getAsString());
			if (u.isVip())
				return err("您已是VIP用户");
			if (u.balance.compareTo(price) < 0)
				return err("余额不足，开通VIP需要" + price + "元，当前余额" + ServerState.money(u.balance) + "元");
			u.balance = u.balance.subtract(price);
			u.vip = true;
			u.vipUntil = System.currentTimeMillis() + s.data.get("vipDays").getAsLong() * 86400000L;
			return ok("VIP开通成功，有效期至" + ServerState.date(u.vipUntil, "yyyy-MM-dd"));
		}
		case "closeVip":
			if (!u.isVip())
				return err("您还未开通VIP");
			u.vip = false;
			u.vipUntil = 0;
			return ok("VIP已关闭");
		case "loadlottery": {
			if (!u.isVip())
				return err("抽奖需要VIP特权，请先开通VIP");
			JsonArray l = s.urls(s.data.get("lottery")).getAsJsonArray();
			for (JsonElement e : l)
				e.getAsJsonObject().addProperty("lastpoin", String.valueOf(u.gold));
			return with(ok("获取成功"), "data", l);
		}
		case "giftTop":
			return giftTop(p);
		case "searchImUsers":
			return search(u, p);
		case "getImInfo":
			return with(ok("获取成功"), "data", lookup(p(p, "friend_name"), null));
		case "gethuanxinid": {
			JsonArray l = lookup(p(p, "friend_name"), u);
			return l.size() == 0 ? err("该号码还不是本软件用户") : with(ok("获取成功"), "data", l);
		}
		case "personalinfoedit": {
			String avatar = p(p, "uploadimg").trim().isEmpty() ? u.avatar : s.storeImage(p(p, "uploadimg"))[0];
			u.avatar = avatar;
			u.sex = p(p, "sex");
			u.age = p(p, "age");
			u.birthday = p(p, "birthday");
			u.address = p(p, "address");
			u.sign = p(p, "signature");
			u.constellation = p(p, "constellation");
			if (!p(p, "name").trim().isEmpty())
				u.name = p(p, "name").trim();
			return with(ok("修改成功"), "data", obj("head_ico", s.url(u.avatar)));
		}
		case "LoadQzoneList":
			return qzoneList(u, p);
		case "LoadQzoneData": {
			Status st = visible(p(p, "zone_id"), u);
			if (st == null)
				return err("该说说不存在或无权查看");
			st.reads++;
			return with(ok("获取成功"), "data", status(st, u, true));
		}
		case "qzoneissued":
			return issue(u, p);
		case "qzoneimgsave": {
			Status st = null;
			for (Status x : s.statuses)
				if (x.tag.equals(p(p, "tag")))
					st = x;
			if (st == null || st.user != u)
				return err("说说不存在");
			List<String[]> add = new ArrayList<String[]>();
			for (String img : p(p, "uploadimg").split(","))
				if (!img.trim().isEmpty())
					add.add(s.storeImage(img));
			if (add.isEmpty())
				return err("没有收到图片");
			st.files.addAll(add);
			st.awaitingPhotos = false;
			return ok("图片上传成功");
		}
		case "praiseclick": {
			Status st = visible(p(p, "zoneid"), u);
			if (st == null)
				return err("该说说不存在或无权查看");
			boolean liked = st.likes.add(u) || !st.likes.remove(u);
			return with(ok(liked ? "点赞成功" : "已取消点赞"), "data",
					obj("praise_status", liked ? "1" : "0", "praise_num", String.valueOf(st.likes.size())));
		}
		case "commentissued": {
			Status st = visible(p(p, "zoneid"), u);
			if (st == null)
				return err("该说说不存在或无权查看");
			if (p(p, "commentmsg").trim().isEmpty())
				return err("请说点什么吧");
			Comment c = new Comment();
			c.id = s.nextComment++;
			c.user = u;
			c.targetId = p(p, "target_user_id").isEmpty() ? "0" : p(p, "target_user_id");
			c.targetName = p(p, "target_nickname");
			c.msg = p(p, "commentmsg");
			c.created = ServerState.now();
			st.comments.add(c);
			return ok("评论成功");
		}
		case "informagainst":
			if (p(p, "cause").trim().isEmpty())
				return err("请选择举报原因");
			if ("1".equals(p(p, "type")) ? s.byImid(p(p, "against_userid")) == null : s.status(p(p, "zoneid")) == null)
				return err("举报对象不存在");
			s.record("report", "username", phone, "type", p(p, "type"), "zoneid", p(p, "zoneid"),
					"against_userid", p(p, "against_userid"), "cause", p(p, "cause"));
			return ok("举报成功，我们会尽快处理");
		case "feedback":
			if (p(p, "content").trim().isEmpty())
				return err("请输入反馈信息");
			s.record("feedback", "username", phone, "content", p(p, "content"));
			return ok("感谢您的反馈");
		}
		return null;
	}

	private JsonObject payment(User u, Map<String, String> p) {
		String[] card = s.cards.get(p(p, "cardname"));
		JsonObject r;
		if (u == null)
			r = err("充值账号不存在");
		else if (card == null || !card[0].equals(p(p, "cardpass")))
			r = err("卡号或密码错误");
		else if (!card[2].isEmpty())
			r = err("该充值卡已被使用");
		else {
			u.balance = u.balance.add(new BigDecimal(card[1]));
			card[2] = u.phone;
			r = ok("充值成功，充值" + card[1] + "元，当前余额" + ServerState.money(u.balance) + "元");
			r.addProperty("extcode", "1");
			return r;
		}
		r.addProperty("extcode", "0");
		return r;
	}

	private JsonObject moneyPay(User u, Map<String, String> p) {
		if (!agentOk(p, "agentname", "agentpass"))
			return err("代理商账号或密码错误");
		if (u == null)
			return err("充值号码不存在");
		BigDecimal m;
		try {
			m = new BigDecimal(p(p, "money").trim());
		} catch (NumberFormatException e) {
			m = BigDecimal.ZERO;
		}
		if (m.signum() <= 0 || m.scale() > 2)
			return err("请输入正确的充值金额");
		if (s.agentBalance.compareTo(m) < 0)
			return err("代理商余额不足，当前余额" + ServerState.money(s.agentBalance) + "元");
		s.agentBalance = s.agentBalance.subtract(m);
		u.balance = u.balance.add(m);
		s.record("moneyPay", "agent", p(p, "agentname"), "username", u.phone, "money", ServerState.money(m));
		return ok("成功为" + u.phone + "充值" + ServerState.money(m) + "元，代理商余额" + ServerState.money(s.agentBalance) + "元");
	}

	private boolean agentOk(Map<String, String> p, String name, String pass) {
		return p(p, name).equals(s.agent.get("username").getAsString())
				&& p(p, pass).equals(s.agent.get("password").getAsString());
	}

	private JsonObject agentInfo() {
		JsonObject a = s.urls(s.agent).getAsJsonObject();
		a.remove("username");
		a.remove("password");
		a.addProperty("balance", ServerState.money(s.agentBalance));
		return a;
	}

	/** The login data (LoginStep1Code0.data) of a user, from the user and the settings. */
	private JsonObject login(User u) {
		JsonObject d = obj("balance", ServerState.money(u.balance), "point", String.valueOf(u.gold),
				"vip1", u.isVip() ? "1" : "0", "expdate", u.isVip() ? ServerState.date(u.vipUntil, "yyyy-MM-dd") : "");
		for (Map.Entry<String, JsonElement> e : s.data.getAsJsonObject("account").entrySet())
			d.add(e.getKey(), e.getValue().deepCopy());
		d.add("clientapp", new JsonArray());
		for (String k : new String[] { "banner", "mainpic", "dial_banner" })
			d.add(k, s.urls(s.data.get(k)));
		JsonObject im = person(u);
		im.addProperty("hx_pass", u.hxPass);
		d.add("iminfo", im);
		JsonObject app = s.urls(s.data.get("app")).getAsJsonObject();
		app.addProperty("callback_tones", s.url(s.data.get("tone").getAsString()));
		d.add("app", app);
		return d;
	}

	/** A user as the IM lookups, the search and the ranking show it; hx_id comes first (see gethuanxinid). */
	private JsonObject person(User u) {
		return obj("hx_id", u.hxId, "imid", u.imid, "name", u.name, "head_ico", s.url(u.avatar), "sex", u.sex,
				"age", u.age, "birthday", u.birthday, "constellation", u.constellation, "address", u.address,
				"sign", u.sign, "acctname", u.phone);
	}

	/** Users named in a comma-separated list of phone numbers or IM ids; with {@code asker}, they become friends. */
	private JsonArray lookup(String names, User asker) {
		JsonArray a = new JsonArray();
		for (String n : names.split(","))
			for (User x : s.users.values())
				if (!n.trim().isEmpty() && (x.phone.equals(n.trim()) || x.hxId.equals(n.trim()) || x.imid.equals(n.trim()))) {
					a.add(person(x));
					if (asker != null && asker != x) {
						asker.friends.add(x.phone);
						x.friends.add(asker.phone);
					}
				}
		return a;
	}

	private JsonObject giftTop(Map<String, String> p) {
		List<User> l = new ArrayList<User>(s.users.values());
		Collections.sort(l, new Comparator<User>() {
			public int compare(User a, User b) {
				return b.gifts - a.gifts;
			}
		});
		JsonArray a = new JsonArray();
		for (User x : l.subList(0, Math.min(l.size(), num(p(p, "limit"), 20)))) {
			JsonObject o = person(x);
			o.addProperty("num", String.valueOf(x.gifts));
			o.addProperty("username", x.phone);
			a.add(o);
		}
		return with(ok("获取成功"), "data", a);
	}

	/** With a "lng,lat" location (附近好友): users last seen within 10 km of it, nearest first; it becomes the asker's last location. */
	private JsonObject search(User u, Map<String, String> p) {
		String name = p(p, "name").trim(), sex = p(p, "sex"), band = p(p, "age");
		int size = Math.max(1, num(p(p, "pagesize"), 20)), skip = (Math.max(1, num(p(p, "page"), 1)) - 1) * size;
		final double[] here = StubServer.lngLat(p(p, "location"));
		if (here != null)
			u.location = here;
		List<User> found = new ArrayList<User>();
		for (User x : s.users.values()) {
			int age = num(x.age, -1);
			int b = age < 0 ? 0 : age < 18 ? 1 : age <= 22 ? 2 : age <= 26 ? 3 : age <= 35 ? 4 : 5;
			if (x == u || !(name.isEmpty() || x.name.contains(name) || x.phone.contains(name))
					|| !(sex.isEmpty() || sex.equals(x.sex)) || !(band.isEmpty() || band.equals("0") || band.equals(String.valueOf(b)))
					|| here != null && (x.location == null || StubServer.distance(here, x.location) > 10000))
				continue;
			found.add(x);
		}
		if (here != null)
			Collections.sort(found, new Comparator<User>() {
				public int compare(User a, User b) {
					return Long.compare(StubServer.distance(here, a.location), StubServer.distance(here, b.location));
				}
			});
		JsonArray a = new JsonArray();
		for (User x : found.subList(Math.min(skip, found.size()), Math.min(skip + size, found.size())))
			a.add(person(x));
		return with(ok(a.size() == 0 ? "没有搜索到好友信息!" : "获取成功"), "data", a);
	}

	private JsonObject issue(User u, Map<String, String> p) {
		String loc = des3(p(p, "location")), lag = des3(p(p, "lag")), lng = des3(p(p, "lng"));
		String power = p(p, "powercode").isEmpty() ? "0" : p(p, "powercode");
		if (loc == null || lag == null || lng == null)
			return err("位置信息无法解析");
		if (!power.matches("[012]"))
			return err("请选择谁可以看");
		if (p(p, "content").trim().isEmpty() && num(p(p, "imgnum"), 0) <= 0)
			return err("发表内容（图片）不能为空，请输入");
		Status st = new Status();
		st.id = s.nextStatus++;
		st.tag = "z" + st.id + "x" + Integer.toHexString(s.random.nextInt());
		st.user = u;
		st.msg = p(p, "content");
		st.location = loc;
		st.lag = lag;
		st.lng = lng;
		st.power = power;
		st.created = ServerState.now();
		st.awaitingPhotos = num(p(p, "imgnum"), 0) > 0;
		s.statuses.add(st);
		return with(ok("发表成功"), "data", obj("tag", st.tag));
	}

	private JsonObject qzoneList(User u, Map<String, String> p) {
		int min = num(p(p, "minid"), 0), max = num(p(p, "maxid"), 0), size = Math.max(1, num(p(p, "pagesize"), 10));
		boolean older = "1".equals(p(p, "direction"));
		String hx = p(p, "hxid");
		JsonArray a = new JsonArray();
		for (int i = s.statuses.size() - 1; i >= 0 && a.size() < size; i--) {
			Status st = s.statuses.get(i);
			if (canSee(st, u) && (hx.isEmpty() || hx.equals(st.user.hxId)) && (older ? st.id < min : st.id > max))
				a.add(status(st, u, false));
		}
		return with(ok("获取成功"), "data", a);
	}

	private Status visible(String id, User u) {
		Status st = s.status(id);
		return st != null && canSee(st, u) ? st : null;
	}

	/** powercode "0" everyone, "1" the author's friends, "2" only the author; none before its photos are saved. */
	private static boolean canSee(Status st, User u) {
		return !st.awaitingPhotos && (st.user == u || "0".equals(st.power) || "1".equals(st.power) && st.user.friends.contains(u.phone));
	}

	private JsonObject status(Status st, User viewer, boolean details) {
		String id = String.valueOf(st.id);
		JsonObject o = obj("id", id, "user_id", st.user.imid, "nickname", st.user.name, "avatar", s.url(st.user.avatar),
				"created", String.valueOf(st.created), details ? "file_num" : "files_num", String.valueOf(st.files.size()),
				"location", st.location, "lng", st.lng, "lag", st.lag, "share_num", "0", "read_num", String.valueOf(st.reads),
				"comment_num", String.valueOf(st.comments.size()), "praise_num", String.valueOf(st.likes.size()),
				"msg", st.msg, "praise_status", st.likes.contains(viewer) ? "1" : "0");
		JsonArray files = new JsonArray();
		for (int i = 0; i < st.files.size(); i++)
			files.add(obj("id", id + "_" + i, "zone_id", id, "created", String.valueOf(st.created),
					"img_phone", s.url(st.files.get(i)[0]), "thumbnails_phone", s.url(st.files.get(i)[1])));
		o.add("files", files);
		if (details) {
			JsonArray praise = new JsonArray(), comments = new JsonArray();
			for (User x : st.likes)
				praise.add(obj("id", id + "_" + x.imid, "praise_user_id", x.imid, "praise_nickname", x.name));
			for (Comment c : st.comments)
				comments.add(obj("id", String.valueOf(c.id), "comment_user_id", c.user.imid, "comment_nickname", c.user.name,
						"head_ico", s.url(c.user.avatar), "comment_target_user_id", c.targetId,
						"comment_target_nickname", c.targetName, "msg", c.msg, "created", String.valueOf(c.created)));
			o.add("praise", praise);
			o.add("comment", comments);
		}
		return o;
	}

	/** Decodes a Des3 param as the app's utils.Des3 encodes it; "" stays "", undecodable gives null. */
	static String des3(String text) {
		if (text.trim().isEmpty())
			return "";
		try {
			Cipher c = Cipher.getInstance("DESede/CBC/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DESede").generateSecret(
					new DESedeKeySpec(Des3.SECRET_KEY.getBytes("UTF-8"))), new IvParameterSpec("01234567".getBytes("UTF-8")));
			return new String(c.doFinal(Base64.getDecoder().decode(text.replaceAll("\\s", ""))), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	// ---- small helpers ----

	static String p(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null ? "" : v;
	}

	static int num(String v, int dflt) {
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	static JsonObject obj(String... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < kv.length; i += 2)
			o.addProperty(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		return o;
	}

	static JsonObject res(int code, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("errcode", code);
		o.addProperty("errmsg", msg);
		return o;
	}

	static JsonObject ok(String msg) {
		return res(0, msg);
	}

	static JsonObject err(String msg) {
		return res(1, msg);
	}

	static JsonObject with(JsonObject o, String k, JsonElement v) {
		o.add(k, v);
		return o;
	}
}
