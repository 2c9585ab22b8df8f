/*
 * Stand-in for the app's backend (the content server, not to be had): a small HTTP server on
 * 127.0.0.1:18086 (the url_* strings). It reads the multipart/form-data bodies HttpConnect posts,
 * keeps members in memory (by dvid, and by the change_enc id the init answer hands out, which the
 * app sends back as device_enc) and computes every answer from that state and the content folder
 * (stubs/server/content, or -Dcontent.root=...). Answers to requests carrying device_enc are
 * AES/CBC/PKCS5Padding with the member's enc_key/enc_iv, then Base64. Card images under /gacha/ are
 * served encrypted (raw bytes) with the key of the member named by ?m=<change_enc>.
 * Start: ContentServer.start() (tests, start command) or its main.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ContentServer {

	public static final int PORT = 18086;
	static final String BASE = "http://127.0.0.1:" + PORT;
	static final int PAGE_SIZE = 30;

	private static HttpServer mServer;
	private static File root;
	private static final SecureRandom mRandom = new SecureRandom();
	private static final Map<String, Member> mMembers = new HashMap<>(); // dvid -> member

	/** One member (one app install: its device UUID). */
	static class Member {
		String strDvid, strEnc, strKey, strIv, strPushId = "", strRead = "0";
		String strAgreeDate = "", strChildDate = "";
		boolean isAgree, isChild, isPaid;
		int nPoint;
		final Map<String, Integer> mCards = new LinkedHashMap<>();		// card image name -> count
		final List<JSONObject> arrGachaLog = new ArrayList<>(), arrPointLog = new ArrayList<>();
		final List<Map<String, byte[]>> arrCs = new ArrayList<>();		// inquiries with their parts

		Member(String dvid) {
			strDvid = dvid;
			strEnc = random(24);
			strKey = random(16);
			strIv = random(16);
		}
	}

	/** An answer the app gets as an HTTP error (HttpConnect turns it into its -1300 code). */
	static class Fail extends Exception {
		final int nCode;
		Fail(int code, String msg) { super(msg); nCode = code; }
	}

	public static synchronized void start() {
		if (mServer != null) return;
		root = new File(System.getProperty("content.root", "stubs/server/content"));
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			server.createContext("/", ContentServer::handle);
			server.start();
			mServer = server;
		} catch (BindException e) {
			// already running (started from another class loader, or by hand)
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void main(String[] args) {
		start();
		System.out.println("content server on " + BASE + ", content " + root.getAbsolutePath());
	}

	private static synchronized void handle(HttpExchange ex) {
		int nStatus = 200;
		String strType = "application/json; charset=utf-8";
		byte[] out;
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> query = query(ex.getRequestURI().getRawQuery());
			if (path.startsWith("/api/")) {
				Map<String, byte[]> parts = multipart(ex);
				Map<String, String> f = new HashMap<>();
				for (Map.Entry<String, byte[]> e : parts.entrySet())
					f.put(e.getKey(), new String(e.getValue(), StandardCharsets.UTF_8));
				out = api(path.substring(5), f, parts);
			} else if (path.equals("/agreement/child")) {
				// stands for the web page that records a child's agreement (AgreementActivity.onChildClicked)
				Member m = mMembers.get(query.get("dvid"));
				if (m == null) throw new Fail(404, "unknown member");
				m.isChild = true;
				m.strChildDate = now();
				strType = "text/html; charset=utf-8";
				out = "<html><body>OK</body></html>".getBytes(StandardCharsets.UTF_8);
			} else {
				out = file(path, query);
				strType = URLConnection.guessContentTypeFromName(path);
				if (strType == null) strType = "application/octet-stream";
			}
		} catch (Fail e) {
			nStatus = e.nCode;
			out = ("{\"rcode\":\"" + e.nCode + "\",\"rmsg\":\"" + e.getMessage() + "\"}").getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			nStatus = 500;
			out = "{\"rcode\":\"500\",\"rmsg\":\"server error\"}".getBytes(StandardCharsets.UTF_8);
		}
		try {
			ex.getResponseHeaders().set("Content-Type", strType);
			ex.sendResponseHeaders(nStatus, out.length);
			ex.getResponseBody().write(out);
		} catch (Exception e) {
			// the client went away
		}
		ex.close();
	}

	// ---- API ------------------------------------------------------------------------------------

	private static byte[] api(String name, Map<String, String> f, Map<String, byte[]> parts) throws Exception {
		if (name.equals("member_leave")) {
			// data1 = device UUID : type (0 reset, 1 leave) : app code. Either way the member is forgotten.
			String[] data = str(f.get("data1")).split(":");
			Member m = data.length > 1 ? mMembers.remove(data[0]) : null;
			return ok().put("state", m != null ? "success" : "fail").put("type", data.length > 1 ? parseInt(data[1]) : 0)
					.toString().getBytes(StandardCharsets.UTF_8);
		}
		Member m = member(f);
		Object answer;
		switch (name) {
			case "secret_member": {
				JSONObject app = json(new File(root, "app.json"));
				answer = ok().put("change_enc", m.strEnc).put("enc_key", m.strKey).put("enc_iv", m.strIv)
						.put("banner", app.optString("banner", "").isEmpty() ? "" : BASE + "/shared/" + app.getString("banner"))
						.put("banner_link", app.optString("banner_link", ""))
						.put("charge", yn(m.isPaid))
						.put("gacha", yn(cards().length() > 0))
						.put("gacha_no", gachaNo(str(f.get("bid"))))
						.put("gacha_free", app.optString("gacha_free", "N"))
						.put("sms_payment", app.optString("sms_payment", "N"))
						.put("secretlove", app.optString("secretlove", ""))
						.put("gacha_point", m.nPoint).put("push_id", m.strPushId);
				break;
			}
			case "list_cid": {
				JSONArray arrImage = new JSONArray(), arrCid = new JSONArray();
				JSONArray chapters = chapters(str(f.get("bid")));
				for (int i = 0; i < chapters.length(); i++) {
					JSONObject c = chapters.getJSONObject(i);
					if (!c.optString("image").isEmpty()) arrImage.put(c.getString("image"));
					if (c.optString("bookmark").equals("Y")) arrCid.put(c.getString("cid"));
				}
				answer = ok().put("image", arrImage).put("cid", arrCid).put("book_read", m.strRead);
				break;
			}
			case "read_log":
				// "0" is the app start, not a chapter
				if (!str(f.get("read_book")).isEmpty() && !f.get("read_book").equals("0")) m.strRead = f.get("read_book");
				answer = ok().put("state", "success").put("agreement", yn(m.isAgree));
				break;
			case "push":
				m.strPushId = str(f.get("push_id"));
				answer = ok().put("state", "success");
				break;
			case "agreement":
				if (!m.isAgree) m.strAgreeDate = now();
				m.isAgree = true;
				answer = ok().put("state", "success").put("agreement", "Y").put("agreement_date", m.strAgreeDate);
				break;
			case "agreement_child":
				answer = ok().put("state", m.isChild ? "success" : "fail").put("agreement", yn(m.isChild))
						.put("agreement_date", m.strChildDate);
				break;
			case "episode":
				answer = episode(m, str(f.get("bid")), str(f.get("uid")));
				break;
			case "gacha_list": {
				JSONArray list = new JSONArray(), cards = cards();
				for (int i = 0; i < cards.length(); i++) {
					JSONObject c = cards.getJSONObject(i);
					String strImage = c.getString("image"), strSound = c.optString("sound", "");
					long nSize = new File(root, "gacha/" + strImage).length();
					Integer nCount = m.mCards.get(strImage);
					list.put(new JSONObject().put("title", c.getString("title")).put("text", c.optString("text"))
							.put("image", BASE + "/gacha/" + strImage + "?m=" + m.strEnc)
							.put("sound", strSound.isEmpty() ? "" : BASE + "/gacha/" + strSound)
							.put("use_count", nCount == null ? 0 : nCount)
							.put("image_size", (nSize / 16 + 1) * 16)		// encrypted size
							.put("link", c.optJSONArray("link") == null ? new JSONArray() : c.getJSONArray("link")));
				}
				answer = list;
				break;
			}
			case "gacha_log":
			case "gacha_point_log": {
				// newest first, page 1 = the first PAGE_SIZE lines
				List<JSONObject> log = name.equals("gacha_log") ? m.arrGachaLog : m.arrPointLog;
				int nPage = Math.max(1, parseInt(f.get("page")));
				JSONArray list = new JSONArray();
				for (int i = (nPage - 1) * PAGE_SIZE; i < nPage * PAGE_SIZE && i < log.size(); i++)
					list.put(log.get(log.size() - 1 - i));
				answer = list;
				break;
			}
			case "cs_write":
				if (str(f.get("txt")).isEmpty() || str(f.get("email")).isEmpty()) {
					answer = ok().put("state", "fail");
				} else {
					m.arrCs.add(parts);		// name, phone, email, txt, model and the "mms" image part
					answer = ok().put("state", "success");
				}
				break;
			case "payment":
			case "gacha_payment": {
				// HttpProtocol.setCoinChargeGoogle: a purchase needs its product, order and signature
				boolean isOk = !str(f.get("pcode")).isEmpty() && !str(f.get("orderid")).isEmpty()
						&& !str(f.get("signature")).isEmpty();
				JSONObject res = ok();
				if (isOk && name.equals("payment")) {
					m.isPaid = true;
				} else if (isOk) {
					res.put("card", pull(m));
				}
				answer = res.put("state", isOk ? "success" : "fail").put("charge", yn(m.isPaid)).put("gacha_point", m.nPoint);
				break;
			}
			default:
				throw new Fail(404, "unknown api " + name);
		}
		byte[] data = answer.toString().getBytes(StandardCharsets.UTF_8);
		return f.containsKey("device_enc") ? Base64.getEncoder().encode(encrypt(m, data)) : data;
	}

	/** The member a request names: device_enc (must be known), else dvid / device_id (made on first use). */
	private static Member member(Map<String, String> f) throws Fail {
		String strEnc = f.get("device_enc");
		if (strEnc != null) {
			for (Member m : mMembers.values())
				if (m.strEnc.equals(strEnc)) return m;
			throw new Fail(400, "unknown member");
		}
		String strDvid = f.containsKey("dvid") ? f.get("dvid") : f.get("device_id");
		if (str(strDvid).isEmpty()) throw new Fail(400, "no member id");
		Member m = mMembers.get(strDvid);
		if (m == null) {
			m = new Member(strDvid);
			mMembers.put(strDvid, m);
		}
		return m;
	}

	/** Chapter answer: paid chapters stay locked (charge "N", no episode) until the member paid. */
	private static JSONObject episode(Member m, String bid, String cid) throws Exception {
		JSONArray chapters = chapters(bid);
		for (int i = 0; i < chapters.length(); i++) {
			JSONObject c = chapters.getJSONObject(i);
			if (!c.getString("cid").equals(cid)) continue;
			boolean isLocked = c.optString("charge").equals("Y") && !m.isPaid;
			File file = new File(root, "book/" + bid + "/" + cid + ".json");
			return ok().put("state", "success").put("nid", bid).put("charge", yn(!isLocked))
					.put("episode", isLocked ? "" : new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
					.put("isendding", c.optString("isendding", "N")).put("isgachaepisode", c.optString("isgachaepisode", "N"));
		}
		return ok().put("state", "error");
	}

	/** One gacha pull: cards come in list order (pull n gives card n % count), each adds points. */
	private static String pull(Member m) throws Exception {
		JSONArray cards = cards();
		if (cards.length() == 0) return "";
		JSONObject c = cards.getJSONObject(m.arrGachaLog.size() % cards.length());
		String strImage = c.getString("image");
		m.mCards.put(strImage, m.mCards.containsKey(strImage) ? m.mCards.get(strImage) + 1 : 1);
		int nPoint = json(new File(root, "app.json")).optInt("pull_point", 0);
		m.nPoint += nPoint;
		m.arrGachaLog.add(new JSONObject().put("title", c.getString("title")).put("point", "" + nPoint).put("date", now()));
		m.arrPointLog.add(new JSONObject().put("title", "가챠 뽑기 적립").put("point", "+" + nPoint).put("date", now()));
		return c.getString("title");
	}

	private static String gachaNo(String bid) throws Exception {
		JSONArray chapters = chapters(bid);
		int nNo = 99999;
		for (int i = 0; i < chapters.length(); i++) {
			JSONObject c = chapters.getJSONObject(i);
			if (c.optString("isgachaepisode").equals("Y")) nNo = Math.min(nNo, parseInt(c.getString("cid")));
		}
		return "" + nNo;
	}

	// ---- files ----------------------------------------------------------------------------------

	/** GET /down/<bid>/<name>, /shared/<name>, /gacha/<name>[?m=<change_enc>] (images encrypted). */
	private static byte[] file(String path, Map<String, String> query) throws Exception {
		File file = new File(root, path.substring(1));
		boolean isServed = path.startsWith("/down/") || path.startsWith("/shared/") || path.startsWith("/gacha/");
		if (!isServed || path.contains("..") || !file.isFile()) throw new Fail(404, "not found");
		byte[] data = Files.readAllBytes(file.toPath());
		if (path.startsWith("/gacha/") && path.matches(".*\\.(png|jpg)")) {
			for (Member m : mMembers.values())
				if (m.strEnc.equals(query.get("m"))) return encrypt(m, data);
			throw new Fail(404, "unknown member");
		}
		return data;
	}

	private static JSONArray chapters(String bid) throws Exception {
		File file = new File(root, "book/" + bid + "/chapters.json");
		if (bid.isEmpty() || bid.contains("..") || !file.isFile()) throw new Fail(400, "unknown book " + bid);
		return new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	private static JSONArray cards() throws Exception {
		File file = new File(root, "gacha/cards.json");
		return file.isFile() ? new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : new JSONArray();
	}

	private static JSONObject json(File file) throws Exception {
		return file.isFile() ? new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : new JSONObject();
	}

	// ---- multipart, helpers ---------------------------------------------------------------------

	/** Parts of HttpConnect's body: "--boundary" CRLF headers CRLF CRLF value CRLF ... "--boundary--". */
	private static Map<String, byte[]> multipart(HttpExchange ex) throws Exception {
		Map<String, byte[]> parts = new HashMap<>();
		String strType = str(ex.getRequestHeaders().getFirst("Content-Type"));
		int nAt = strType.indexOf("boundary=");
		byte[] body = ex.getRequestBody().readAllBytes();
		if (nAt < 0) return parts;
		// ISO-8859-1 keeps one char per byte, so indexes are byte offsets
		String text = "\r\n" + new String(body, StandardCharsets.ISO_8859_1);
		String strDelim = "\r\n--" + strType.substring(nAt + 9).trim();
		int nPos = text.indexOf(strDelim);
		while (nPos >= 0) {
			int nStart = nPos + strDelim.length();
			int nNext = text.indexOf(strDelim, nStart);
			if (nNext < 0 || text.startsWith("--", nStart)) break;
			String part = text.substring(nStart + 2, nNext);		// skips the CRLF after the delimiter
			int nHead = part.indexOf("\r\n\r\n");
			int nName = part.indexOf("name=\"");
			if (nHead > 0 && nName >= 0 && nName < nHead) {
				String strName = part.substring(nName + 6, part.indexOf('"', nName + 6));
				parts.put(strName, part.substring(nHead + 4).getBytes(StandardCharsets.ISO_8859_1));
			}
			nPos = nNext;
		}
		return parts;
	}

	private static Map<String, String> query(String raw) throws Exception {
		Map<String, String> map = new HashMap<>();
		for (String pair : str(raw).split("&")) {
			int nEq = pair.indexOf('=');
			if (nEq > 0) map.put(pair.substring(0, nEq), java.net.URLDecoder.decode(pair.substring(nEq + 1), "UTF-8"));
		}
		return map;
	}

	private static byte[] encrypt(Member m, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(m.strKey.getBytes(StandardCharsets.UTF_8), "AES"),
				new IvParameterSpec(m.strIv.getBytes(StandardCharsets.UTF_8)));
		return cipher.doFinal(data);
	}

	private static JSONObject ok() throws Exception {
		return new JSONObject().put("rcode", "0");
	}

	private static String random(int n) {
		String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) sb.append(chars.charAt(mRandom.nextInt(chars.length())));
		return sb.toString();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	private static String yn(boolean is) {
		return is ? "Y" : "N";
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(str(s).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
