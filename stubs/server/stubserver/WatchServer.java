/*
 * Stand-in for the app's backend server. It answers the form posts the app sends to
 * MyConfig.SERVICE + "xxxController/yyy" with JSON {"retCode":..,"retMsg":"...", ...fields of
 * the matching com.bean class}, and serves download/<file>. It sends no SMS: each verification
 * code is written to stdout. State is kept in memory (Store), seeded from watches.json.
 *
 * Run: java -cp <test classes>:<gson jar> stubserver.WatchServer [port [seed file]]
 * (port 8080 and stubs/server/watches.json by default; the seed path can also be given by the
 * system property watch.seed). Point the app at it with -Dwatch.service=http://127.0.0.1:<port>/
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * Answers the app's form posts from the in-memory Store and never reaches a real watch. Each
 * request is answered under a lock on the store. What a watch would send back later (a position, a
 * voice clip, an alarm) is built at once from the seeded data and queued as JSON for a caller to
 * drain with takePushes. The trace is replayed from the seeded times of day, and battery, steps
 * and online state stay as seeded. raiseAlarm lets a caller fake an alarm from the watch.
 */
public class WatchServer {
	// retCode values; isLoginNameRegisted answers 0 (not registered) or 1 (registered) instead.
	static final int OK = 0;
	/** Also what showFootStep's caller reads as "watch not connected". */
	static final int OFFLINE = 1;
	static final int NO_ACCOUNT = 2;
	static final int WRONG_PASSWORD = 3;
	static final int WRONG_CODE = 4;
	static final int REGISTERED = 5;
	static final int NO_WATCH = 6;
	static final int NOT_BOUND = 7;
	static final int NOT_GUARDIAN = 8;
	static final int BAD_PARAM = 9;
	static final int EXISTS = 10;
	static final int NOT_FOUND = 11;

	static final String[] IDENTITY = { "爸爸", "妈妈", "家人", "老师", "朋友" };
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

	private final HttpServer http;
	private final Store store;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Random random = new Random();

	private WatchServer(HttpServer http, Store store) {
		this.http = http;
		this.store = store;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		if (args.length > 1) {
			System.setProperty("watch.seed", args[1]);
		}
		WatchServer server = start(port);
		System.out.println("[stub] watch server on http://127.0.0.1:" + server.port() + "/");
	}

