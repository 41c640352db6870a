// Stand-in for the app's backend, accounts part (v1 user.*, v2 User.setUserIvtcode): SMS codes, register, log in, third-party (qq/weibo/wechat) links, profile, avatar, password reset, invitation codes, schools.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belvolio.ctrl.AuthCode;
import com.belvolio.server.ApiUrl;

import backend.Backend.Fail;
import backend.Backend.Request;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Accounts, seeded from data/accounts.json; schools from data/schools.json. Passwords are kept
 * plain: the app wants them back as {@code authkey} (authcode of the password). An account made
 * for a third-party user has no phone and no password. Every account has its own invitation code,
 * which other accounts may enter (at registration or later) as their referrer's code.
 */
public class Accounts {

	/** One account. Empty strings where unset. */
	public static class Account {
		public String userId = "";
		public String phone = "";
		public String password = "";
		public String realname = "";
		public String schoolId = "";
		public String className = "";
		public String birthday = "";
		public String timeAdmission = "";
		public String gender = "";
		public String avatar = "";
		/** The referrer's code this account entered (another account's own code), or "". */
		public String invitationCode = "";
		/** This account's own invitation code, for others to enter. */
		public String ownInvitationCode = "";
		public String deviceId = "";
	}

	/** Accounts by phone; an account without a phone (third-party) by {@code orign + ":" + openid}. */
	public static final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	/** The last code sent to each phone (registration SMS or password reset). */
	public static final Map<String, String> smsCodes = new LinkedHashMap<String, String>();
	/** Phones whose registration code was checked right, not yet registered. */
	public static final Set<String> verifiedPhones = new HashSet<String>();
	/** Third-party links, {@code orign + ":" + openid} → the account that user logs in to. */
	public static final Map<String, Account> links = new LinkedHashMap<String, Account>();
	/** schools.json: [{"school_id","school_name","letters"}, ...] */
	public static JSONArray schools;

	static int nextUserId = 1;
	static int avatarCount = 0;
	static final Random random = new SecureRandom();

	/** Loads the seed data, replacing any state. */
	static void load() throws IOException {
		schools = JSON.parseArray(Backend.readData("schools.json"));
		accounts.clear();
		smsCodes.clear();
		verifiedPhones.clear();
		links.clear();
		nextUserId = 1;
		JSONArray seed = JSON.parseArray(Backend.readData("accounts.json"));
		for (int i = 0; i < seed.size(); i++) {
			JSONObject o = seed.getJSONObject(i);
			Account a = new Account();
			a.userId = str(o, "user_id");
			a.phone = str(o, "phone");
			a.password = str(o, "password");
			a.realname = str(o, "realname");
			a.schoolId = str(o, "school_id");
			a.className = str(o, "class");
			a.birthday = str(o, "birthday");
			a.timeAdmission = str(o, "timeAdmission");
			a.gender = str(o, "gender");
			a.avatar = str(o, "avatar");
			a.invitationCode = str(o, "invitation_code");
			a.deviceId = str(o, "deviceID");
			a.ownInvitationCode = str(o, "own_invitation_code");
			accounts.put(a.phone, a);
			nextUserId = Math.max(nextUserId, Integer.parseInt(a.userId) + 1);
		}
		for (Account a : accounts.values()) {
			if (a.ownInvitationCode.isEmpty()) {
				a.ownInvitationCode = newInvitationCode();
			}
		}
	}

	static String str(JSONObject o, String key) {
		String s = o.getString(key);
		return s == null ? "" : s;
	}

	// ---- lookups ----

	/** The account with this phone, or null (third-party accounts have none). */
	public static Account byPhone(String phone) {
		Account a = accounts.get(phone);
		return a != null && !a.phone.isEmpty() && a.phone.equals(phone) ? a : null;
	}

	/** The account whose own invitation code this is, or null. */
	public static Account byInvitationCode(String code) {
		for (Account a : accounts.values()) {
			if (!a.ownInvitationCode.isEmpty() && a.ownInvitationCode.equals(code)) {
				return a;
			}
		}
		return null;
	}

