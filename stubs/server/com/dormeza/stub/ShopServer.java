/*
 * Stand-in for the shop's API server (the app's "baseurl" setting): plain HTTP on 127.0.0.1:8380.
 * In-memory state seeded from stubs/shop-data.json; sessions by cookie; multipart uploads are kept
 * in memory and served back under /statics/; any other non-API path answers a small HTML page.
 */
package com.dormeza.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ShopServer {
	public static final int PORT = 8380;
	public static final String BASE = "http://127.0.0.1:" + PORT;
	static final String NOT_LOGGED_IN = "您没有登录或登录已过期！";

	private static HttpServer server;
	/** members, regions, orgs, favorites, orders, comments, products, messages, audits, families, leaders, carts, donations */
	static JsonObject db;
	static final Map<String, Integer> sessions = new HashMap<>();
	static final Map<String, byte[]> files = new HashMap<>();
	static int nextId = 1000;

	/** One request: its parameters (query, form or multipart fields), uploaded files, the logged-in member. */
	static class Req {
		final Map<String, String> p = new HashMap<>();
		final List<Object[]> files = new ArrayList<>(); // {field name, file name, bytes}
		JsonObject member;
		String sid;

		String get(String key) {
			String v = p.get(key);
			return v == null ? "" : v;
		}
	}

	interface Handler {
		Object handle(Req r) throws Exception;
	}

	static final Map<String, Handler> API = new HashMap<>();

	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		reset();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", ShopServer::serve);
		server.start();
	}

	/** Back to the seed data: no sessions, no uploads. */
	public static synchronized void reset() throws Exception {
		String seed = new String(Files.readAllBytes(new File("stubs/shop-data.json").toPath()), StandardCharsets.UTF_8);
		db = JsonParser.parseString(seed.replace("@/statics/", BASE + "/statics/")).getAsJsonObject(); // "@": this server
		for (String table : new String[] { "audits", "families", "leaders", "carts", "donations" }) {
			db.add(table, new JsonArray());
		}
		sessions.clear();
		files.clear();
		nextId = 1000;
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	// ---- the API -------------------------------------------------------------------------------

	static {
		API.put("/api/mobile/member!login.do", r -> {
			JsonObject m = find("members", "username", r.get("username"));
			if (m == null || !m.get("password").getAsString().equals(r.get("password"))) {
				return fail("用户名或密码错误");
			}
			sessions.put(r.sid = UUID.randomUUID().toString(), m.get("member_id").getAsInt());
			return ok(pick(m, "member_id", "username", "name", "face"));
		});
		API.put("/api/mobile/member!info.do", auth(r -> ok(without(r.member, "password"))));
		API.put("/api/mobile/member!save.do", auth(r -> {
			merge(r, r.member, "member.");
			if (!r.files.isEmpty()) {
				r.member.addProperty("face", store(r, 0, "/face"));
			}
			return done("保存成功");
		}));
		API.put("/api/mobile/member!getMemberInfo.do", r -> anchor(r));
		API.put("/api/mobile/member!updateMemberInfo.do", r -> {
			JsonObject m = find("members", "member_id", r.get("memberid"));
			if (m != null) {
				m.addProperty("conncount", r.get("conncount"));
			}
			return anchor(r);
		});
		API.put("/api/base/region!getChildren.do", r -> ok(all("regions", "p_region_id", r.get("regionid"))));
		API.put("/api/pr/org!getNodes.do", r -> all("orgs", "pid", r.get("orgid")));
		API.put("/api/shop/cart!addProductSh.do", auth(r -> {
			if (find("products", "product_id", r.get("productid")) == null) {
				return fail("该商品已下架");
			}
			JsonObject item = record(r, "carts", "cart_id", "");
			for (String k : new String[] { "productid", "num", "price", "weight" }) {
				item.addProperty(k, r.get(k));
			}
			return done("添加成功");
		}));
		API.put("/api/pb/pbSubjectCollect!pageList.do", auth(r -> ok(page(mine(r, "favorites"), r, 10))));
		API.put("/api/pb/pbSubjectCollect!delete.do", auth(r -> {
			for (JsonElement f : mine(r, "favorites")) {
				if (f.getAsJsonObject().get("subject_id").getAsString().equals(r.get("subject_id"))) {
					db.getAsJsonArray("favorites").remove(f);
					return done("移除收藏成功");
				}
			}
			return fail("该收藏不存在");
		}));
		API.put("/api/pb/pbDonationRecord!add.do", auth(r -> {
			JsonObject d = record(r, "donations", "record_id", "");
			merge(r, d, "");
			JsonObject o = record(r, "orders", "order_id", "");
			o.addProperty("sn", "PB" + o.get("order_id").getAsString());
			o.addProperty("need_pay_money", Double.parseDouble(r.get("coll_money")));
			o.addProperty("order_amount", Double.parseDouble(r.get("coll_money")));
			o.addProperty("payment_id", r.get("payment_id"));
			o.addProperty("payment_type", r.get("pay_type"));
			o.addProperty("status", 0);
			o.add("goodsList", new JsonArray());
			d.addProperty("order_id", o.get("order_id").getAsInt());
			return ok(o);
		}));
		form("pb/pbAuditMember!", "view", "add", "edit", "audits", "pbAuditMember.", "audit_mid");
		form("pr/family!", "view", "saveadd", "saveedit", "families", "family.", "family_id");
		form("pr/leader!", "view", "saveadd", "saveedit", "leaders", "leader.", "leader_id");
		API.put("/api/base/upload-image!imageHandle.do", r -> {
			JsonArray paths = new JsonArray();
			for (int i = 0; i < r.files.size(); i++) {
				paths.add(store(r, i, r.get("subFolder")));
			}
			return paths.size() == 0 ? fail("没有上传的图片") : result(1, "上传成功", "path", paths);
		});
		API.put("/api/base/upload-image.do", r -> r.files.isEmpty() ? fail("没有上传的图片")
				: result(1, "上传成功", "img", store(r, 0, r.get("subFolder"))));
		API.put("/api/b2b2c/storeCommentApi!add.do", auth(r -> {
			if (r.get("goods_id").isEmpty() || r.get("content").isEmpty()) {
				return fail("评论内容不能为空");
			}
			JsonObject c = record(r, "comments", "comment_id", "");
			merge(r, c, "");
			c.addProperty("grade", Integer.parseInt(r.get("grade")));
			c.addProperty("uname", r.member.get("username").getAsString());
			c.add("face", r.member.get("face"));
			c.addProperty("dateline", System.currentTimeMillis() / 1000);
			return done("评论成功");
		}));
		API.put("/api/shop/comment!list.do", r -> {
			JsonArray list = all("comments", "goods_id", r.get("goods_id"));
			return ok(page(newestFirst(list, "dateline"), r, 10));
		});
		API.put("/api/shop/order!orderInfo.do", auth(r -> order(r, r.get("orderId"), null)));
		API.put("/api/mobile/order!detail.do", auth(r -> order(r, r.get("orderid"), "order")));
		API.put("/api/b2b2c/unionAppPay!appPay.do", auth(r -> appPay(r, false)));
		API.put("/api/b2b2c/unionAppUacPay!appPay.do", auth(r -> appPay(r, true)));
		API.put("/api/b2b2c/storePaymentApi!getPayInfo.do", auth(ShopServer::payInfo));
		API.put("/api/pr/message!list.do", r -> ok(page(newestFirst(db.getAsJsonArray("messages"), "send_time"), r, 10)));
		API.put("/api/pr/message!sendComment.do", auth(r -> {
			JsonObject c = JsonParser.parseString(r.get("comments")).getAsJsonObject();
			JsonObject m = find("messages", "message_id", c.has("message_id") ? c.get("message_id").getAsString() : "");
			if (m == null) {
				return fail("该动态不存在");
			}
			if (!c.has("content") || c.get("content").getAsString().trim().isEmpty()) {
				return fail("评论内容不能为空");
			}
			JsonObject sub = new JsonObject();
			sub.addProperty("message_id", nextId++);
			sub.add("content", c.get("content"));
			sub.add("send_id", r.member.get("member_id"));
			sub.add("send_name", r.member.get("username"));
			m.getAsJsonArray("subList").add(sub);
			return done("评论成功");
		}));
	}

	/** view/add/edit of one record per member (audit, family, leader): fields "prefix.x", photo part "file". */
	static void form(String base, String view, String add, String edit, String table, String prefix, String idKey) {
		API.put("/api/" + base + view + ".do", auth(r -> {
			JsonArray list = mine(r, table);
			return list.size() == 0 ? fail("暂无记录") : ok(list.get(list.size() - 1));
		}));
		Handler save = auth(r -> {
			JsonObject rec;
			if (r.p.containsKey(prefix + idKey)) {
				rec = find(table, idKey, r.get(prefix + idKey));
				if (rec == null || rec.get("member_id").getAsInt() != r.member.get("member_id").getAsInt()) {
					return fail("记录不存在");
				}
			} else if (mine(r, table).size() > 0) {
				return fail("已提交过，请勿重复提交");
			} else {
				rec = record(r, table, idKey, "0");
			}
			merge(r, rec, prefix);
			// the forms post "name" (the org's name) and "mobile" but read back "org_name" and "phone"
			if (rec.has("name")) {
				rec.add("org_name", rec.get("name"));
			}
			if (rec.has("mobile")) {
				rec.add("phone", rec.get("mobile"));
			}
			if (!r.files.isEmpty()) {
				rec.addProperty("image", store(r, 0, "/" + table));
			}
			return done("提交成功，请等待审核");
		});
		API.put("/api/" + base + add + ".do", save);
		API.put("/api/" + base + edit + ".do", save);
	}

	static JsonObject anchor(Req r) {
		JsonObject m = find("members", "member_id", r.get("memberid"));
		if (m == null) {
			return fail("该主播不存在");
		}
		JsonObject data = new JsonObject();
		data.add("member", without(m, "password"));
		return ok(data);
	}

	static JsonObject order(Req r, String id, String wrap) {
		JsonObject o = find("orders", "order_id", id);
		if (o == null || o.get("member_id").getAsInt() != r.member.get("member_id").getAsInt()) {
			return fail("订单不存在");
		}
		if (wrap == null) {
			return ok(o);
		}
		JsonObject data = new JsonObject();
		data.add(wrap, o);
		return ok(data);
	}

	static Object appPay(Req r, boolean uac) {
		JsonObject found = order(r, r.get("orderid"), null);
		if (found.get("result").getAsInt() != 1) {
			return found;
		}
		String sn = found.getAsJsonObject("data").get("sn").getAsString();
		JsonObject req = new JsonObject();
		if (uac) {
			req.addProperty("tn", "TN" + sn + System.currentTimeMillis());
		} else {
			req.addProperty("qrCode", BASE + "/qr/" + sn);
		}
		return result(1, "", "data", obj("appPayRequest", req.toString()));
	}

	/** The pay data PaymentActivity fetches: 1121 quick pay, 1000 WeChat, 1001 Alipay. */
	static Object payInfo(Req r) throws Exception {
		JsonObject found = order(r, r.get("orderid"), null);
		if (found.get("result").getAsInt() != 1) {
			return found;
		}
		JsonObject o = found.getAsJsonObject("data");
		String sn = o.get("sn").getAsString();
		String fee = String.format("%.2f", o.get("need_pay_money").getAsDouble());
		String subject = "订单" + sn;
		StringBuilder body = new StringBuilder();
		for (JsonElement g : o.getAsJsonArray("goodsList")) {
			body.append(body.length() > 0 ? "," : "").append(g.getAsJsonObject().get("name").getAsString());
		}
		String info;
		JsonObject pay = new JsonObject();
		switch (r.get("paymentid")) {
		case "1121":
			String transNo = "SX" + sn + (nextId++);
			QuickPayServer.addTransaction(transNo, subject, body.length() > 0 ? body.toString() : subject, fee);
			pay.addProperty("out_trade_no", sn);
			pay.addProperty("transaction_id", transNo);
			pay.addProperty("retcode", "0000");
			info = pay.toString();
			break;
		case "1000":
			pay.addProperty("appId", "wx-local-app");
			pay.addProperty("mchId", "1900000109");
			pay.addProperty("prepayId", "wx" + sn + (nextId++));
			pay.addProperty("nonceStr", UUID.randomUUID().toString().replace("-", ""));
			pay.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
			pay.addProperty("packageValue", "Sign=WXPay");
			pay.addProperty("sign", Integer.toHexString(pay.toString().hashCode()).toUpperCase());
			info = pay.toString();
			break;
		case "1001":
			info = "partner=\"2088000000000000\"&seller_id=\"shop@local\"&out_trade_no=\"" + sn + "\"&subject=\"" + subject
					+ "\"&body=\"" + (body.length() > 0 ? body : subject) + "\"&total_fee=\"" + fee + "\"&notify_url=\""
					+ BASE + "/api/notify\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\""
					+ "&it_b_pay=\"30m\"&sign=\"local\"&sign_type=\"RSA\"";
			break;
		default:
			return fail("不支持该支付方式");
		}
		o.addProperty("payment_id", r.get("paymentid"));
		return result(1, "", "payInfo", info);
	}

	// ---- helpers -------------------------------------------------------------------------------

	static Handler auth(Handler h) {
		return r -> r.member == null ? fail(NOT_LOGGED_IN) : h.handle(r);
	}

	static JsonObject obj(String key, Object value) {
		JsonObject o = new JsonObject();
		if (value instanceof JsonElement) {
			o.add(key, (JsonElement) value);
		} else {
			o.addProperty(key, String.valueOf(value));
		}
		return o;
	}

	static JsonObject result(int result, String message, String key, Object value) {
		JsonObject o = obj(key, value);
		o.addProperty("result", result);
		o.addProperty("message", message);
		return o;
	}

	static JsonObject ok(JsonElement data) {
		return result(1, "", "data", data);
	}

	static JsonObject done(String message) {
		return result(1, message, "data", new JsonObject());
	}

	static JsonObject fail(String message) {
		JsonObject o = new JsonObject();
		o.addProperty("result", 0);
		o.addProperty("message", message);
		return o;
	}

	static JsonObject find(String table, String key, String value) {
		JsonArray list = all(table, key, value);
		return list.size() == 0 ? null : list.get(0).getAsJsonObject();
	}

	static JsonArray all(String table, String key, String value) {
		JsonArray out = new JsonArray();
		for (JsonElement e : db.getAsJsonArray(table)) {
			JsonElement v = e.getAsJsonObject().get(key);
			if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) {
				out.add(e);
			}
		}
		return out;
	}

	static JsonArray mine(Req r, String table) {
		return all(table, "member_id", r.member.get("member_id").getAsString());
	}

	/** A new row of the member's in table, with a fresh id under idKey (and a status when given). */
	static JsonObject record(Req r, String table, String idKey, String status) {
		JsonObject o = new JsonObject();
		o.addProperty(idKey, nextId++);
		o.add("member_id", r.member.get("member_id"));
		if (!status.isEmpty()) {
			o.addProperty("status", status);
		}
		db.getAsJsonArray(table).add(o);
		return o;
	}

	/** Copies the request's fields named prefix + x into o as x (the owner stays as it is). */
	static void merge(Req r, JsonObject o, String prefix) {
		for (Map.Entry<String, String> e : r.p.entrySet()) {
			String k = e.getKey();
			if (k.startsWith(prefix) && !k.endsWith("member_id")) {
				o.addProperty(k.substring(prefix.length()), e.getValue());
			}
		}
	}

	static JsonObject pick(JsonObject o, String... keys) {
		JsonObject out = new JsonObject();
		for (String k : keys) {
			out.add(k, o.get(k));
		}
		return out;
	}

	static JsonObject without(JsonObject o, String key) {
		JsonObject out = o.deepCopy();
		out.remove(key);
		return out;
	}

	static JsonArray page(JsonArray list, Req r, int size) {
		int page = r.get("page").isEmpty() ? 1 : Integer.parseInt(r.get("page"));
		JsonArray out = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) {
			out.add(list.get(i));
		}
		return out;
	}

	static JsonArray newestFirst(JsonArray list, String key) {
		List<JsonElement> items = new ArrayList<>();
		list.forEach(items::add);
		items.sort((a, b) -> Long.compare(b.getAsJsonObject().get(key).getAsLong(), a.getAsJsonObject().get(key).getAsLong()));
		JsonArray out = new JsonArray();
		items.forEach(out::add);
		return out;
	}

	/** Keeps uploaded file i under /statics/attachment/<folder>/ and returns its URL. */
	static String store(Req r, int i, String folder) {
		String name = (String) r.files.get(i)[1];
		String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')).toLowerCase() : ".jpg";
		String path = ("/statics/attachment/" + folder.replaceAll("[^\\w/-]", "") + "/").replaceAll("/+", "/") + (nextId++) + ext;
		files.put(path, (byte[]) r.files.get(i)[2]);
		return BASE + path;
	}

	// ---- HTTP ----------------------------------------------------------------------------------

	static void serve(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] out;
			String type = "application/json; charset=UTF-8";
			Handler h = API.get(path);
			if (path.startsWith("/statics/")) {
				synchronized (ShopServer.class) {
					out = files.containsKey(path) ? files.get(path) : picture(path);
				}
				type = path.endsWith(".png") ? "image/png" : "image/jpeg";
			} else if (h != null) {
				Req r = parse(ex);
				String sid = r.sid;
				synchronized (ShopServer.class) {
					Integer id = sessions.get(r.sid);
					r.member = id == null ? null : find("members", "member_id", id.toString());
					out = String.valueOf(h.handle(r)).getBytes(StandardCharsets.UTF_8);
				}
				if (r.sid != null && !r.sid.equals(sid)) {
					ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + r.sid + "; Path=/");
				}
			} else {
				type = "text/html; charset=UTF-8";
				out = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>商城</title></head><body><h1>商城</h1><p>"
						+ path.replaceAll("[<>&\"]", "") + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
			}
			ex.getResponseHeaders().add("Content-Type", type);
			ex.sendResponseHeaders(200, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	static Req parse(HttpExchange ex) throws Exception {
		Req r = new Req();
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		Matcher m = Pattern.compile("JSESSIONID=([\\w-]+)").matcher(cookie == null ? "" : cookie);
		r.sid = m.find() ? m.group(1) : null;
		decode(r, ex.getRequestURI().getRawQuery());
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			bytes.write(buf, 0, n);
		}
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (ct != null && ct.startsWith("multipart/form-data")) {
			String body = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
			String boundary = "--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "");
			for (String part : body.split(Pattern.quote(boundary))) {
				int split = part.indexOf("\r\n\r\n");
				if (split < 0) {
					continue;
				}
				String head = part.substring(0, split);
				String value = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
				Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(head);
				Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
				if (!name.find()) {
					continue;
				}
				byte[] raw = value.getBytes(StandardCharsets.ISO_8859_1);
				if (file.find()) {
					r.files.add(new Object[] { name.group(1), file.group(1), raw });
				} else {
					r.p.put(name.group(1), new String(raw, StandardCharsets.UTF_8));
				}
			}
		} else {
			decode(r, bytes.toString("UTF-8"));
		}
		return r;
	}

	static void decode(Req r, String form) throws Exception {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			r.p.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	/** A small solid picture for a seeded image path (its colour from the path). */
	static byte[] picture(String path) throws Exception {
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(new Color(Color.HSBtoRGB((path.hashCode() & 255) / 255f, 0.5f, 0.85f)));
		g.fillRect(0, 0, 96, 96);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, path.endsWith(".png") ? "png" : "jpg", out);
		return out.toByteArray();
	}
}