	/** Starts a server on 127.0.0.1:port (0 = a free port) with a fresh store from the seed. */
	public static WatchServer start(int port) throws Exception {
		Store store = Store.load(System.getProperty("watch.seed", "stubs/server/watches.json"));
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		final WatchServer server = new WatchServer(http, store);
		http.createContext("/", exchange -> server.handle(exchange));
		http.start();
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The in-memory store; lock on it while reading or changing it from another thread. */
	public Store store() {
		return store;
	}

	/** The last verification code issued for the number, or null. */
	public String lastCode(String loginName) {
		synchronized (store) {
			Store.Code c = store.codes.get(loginName);
			return c == null ? null : c.code;
		}
	}

	/** Takes the pushed messages queued so far (JSON of com.bean.ReceiveMsgBean), oldest first. */
	public List<String> takePushes() {
		synchronized (store) {
			List<String> res = new ArrayList<String>(store.pushes);
			store.pushes.clear();
			return res;
		}
	}

	/**
	 * Queues an alarm the watch raises, as it would be pushed: "sosAlarm", "fenceAlarm",
	 * "lowBatteryWarn" or "blueToothDisconnect". Returns the payload.
	 */
	public String raiseAlarm(String resId, String action) {
		synchronized (store) {
			Store.Watch w = store.watch(resId);
			Map<String, Object> msg = pushMessage(w, action, now());
			String who = "您的宝贝【" + w.name + "】";
			if ("sosAlarm".equals(action)) {
				msg.put("msg", who + "于【" + msg.get("recordTime") + "】发出SOS求救，请尽快联系！");
			} else if ("fenceAlarm".equals(action)) {
				String fence = "安全区域";
				for (Store.Fence f : w.fences) {
					if (f.state == 1) {
						fence = f.fenceName;
						break;
					}
				}
				msg.put("alarmMsg", who + "于【" + msg.get("recordTime") + "】离开了【" + fence + "】");
			} else if ("lowBatteryWarn".equals(action)) {
				msg.put("msg", who + "的手表电量低，请及时充电！");
			}
			return queue(msg);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/download/")) {
				byte[] data;
				synchronized (store) {
					data = store.files.get(path.substring("/download/".length()));
				}
				send(ex, data == null ? 404 : 200, "application/octet-stream",
						data == null ? new byte[0] : data);
				return;
			}
			Map<String, String> p = params(ex);
			Map<String, Object> reply;
			synchronized (store) {
				reply = answer(path.substring(1), p, "http://" + ex.getRequestHeaders().getFirst("Host") + "/");
			}
			if (reply == null) {
				reply = reply(404, "接口不存在");
				send(ex, 404, "application/json;charset=UTF-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json;charset=UTF-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", new byte[0]);
		}
	}

	private Map<String, Object> answer(String path, Map<String, String> p, String base) {
		switch (path) {
		case "baseController/isLoginNameRegisted": return isLoginNameRegisted(p);
		case "baseController/getVerifyCode": return getVerifyCode(p, "register");
		case "baseController/getVerifyCodeForResetPwd": return getVerifyCode(p, "resetPwd");
		case "baseController/register": return register(p);
		case "baseController/loginIn": return loginIn(p);
		case "baseController/resetPwd": return resetPwd(p);
		case "baseController/deleteUserOnlineStatus": return deleteUserOnlineStatus(p);
		case "baseController/getRelateWatchList": return getRelateWatchList(p);
		case "baseController/isWatchGuardian": return isWatchGuardian(p);
		case "baseController/getWatchAttr": return getWatchAttr(p);
		case "baseController/setWatchAttr": return setWatchAttr(p);
		case "baseController/relateWatch": return relateWatch(p);
		case "baseController/delRelateWatch": return delRelateWatch(p);
		case "baseController/adviceResponse": return adviceResponse(p);
		case "baseController/getNewVersion": return getNewVersion(base);
		case "alarmController/getWatchInfo": return getWatchInfo(p);
		case "locationController/location": return location(p);
		case "locationController/fenceQry": return fenceQry(p);
		case "locationController/fenceAdd": return fenceSave(p, true);
		case "locationController/fenceMod": return fenceSave(p, false);
		case "locationController/fenceDel": return fenceDel(p);
		case "locationController/getHisTraceData": return getHisTraceData(p);
		case "configController/setBlueTooth": return setBlueTooth(p);
		case "configController/getPhoneBook": return getPhoneBook(p);
		case "configController/addPhoneBook": return addPhoneBook(p);
		case "configController/updatePhoneBook": return updatePhoneBook(p);
		case "configController/delPhoneBook": return delPhoneBook(p);
		case "configController/getSOSPhoneNum": return getSOSPhoneNum(p);
		case "configController/setSOSPhoneNum": return setSOSPhoneNum(p);
		case "configController/setFootSteps": return setFootSteps(p);
		case "interactiveController/getTodayTargetWatchFootSteps": return getTodayTargetWatchFootSteps(p);
		case "interactiveController/showFootStep": return showFootStep(p);
		case "interactiveController/recordVoice": return recordVoice(p, base);
		case "interactiveController/onlineListen": return onlineListen(p);
		default: return null;
		}
	}

	/* ---------------- accounts ---------------- */

	private Map<String, Object> isLoginNameRegisted(Map<String, String> p) {
		if (store.accounts.containsKey(p.get("loginName"))) {
			return reply(1, "该号码已注册");
		}
		return reply(0, "该号码未注册");
	}

	private Map<String, Object> getVerifyCode(Map<String, String> p, String purpose) {
		String loginName = p.get("loginName");
		if (!isMobile(loginName)) {
			return reply(BAD_PARAM, "手机号码格式不正确");
		}
		boolean registered = store.accounts.containsKey(loginName);
		if ("register".equals(purpose) && registered) {
			return reply(REGISTERED, "该号码已注册，请直接登录");
		}
		if ("resetPwd".equals(purpose) && !registered) {
			return reply(NO_ACCOUNT, "该号码尚未注册");
		}
		Store.Code c = new Store.Code();
		c.code = String.format("%06d", random.nextInt(1000000));
		c.purpose = purpose;
		c.issuedAt = System.currentTimeMillis();
		store.codes.put(loginName, c);
		System.out.println("[stub] verify code for " + loginName + ": " + c.code);
		return reply(OK, "验证码已发送，请注意查收短信");
	}

	/** Null when the code is right; else the failure reply. */
	private Map<String, Object> checkCode(String loginName, String code, String purpose) {
		Store.Code c = store.codes.get(loginName);
		if (c == null || !c.purpose.equals(purpose) || code == null || !code.equals(c.code)) {
			return reply(WRONG_CODE, "验证码错误");
		}
		if (c.used || System.currentTimeMillis() - c.issuedAt > Store.CODE_LIFETIME_MS) {
			return reply(WRONG_CODE, "验证码已失效，请重新获取");
		}
		return null;
	}

	private Map<String, Object> checkPassword(String pwd) {
		if (pwd == null || pwd.length() < 6 || pwd.length() > 20) {
			return reply(BAD_PARAM, "密码应为6-20位字符");
		}
		return null;
	}

	private Map<String, Object> register(Map<String, String> p) {
		String loginName = p.get("loginName");
		if (store.accounts.containsKey(loginName)) {
			return reply(REGISTERED, "该号码已注册，请直接登录");
		}
		Map<String, Object> fail = checkCode(loginName, p.get("verifyCode"), "register");
		if (fail == null) {
			fail = checkPassword(p.get("password"));
		}
		if (fail != null) {
			return fail;
		}
		store.codes.get(loginName).used = true;
		Store.Account a = new Store.Account();
		a.loginName = loginName;
		a.password = p.get("password");
		store.accounts.put(loginName, a);
		return reply(OK, "注册成功");
	}

	private Map<String, Object> loginIn(Map<String, String> p) {
		Store.Account a = store.accounts.get(p.get("loginName"));
		if (a == null) {
			return reply(NO_ACCOUNT, "该账号不存在，请先注册");
		}
		if (!a.password.equals(p.get("password"))) {
			return reply(WRONG_PASSWORD, "密码错误，请重新输入");
		}
		a.online = true;
		return reply(OK, "登录成功");
	}

	private Map<String, Object> resetPwd(Map<String, String> p) {
		String loginName = p.get("loginName");
		Store.Account a = store.accounts.get(loginName);
		if (a == null) {
			return reply(NO_ACCOUNT, "该号码尚未注册");
		}
		Map<String, Object> fail = checkCode(loginName, p.get("verifyCode"), "resetPwd");
		if (fail == null) {
			fail = checkPassword(p.get("password"));
		}
		if (fail != null) {
			return fail;
		}
		store.codes.get(loginName).used = true;
		a.password = p.get("password");
		return reply(OK, "密码重置成功");
	}

	private Map<String, Object> deleteUserOnlineStatus(Map<String, String> p) {
		Store.Account a = store.accounts.get(p.get("loginName"));
		if (a == null) {
			return reply(NO_ACCOUNT, "该账号不存在");
		}
		a.online = false;
		return reply(OK, "已退出登录");
	}

	/* ---------------- watches ---------------- */

	private Map<String, Object> getRelateWatchList(Map<String, String> p) {
		String loginName = p.get("loginName");
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> r;
		if (!store.accounts.containsKey(loginName)) {
			r = reply(NO_ACCOUNT, "该账号不存在");
		} else {
			for (Store.Watch w : store.watches.values()) {
				if (w.bound.contains(loginName)) {
					Map<String, Object> item = new LinkedHashMap<String, Object>();
					item.put("resId", w.resId);
					item.put("name", w.name);
					list.add(item);
				}
			}
			r = reply(OK, list.isEmpty() ? "您还没有绑定手表" : "获取成功");
		}
		r.put("relateRes", list);
		return r;
	}

	private Map<String, Object> isWatchGuardian(Map<String, String> p) {
		Store.Watch w = store.watch(p.get("resId"));
		Map<String, Object> r = checkBound(w, p.get("loginName"));
		if (r == null) {
			r = reply(OK, "查询成功");
			r.put("isWatchGuardian", String.valueOf(p.get("loginName").equals(w.guardian())));
			r.put("resId", w.resId);
			r.put("name", w.name);
			r.put("subsNumber", w.subsNumber);
		} else {
			r.put("isWatchGuardian", "false");
		}
		return r;
	}

	private Map<String, Object> getWatchAttr(Map<String, String> p) {
		Store.Watch w = store.watch(p.get("resId"));
		if (w == null) {
			return noWatch();
		}
		Map<String, Object> r = reply(OK, "获取成功");
		r.put("resId", w.resId);
		r.put("name", w.name);
		r.put("subsNumber", w.subsNumber);
		r.put("birthday", w.birthday);
		r.put("sex", w.sex);
		r.put("grade", w.grade);
		r.put("locateInterval", w.locateInterval);
		return r;
	}

	private Map<String, Object> setWatchAttr(Map<String, String> p) {
		Store.Watch w = store.watch(p.get("resId"));
		if (w == null) {
			return noWatch();
		}
		String subsNumber = given(p.get("subsNumber"));
		String name = given(p.get("name"));
		Integer sex = number(p.get("sex"));
		Integer grade = number(p.get("grade"));
		Integer interval = number(p.get("locateInterval"));
		if (subsNumber != null && !isMobile(subsNumber)) {
			return reply(BAD_PARAM, "手表号码格式不正确");
		}
		if (name != null && name.trim().isEmpty()) {
			return reply(BAD_PARAM, "昵称不能为空");
		}
		if ((sex != null && (sex < 0 || sex > 1)) || (grade != null && (grade < 0 || grade > 13))
				|| (interval != null && interval <= 0)) {
			return reply(BAD_PARAM, "参数错误");
		}
		if (subsNumber != null) w.subsNumber = subsNumber;
		if (name != null) w.name = name;
		if (given(p.get("birthday")) != null) w.birthday = p.get("birthday");
		if (sex != null) w.sex = sex;
		if (grade != null) w.grade = grade;
		if (interval != null) w.locateInterval = interval;
		return reply(OK, "保存成功！");
	}

	private Map<String, Object> relateWatch(Map<String, String> p) {
		String loginName = p.get("loginName");
		if (!store.accounts.containsKey(loginName)) {
			return reply(NO_ACCOUNT, "该账号不存在，请重新登录");
		}
		Store.Watch w = store.watch(p.get("resId"));
		if (w == null) {
			return reply(NO_WATCH, "PIN码不存在，请核对后重新输入");
		}
		if (w.bound.contains(loginName)) {
			return reply(EXISTS, "您已绑定该手表，无需重复绑定");
		}
		if (w.guardian() == null) {
			String subsNumber = p.get("subsNumber");
			if (isMobile(subsNumber)) {
				w.subsNumber = subsNumber;
			}
		} else if (findContact(w, loginName) == null) {
			return reply(NOT_GUARDIAN, "您的号码不在该手表的通讯录中，请联系监护人添加后再绑定");
		}
		w.bound.add(loginName);
		return reply(OK, "绑定成功");
	}

	private Map<String, Object> delRelateWatch(Map<String, String> p) {
		Store.Watch w = store.watch(p.get("resId"));
		Map<String, Object> r = checkBound(w, p.get("loginName"));
		if (r != null) {
			return r;
		}
		// the next account in binding order becomes the guardian
		w.bound.remove(p.get("loginName"));
		return reply(OK, "删除成功");
	}

	private Map<String, Object> adviceResponse(Map<String, String> p) {
		String advice = p.get("advice");
		if (advice == null || advice.trim().isEmpty()) {
			return reply(BAD_PARAM, "反馈内容不能为空");
		}
		System.out.println("[stub] advice from " + p.get("loginName") + ": " + advice);
		return reply(OK, "感谢您的反馈！");
	}

	private Map<String, Object> getNewVersion(String base) {
		Map<String, Object> r = reply(OK, "获取成功");
		r.put("versionCode", store.newestVersion.versionCode);
		r.put("versionName", store.newestVersion.versionName);
		r.put("url", base + "download/" + store.newestVersion.file);
		return r;
	}

	private Map<String, Object> getWatchInfo(Map<String, String> p) {
		Store.Watch w = store.watch(p.get("resId"));
		Map<String, Object> r = checkBound(w, p.get("loginName"));
		if (r != null) {
			return r;
		}
		r = reply(OK, "获取成功");
		r.put("resId", w.resId);
		r.put("name", w.name);
		r.put("battery", w.battery);
		r.put("isOnline", w.isOnline);
		r.put("footsteps", w.todaySteps);
		return r;
	}

	/* ---------------- location, fences, trace ---------------- */

	private Map<String, Object> location(Map<String, String> p) {
		Store.Watch w = store.watch(p.get("resId"));
		if (w == null) {
			return noWatch();
		}
		// the position comes back as a pushed "location" message
		if (w.isOnline == 1) {
			queue(pushMessage(w, "location", now()));
			return reply(OK, "定位成功");
		}
		LocalDateTime last = LocalDate.now().atTime(LocalTime.parse(w.lastTime));
		if (last.isAfter(LocalDateTime.now())) {
			last = last.minusDays(1);
		}
		queue(pushMessage(w, "location", last.format(TIME)));
		return reply(OK, "手表已关机，显示的是最后一次的位置");
	}

	private Map<String, Object> fenceQry(Map<String, String> p) {
		Store.Watch w = store.watch(p.get("resId"));
		Map<String, Object> r = w == null ? noWatch() : reply(OK, "获取成功");
		r.put("fenceList", w == null ? new ArrayList<Store.Fence>() : w.fences);
		return r;
	}

	private Map<String, Object> fenceSave(Map<String, String> p, boolean add) {
		Store.Watch w = store.watch(p.get("resId"));
		if (w == null) {
			return noWatch();
		}
		Store.Fence f;
		if (add) {
			f = new Store.Fence();
		} else {
			f = findFence(w, p.get("fenceId"));
			if (f == null) {
				return reply(NOT_FOUND, "该围栏不存在");
			}
		}
		String name = p.get("fenceName");
		Integer state = number(p.get("state"));
		Integer alarm = number(p.get("is_inout_fence_alarm"));
		Integer radius = number(p.get("radius"));
		Double lat = decimal(p.get("latitude"));
		Double lng = decimal(p.get("longitude"));
		if (name == null || name.trim().isEmpty()) {
			return reply(BAD_PARAM, "请填写围栏名称");
		}
		if (radius == null || radius < 100) {
			return reply(BAD_PARAM, "安全半径不能小于100米");
		}
		if (state == null || alarm == null || lat == null || lng == null) {
			return reply(BAD_PARAM, "参数错误");
		}
		f.resId = w.resId;
		f.fenceName = name;
		f.state = state;
		f.is_inout_fence_alarm = alarm;
		f.radius = radius;
		f.latitude = lat;
		f.longitude = lng;
		if (add) {
			f.fenceId = store.nextFenceId++;
			w.fences.add(f);
			return reply(OK, "围栏添加成功");
		}
		return reply(OK, "围栏修改成功");
	}

	private Map<String, Object> fenceDel(Map<String, String> p) {
		Store.Watch w = store.watch(p.get("resId"));
		if (w == null) {
			return noWatch();
		}
		Store.Fence f = findFence(w, p.get("fenceId"));
		if (f == null) {
			return reply(NOT_FOUND, "该围栏不存在");
		}
		w.fences.remove(f);
		return reply(OK, "围栏删除成功");
	}

	private Map<String, Object> getHisTraceData(Map<String, String> p) {
		Store.Watch w = store.watch(p.get("resId"));
		if (w == null) {
			return noWatch();
		}
		LocalDateTime start, end;
		try {
			start = LocalDateTime.parse(p.get("startTime"), TIME);
			end = LocalDateTime.parse(p.get("endTime"), TIME);
		} catch (RuntimeException e) {
			return reply(BAD_PARAM, "时间格式不正确");
		}
		if (!start.isBefore(end)) {
			return reply(BAD_PARAM, "开始时间应早于结束时间");
		}
		if (start.plusHours(24).isBefore(end)) {
			return reply(BAD_PARAM, "查询时间段不能超过24小时");
		}
		LocalDateTime now = LocalDateTime.now();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (LocalDate day = start.toLocalDate(); !day.isAfter(end.toLocalDate()); day = day.plusDays(1)) {
			for (Store.TracePoint t : w.trace) {
				LocalDateTime at = day.atTime(LocalTime.parse(t.time));
				if (!at.isBefore(start) && !at.isAfter(end) && !at.isAfter(now)) {
					Map<String, Object> item = new LinkedHashMap<String, Object>();
					item.put("latitude", t.latitude);
					item.put("longitude", t.longitude);
					item.put("gpsTime", at.format(TIME));
					list.add(item);
				}
			}
		}
		Map<String, Object> r = reply(OK, "获取成功");
		r.put("traceDataList", list);
		return r;
	}

	/* ---------------- settings ---------------- */

	private Map<String, Object> setBlueTooth(Map<String, String> p) {
		Store.Watch w = store.watch(p.get("resId"));
		if (w == null) {
			return noWatch();
		}
		Integer type = number(p.get("type"));
		if (type == null || (type != 0 && type != 1)) {
			return reply(BAD_PARAM, "参数错误");
		}
		if (w.isOnline != 1) {
			return reply(OFFLINE, "手表不在线，蓝牙设置失败");
		}
		w.blueTooth = type;
		return reply(OK, type == 1 ? "手表蓝牙已打开" : "手表蓝牙已关闭");
	}

	private Map<String, Object> getPhoneBook(Map<String, String> p) {
		Store.Watch w = store.watch(p.get("resId"));
		Map<String, Object> r = checkBound(w, p.get("loginName"));
		if (r == null) {
			r = reply(OK, "获取成功");
			r.put("rtnRec", w.phoneBook);
		} else {
			r.put("rtnRec", new ArrayList<Store.Contact>());
		}
		return r;
	}

	private Map<String, Object> checkGuardian(Store.Watch w, String loginName) {
		Map<String, Object> r = checkBound(w, loginName);
		if (r == null && !loginName.equals(w.guardian())) {
			r = reply(NOT_GUARDIAN, "只有监护人才可以修改通讯录");
		}
		return r;
	}

	private Map<String, Object> addPhoneBook(Map<String, String> p) {
		Store.Watch w = store.watch(p.get("resId"));
		Map<String, Object> r = checkGuardian(w, p.get("loginName"));
		if (r != null) {
			return r;
		}
		String phoneNum = p.get("phoneNum");
		Integer identity = number(p.get("identity"));
		if (!isMobile(phoneNum)) {
			return reply(BAD_PARAM, "手机号码格式不正确");
		}
		if (identity == null || identity < 0 || identity >= IDENTITY.length) {
			return reply(BAD_PARAM, "参数错误");
		}
		if (findContact(w, phoneNum) != null) {
			return reply(EXISTS, "该号码已在通讯录中");
		}
		Store.Contact c = new Store.Contact();
		String name = given(p.get("name"));
		c.name = name == null || name.isEmpty() ? IDENTITY[identity] : name;
		c.phoneNum = phoneNum;
		c.identity = identity;
		w.phoneBook.add(c);
		return reply(OK, "添加成功");
	}

	private Map<String, Object> updatePhoneBook(Map<String, String> p) {
		Store.Watch w = store.watch(p.get("resId"));
		Map<String, Object> r = checkGuardian(w, p.get("loginName"));
		if (r != null) {
			return r;
		}
		Store.Contact c = findContact(w, p.get("phoneNum"));
		Integer identity = number(p.get("identity"));
		if (c == null) {
			return reply(NOT_FOUND, "通讯录中没有该号码");
		}
		if (identity == null || identity < 0 || identity >= IDENTITY.length) {
			return reply(BAD_PARAM, "参数错误");
		}
		c.identity = identity;
		return reply(OK, "修改成功");
	}

	private Map<String, Object> delPhoneBook(Map<String, String> p) {
		Store.Watch w = store.watch(p.get("resId"));
		Map<String, Object> r = checkGuardian(w, p.get("loginName"));
		if (r != null) {
			return r;
		}
		Store.Contact c = findContact(w, p.get("phoneNum"));
		if (c == null) {
			return reply(NOT_FOUND, "通讯录中没有该号码");
		}
		w.phoneBook.remove(c);
		return reply(OK, "删除成功");
	}

	private Map<String, Object> getSOSPhoneNum(Map<String, String> p) {
		Store.Watch w = store.watch(p.get("resId"));
		if (w == null) {
			return noWatch();
		}
		Map<String, Object> r = reply(OK, "获取成功");
		r.put("SOSPhoneNum", w.SOSPhoneNum);
		return r;
	}

	private Map<String, Object> setSOSPhoneNum(Map<String, String> p) {
		Store.Watch w = store.watch(p.get("resId"));
		Map<String, Object> r = checkBound(w, p.get("loginName"));
		if (r != null) {
			return r;
		}
		if (!isMobile(p.get("SOSPhoneNum"))) {
			return reply(BAD_PARAM, "手机号码格式不正确");
		}
		w.SOSPhoneNum = p.get("SOSPhoneNum");
		return reply(OK, "SOS号码设置成功！");
	}

	private Map<String, Object> setFootSteps(Map<String, String> p) {
		Store.Watch w = store.watch(p.get("resId"));
		if (w == null) {
			return noWatch();
		}
		Integer steps = number(p.get("footsteps"));
		if (steps == null || steps <= 0) {
			return reply(BAD_PARAM, "请输入正确的步数");
		}
		w.targetFootStep = steps;
		return reply(OK, "运动量设置成功！");
	}

	private Map<String, Object> getTodayTargetWatchFootSteps(Map<String, String> p) {
		Store.Watch w = store.watch(p.get("resId"));
		if (w == null) {
			return noWatch();
		}
		Map<String, Object> r = reply(OK, "获取成功");
		r.put("targetFootStep", w.targetFootStep);
		return r;
	}

	private Map<String, Object> showFootStep(Map<String, String> p) {
		Store.Watch w = store.watch(p.get("resId"));
		if (w == null) {
			return noWatch();
		}
		if (w.isOnline != 1) {
			return reply(OFFLINE, "手表不在线");
		}
		Map<String, Object> r = reply(OK, "获取成功");
		r.put("footStepNumToday", w.todaySteps);
		r.put("footStepNumTarget", w.targetFootStep);
		LocalDate today = LocalDate.now();
		LocalDate monday = today.with(DayOfWeek.MONDAY);
		String[] names = { "monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday" };
		for (int i = 0; i < 7; i++) {
			LocalDate day = monday.plusDays(i);
			int steps = day.isBefore(today) ? w.weekSteps[i] : day.equals(today) ? w.todaySteps : 0;
			r.put(names[i], steps + "#" + day);
		}
		return r;
	}

	private Map<String, Object> recordVoice(Map<String, String> p, String base) {
		Store.Watch w = store.watch(p.get("resId"));
		if (w == null) {
			return noWatch();
		}
		if (w.isOnline != 1) {
			return reply(OFFLINE, "手表不在线，无法录音");
		}
		// the watch records a short clip; it is pushed as downloadRecordVoice
		LocalDateTime at = LocalDateTime.now();
		String file = "voice_" + w.resId + "_" + at.format(STAMP) + ".amr";
		// The clip is a fixed AMR file of silent frames, not anything recorded; each call adds a
		// new one to the served files.
		byte[] amr = new byte[6 + 50];
		System.arraycopy("#!AMR\n".getBytes(StandardCharsets.US_ASCII), 0, amr, 0, 6);
		for (int i = 6; i < amr.length; i++) {
			amr[i] = 0x7C; // one second of NO_DATA frames
		}
		store.files.put(file, amr);
		Map<String, Object> msg = pushMessage(w, "downloadRecordVoice", at.format(TIME));
		msg.put("url", base + "download/" + file);
		queue(msg);
		return reply(OK, "录音指令已发送，请稍后在消息中心收听");
	}

	private Map<String, Object> onlineListen(Map<String, String> p) {
		Store.Watch w = store.watch(p.get("resId"));
		if (w == null) {
			return noWatch();
		}
		if (!isMobile(p.get("phoneNum"))) {
			return reply(BAD_PARAM, "手机号码格式不正确");
		}
		if (w.isOnline != 1) {
			return reply(OFFLINE, "手表不在线，无法监听");
		}
		// Only the reply is sent: no callback is placed and nothing is queued, whatever the text
		// says.
		return reply(OK, "监听指令已发送，手表将回拨" + p.get("phoneNum"));
	}

	/* ---------------- helpers ---------------- */

	private static Map<String, Object> reply(int retCode, String retMsg) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("retCode", retCode);
		r.put("retMsg", retMsg);
		return r;
	}