	/** Whether the request's auth (phone TAB password, as SessionUtil builds it) is this account's. */
	static boolean authOf(Request req, Account a) {
		String[] auth = req.auth();
		return a != null && auth != null && a.phone.equals(auth[0]) && a.password.equals(auth[1]);
	}

	public static Account byId(String userId) {
		for (Account a : accounts.values()) {
			if (a.userId.equals(userId)) {
				return a;
			}
		}
		return null;
	}

	/** The school's name, or "" when the id is empty or unknown. */
	public static String schoolName(String schoolId) {
		for (int i = 0; i < schools.size(); i++) {
			JSONObject s = schools.getJSONObject(i);
			if (s.getString("school_id").equals(schoolId)) {
				return s.getString("school_name");
			}
		}
		return "";
	}

	/** The profile as LoginSuccessBack, SetPassword, BaseMessage and InfoEdit read it. */
	static JSONObject profile(Account a) {
		JSONObject p = new JSONObject(true);
		p.put("user_id", a.userId);
		p.put("email", a.phone);
		p.put("authkey", AuthCode.authcodeEncode(a.password, ApiUrl.SECRET_KEY));
		p.put("avatar", a.avatar);
		p.put("realname", a.realname);
		p.put("school_name", schoolName(a.schoolId));
		p.put("birthday", a.birthday);
		p.put("class", a.className);
		p.put("gender", a.gender);
		p.put("timeAdmission", a.timeAdmission);
		p.put("school_id", a.schoolId);
		return p;
	}

	static String newCode() {
		return String.format("%06d", random.nextInt(1000000));
	}

	/** A new own invitation code, six letters and digits, not used by any account. */
	static String newInvitationCode() {
		String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		while (true) {
			StringBuilder code = new StringBuilder();
			for (int i = 0; i < 6; i++) {
				code.append(chars.charAt(random.nextInt(chars.length())));
			}
			if (byInvitationCode(code.toString()) == null) {
				return code.toString();
			}
		}
	}

	static String required(Request req, String name, String message) throws Fail {
		String value = req.param(name);
		if (value == null || value.trim().isEmpty()) {
			throw new Fail(message);
		}
		return value.trim();
	}

	/** The authcode-encoded password param, decoded; Fail when missing or unreadable. */
	static String encodedPassword(Request req) throws Fail {
		return encodedPassword(req, "password");
	}

	static String encodedPassword(Request req, String name) throws Fail {
		String plain = AuthCode.authcodeDecode(required(req, name, "请输入密码"), ApiUrl.SECRET_KEY);
		if (plain == null || plain.isEmpty()) {
			throw new Fail("密码格式错误");
		}
		return plain;
	}

	// ---- endpoints ----

	/** user.sentsms: phone → a new code for that phone ("sent" by SMS: see smsCodes). */
	static Object sentSms(Request req) throws Fail {
		String phone = required(req, "phone", "请输入手机号");
		if (!phone.matches("1\\d{10}")) {
			throw new Fail("手机号格式不正确");
		}
		if (accounts.containsKey(phone)) {
			throw new Fail("该手机号已注册");
		}
		smsCodes.put(phone, newCode());
		verifiedPhones.remove(phone);
		JSONObject c = new JSONObject(true);
		c.put("phone", phone);
		return c;
	}

	/** user.checkcode: phone, code → checkresult 1 when it is the last code sent there. */
	static Object checkCode(Request req) throws Fail {
		String phone = required(req, "phone", "请输入手机号");
		String code = req.param("code");
		boolean ok = code != null && code.trim().equals(smsCodes.get(phone));
		if (ok) {
			verifiedPhones.add(phone);
		}
		JSONObject c = new JSONObject(true);
		c.put("checkresult", ok ? 1 : 0);
		return c;
	}

	/** user.regforphone: phone (verified), password (authcode), [invitation_code] → user_id. */
	static Object regForPhone(Request req) throws Fail {
		String phone = required(req, "phone", "请输入手机号");
		if (accounts.containsKey(phone)) {
			throw new Fail("该手机号已注册");
		}
		if (!verifiedPhones.contains(phone)) {
			throw new Fail("请先验证手机号");
		}
		Account a = new Account();
		a.phone = phone;
		a.password = encodedPassword(req);
		String invitation = req.param("invitation_code");
		invitation = invitation == null ? "" : invitation.trim();
		if (!invitation.isEmpty() && byInvitationCode(invitation) == null) {
			throw new Fail("邀请码不存在");
		}
		a.userId = String.valueOf(nextUserId++);
		a.invitationCode = invitation;
		a.ownInvitationCode = newInvitationCode();
		accounts.put(phone, a);
		verifiedPhones.remove(phone);
		smsCodes.remove(phone);
		JSONObject c = new JSONObject(true);
		c.put("user_id", a.userId);
		return c;
	}

	/** user.loginForPhone: username (phone), password (authcode), [deviceID] → profile. */
	static Object loginForPhone(Request req) throws Fail {
		Account a = byPhone(required(req, "username", "请输入手机号"));
		String password = encodedPassword(req);
		if (a == null || !a.password.equals(password)) {
			throw new Fail("用户名或密码错误");
		}
		return loggedIn(req, a);
	}

	/** A login's answer: keeps the device it came from and gives the profile. */
	static JSONObject loggedIn(Request req, Account a) {
		String device = req.param("deviceID");
		if (device != null && !device.isEmpty()) {
			a.deviceId = device;
		}
		return profile(a);
	}

	/** user.setinfoforphone: auth, user_id, optional profile fields → profile. */
	static Object setInfoForPhone(Request req) throws Fail {
		Account a = byId(req.param("user_id"));
		if (!authOf(req, a)) {
			throw new Fail("登录信息已失效，请重新登录");
		}
		String schoolId = req.param("school_id");
		if (schoolId != null && !schoolId.isEmpty() && schoolName(schoolId).isEmpty()) {
			throw new Fail("学校不存在");
		}
		if (req.param("nickname") != null) {
			a.realname = req.param("nickname");
		}
		if (req.param("birthday") != null) {
			a.birthday = req.param("birthday");
		}
		if (req.param("timeAdmission") != null) {
			a.timeAdmission = req.param("timeAdmission");
		}
		if (req.param("class") != null) {
			a.className = req.param("class");
		}
		if (schoolId != null) {
			a.schoolId = schoolId;
		}
		if (req.param("gender") != null) {
			a.gender = req.param("gender");
		}
		return profile(a);
	}

	/** user.setAvatarForPhone (multipart): user_id + file part → the served avatar URL. */
	static Object setAvatarForPhone(Request req) throws Fail {
		Account a = byId(req.param("user_id"));
		if (a == null) {
			throw new Fail("用户不存在");
		}
		byte[] file = req.files.get("file");
		if (file == null || file.length == 0) {
			throw new Fail("请选择头像");
		}
		String name = "avatar_" + a.userId + "_" + (++avatarCount) + ".png";
		Backend.uploads.put(name, file);
		a.avatar = "http://" + Backend.V1_HOST + "/files/" + name;
		JSONObject c = new JSONObject(true);
		c.put("avatar", a.avatar);
		return c;
	}

	/** user.getUserEmailOrPhone: username (phone) → a new code (authcode) and the user id. */
	static Object getUserEmailOrPhone(Request req) throws Fail {
		Account a = byPhone(required(req, "username", "请输入手机号"));
		if (a == null) {
			throw new Fail("该手机号未注册");
		}
		String code = newCode();
		smsCodes.put(a.phone, code);
		JSONObject c = new JSONObject(true);
		c.put("code", AuthCode.authcodeEncode(code, ApiUrl.SECRET_KEY));
		c.put("user_id", a.userId);
		return c;
	}

	/** user.resetpassword: user_id, password (plain, as SetNewPwdActivity sends it). */
	static Object resetPassword(Request req) throws Fail {
		Account a = byId(req.param("user_id"));
		if (a == null) {
			throw new Fail("用户不存在");
		}
		String password = req.param("password");
		if (password == null || password.isEmpty()) {
			throw new Fail("请输入新密码");
		}
		a.password = password;
		smsCodes.remove(a.phone);
		JSONObject c = new JSONObject(true);
		c.put("msg", "密码修改成功");
		return c;
	}