	private static Map<String, Object> noWatch() {
		return reply(NO_WATCH, "PIN码不存在");
	}

	/** Null when the watch exists and loginName is bound to it; else the failure reply. */
	private Map<String, Object> checkBound(Store.Watch w, String loginName) {
		if (w == null) {
			return noWatch();
		}
		if (!store.accounts.containsKey(loginName)) {
			return reply(NO_ACCOUNT, "该账号不存在");
		}
		if (!w.bound.contains(loginName)) {
			return reply(NOT_BOUND, "该手表未与您的账号绑定");
		}
		return null;
	}

	private static Store.Contact findContact(Store.Watch w, String phoneNum) {
		for (Store.Contact c : w.phoneBook) {
			if (c.phoneNum.equals(phoneNum)) {
				return c;
			}
		}
		return null;
	}

	private static Store.Fence findFence(Store.Watch w, String fenceId) {
		Integer id = number(fenceId);
		for (Iterator<Store.Fence> it = w.fences.iterator(); id != null && it.hasNext();) {
			Store.Fence f = it.next();
			if (f.fenceId == id) {
				return f;
			}
		}
		return null;
	}

	/** A pushed message about the watch at its last position. */
	private static Map<String, Object> pushMessage(Store.Watch w, String action, String time) {
		Map<String, Object> msg = new LinkedHashMap<String, Object>();
		msg.put("action", action);
		msg.put("resId", w.resId);
		msg.put("name", w.name);
		msg.put("latitude", w.latitude);
		msg.put("longitude", w.longitude);
		msg.put("addressInfo", w.addressInfo);
		msg.put("recordTime", time);
		msg.put("retCode", 0);
		return msg;
	}