	/** The link key {@code orign + ":" + openid}; Fail when either is missing or the orign unknown. */
	static String linkKey(Request req) throws Fail {
		String orign = required(req, "orign", "缺少第三方账号信息");
		String openid = required(req, "openid", "缺少第三方账号信息");
		if (!orign.equals("qq") && !orign.equals("weibo") && !orign.equals("wechat")) {
			throw new Fail("不支持的登录方式");
		}
		return orign + ":" + openid;
	}

	/** "男" or "女" from a third-party sex (QQ sends 男/女, WeChat 1/2, the weibo path 1), else "". */
	static String gender(String sex) {
		sex = sex == null ? "" : sex.trim();
		if (sex.equals("1") || sex.equals("男") || sex.equalsIgnoreCase("m")) {
			return "男";
		}
		if (sex.equals("2") || sex.equals("女") || sex.equalsIgnoreCase("f")) {
			return "女";
		}
		return "";
	}

	/** user.checkOrginAccount: orign, openid, [deviceID], ... → the linked account's profile. */
	static Object checkOrginAccount(Request req) throws Fail {
		Account a = links.get(linkKey(req));
		if (a == null) {
			throw new Fail("该账号未绑定");
		}
		return loggedIn(req, a);
	}

	/** user.orginBindAccount: username (phone), passwordcheck (authcode), orign, openid → links, profile. */
	static Object orginBindAccount(Request req) throws Fail {
		String key = linkKey(req);
		Account a = byPhone(required(req, "username", "请输入手机号"));
		String password = encodedPassword(req, "passwordcheck");
		if (a == null || !a.password.equals(password)) {
			throw new Fail("用户名或密码错误");
		}
		links.put(key, a);
		return profile(a);
	}

	/**
	 * user.orginCreatAccount: orign, openid, nickname, sex, headimgurl → a new account without phone
	 * or password (kept under the link key), linked; its profile. A user already linked gets the
	 * linked account.
	 */
	static Object orginCreatAccount(Request req) throws Fail {
		String key = linkKey(req);
		Account a = links.get(key);
		if (a == null) {
			a = new Account();
			a.userId = String.valueOf(nextUserId++);
			String nickname = req.param("nickname");
			a.realname = nickname == null ? "" : nickname.trim();
			String headimgurl = req.param("headimgurl");
			a.avatar = headimgurl == null ? "" : headimgurl.trim();
			a.gender = gender(req.param("sex"));
			a.ownInvitationCode = newInvitationCode();
			accounts.put(key, a);
			links.put(key, a);
		}
		return profile(a);
	}

	/** User.setUserIvtcode (v2): auth, user_id, invitation_code (another account's own code). */
	static Object setUserIvtcode(Request req) throws Fail {
		Account a = byId(req.param("user_id"));
		if (!authOf(req, a)) {
			throw new Fail("登录信息已失效，请重新登录");
		}
		String code = required(req, "invitation_code", "请填写邀请码");
		Account referrer = byInvitationCode(code);
		if (referrer == null) {
			throw new Fail("邀请码不存在");
		}
		if (referrer == a) {
			throw new Fail("不能填写自己的邀请码");
		}
		a.invitationCode = code;
		JSONObject c = new JSONObject(true);
		c.put("user_id", a.userId);
		c.put("invitation_code", code);
		return c;
	}

	/** other.getschoolforphone: [schoolname] → the schools whose name contains it. */
	static Object getSchoolForPhone(Request req) {
		String filter = req.param("schoolname");
		filter = filter == null ? "" : filter.trim();
		JSONArray list = new JSONArray();
		for (int i = 0; i < schools.size(); i++) {
			JSONObject s = schools.getJSONObject(i);
			if (s.getString("school_name").contains(filter)) {
				JSONObject o = new JSONObject(true);
				o.put("school_name", s.getString("school_name"));
				o.put("school_id", s.getString("school_id"));
				o.put("letters", s.getString("letters"));
				list.add(o);
			}
		}
		return list;
	}
}