	private String queue(Map<String, Object> msg) {
		String json = gson.toJson(msg);
		store.pushes.add(json);
		System.out.println("[stub] push " + json);
		return json;
	}

	private static String now() {
		return LocalDateTime.now().format(TIME);
	}

	private static boolean isMobile(String s) {
		return s != null && MOBILE.matcher(s).matches();
	}

	/** The value, or null when it was not sent or is the text "null" (a field the app lacks). */
	private static String given(String s) {
		return s == null || "null".equals(s) ? null : s;
	}

	private static Integer number(String s) {
		try {
			return Integer.valueOf(s.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static Double decimal(String s) {
		try {
			return Double.valueOf(s.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Form fields of the body (and of the query); the first of a repeated name counts. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new LinkedHashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		InputStream is = ex.getRequestBody();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		while ((n = is.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		String body = new String(bos.toByteArray(), StandardCharsets.UTF_8);
		for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
			if (part.isEmpty()) {
				continue;
			}
			int i = part.indexOf('=');
			String name = URLDecoder.decode(i < 0 ? part : part.substring(0, i), "UTF-8");
			String value = i < 0 ? "" : URLDecoder.decode(part.substring(i + 1), "UTF-8");
			if (!p.containsKey(name)) {
				p.put(name, value);
			}
		}
		return p;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream os = ex.getResponseBody();
		os.write(data);
		os.close();
	}
}
