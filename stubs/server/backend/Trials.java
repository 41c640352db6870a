// Stand-in for the app's backend, free-trial part (v2 Course.checkFreeCourse, Course.submitFreeCourse, User.getMyTryCourse): the trial sessions of each course and the trial bookings each user has made.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import backend.Backend.Fail;
import backend.Backend.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A course whose {@code ishavefreecourse} is 1 offers the trial sessions listed under its
 * {@code freecourses} in data/courses.json (each {@code goods_id}, {@code point_name},
 * {@code cktimeweek}, {@code cktime}). A user may book one trial of each course. A booking keeps
 * what the trial list shows: {@code tyorder_sn}, {@code dateline} (when it was made),
 * {@code gname}, {@code contactname}, {@code contactphone}, {@code pointstr}, {@code skupic},
 * {@code gid} (the course id, which the list hands to the sign-up screen as its {@code cid}) and
 * the session's {@code goods_id} and {@code tiptext}; {@code buystatus} is the course's own, read
 * when the list is sent.
 */
public class Trials {

	/** Rows per page of User.getMyTryCourse. */
	static final int PAGE_SIZE = 10;

	/** User id → that user's trial bookings, oldest first. */
	public static final Map<String, List<JSONObject>> byUser = new LinkedHashMap<String, List<JSONObject>>();

	static int nextSn = 1;

	/** The user's bookings (made empty on first use). */
	public static List<JSONObject> of(String userId) {
		List<JSONObject> bookings = byUser.get(userId);
		if (bookings == null) {
			bookings = new ArrayList<JSONObject>();
			byUser.put(userId, bookings);
		}
		return bookings;
	}

	static Accounts.Account user(Request req) throws Fail {
		Accounts.Account a = Accounts.byId(req.param("user_id"));
		if (!Accounts.authOf(req, a)) {
			throw new Fail("登录信息已失效，请重新登录");
		}
		return a;
	}

	/** The session as the trial screen lists it: where, which day, what time. */
	static String tiptext(JSONObject session) {
		return session.getString("point_name") + " " + session.getString("cktimeweek") + " "
				+ session.getString("cktime");
	}

	/** The trial sessions of a course; empty when the course offers no trial. */
	static JSONArray sessions(JSONObject course) {
		JSONArray sessions = course.getJSONArray("freecourses");
		return course.getIntValue("ishavefreecourse") != 1 || sessions == null ? new JSONArray() : sessions;
	}

	/** Course.checkFreeCourse: cid → the course's trial sessions [{tiptext, goods_id}]. */
	static Object checkFreeCourse(Request req) throws Fail {
		JSONArray sessions = sessions(Courses.course(req));
		if (sessions.isEmpty()) {
			throw new Fail("该课程暂无免费体验课");
		}
		JSONArray list = new JSONArray();
		for (int i = 0; i < sessions.size(); i++) {
			JSONObject row = new JSONObject(true);
			row.put("tiptext", tiptext(sessions.getJSONObject(i)));
			row.put("goods_id", sessions.getJSONObject(i).getString("goods_id"));
			list.add(row);
		}
		return list;
	}

	/**
	 * Course.submitFreeCourse: auth, user_id, goods_id (a trial session), applyname, applyphone →
	 * the booking is stored; answers its number. One trial per course and user.
	 */
	static Object submitFreeCourse(Request req) throws Fail {
		Accounts.Account a = user(req);
		String goodsId = req.param("goods_id");
		JSONObject course = null, session = null;
		for (String cid : Courses.courses.keySet()) {
			JSONArray sessions = sessions(Courses.courses.getJSONObject(cid));
			for (int i = 0; i < sessions.size(); i++) {
				if (sessions.getJSONObject(i).getString("goods_id").equals(goodsId)) {
					course = Courses.courses.getJSONObject(cid);
					session = sessions.getJSONObject(i);
				}
			}
		}
		if (session == null) {
			throw new Fail("请选择体验课时间");
		}
		String name = Accounts.required(req, "applyname", "请输入联系人姓名");
		String phone = Accounts.required(req, "applyphone", "请输入联系人电话");
		if (!phone.matches("1[0-9]{10}")) {
			throw new Fail("请输入正确的手机号码");
		}
		for (JSONObject b : of(a.userId)) {
			if (b.getString("gid").equals(course.getString("cid"))) {
				throw new Fail("您已申请过该课程的免费体验课");
			}
		}
		JSONObject booking = new JSONObject(true);
		booking.put("tyorder_sn", "TY" + (100000 + nextSn++));
		booking.put("dateline", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		booking.put("gname", course.getString("gname"));
		booking.put("contactname", name);
		booking.put("contactphone", phone);
		booking.put("pointstr", session.getString("point_name"));
		booking.put("skupic", course.getString("skupic"));
		booking.put("gid", course.getString("cid"));
		booking.put("goods_id", goodsId);
		booking.put("tiptext", tiptext(session));
		of(a.userId).add(booking);
		JSONObject content = new JSONObject(true);
		content.put("tyorder_sn", booking.getString("tyorder_sn"));
		return content;
	}

	/**
	 * User.getMyTryCourse: auth, user_id, page (from 1) → that page of the user's bookings, newest
	 * first, each with its course's {@code buystatus} (1 open for sign-up, 0 closed).
	 */
	static Object getMyTryCourse(Request req) throws Fail {
		Accounts.Account a = user(req);
		int page;
		try {
			page = Integer.parseInt(req.param("page"));
		} catch (NumberFormatException e) {
			throw new Fail("参数错误");
		}
		List<JSONObject> bookings = of(a.userId);
		JSONArray list = new JSONArray();
		for (int i = Math.max(page - 1, 0) * PAGE_SIZE; i < Math.min(page * PAGE_SIZE, bookings.size()); i++) {
			JSONObject b = bookings.get(bookings.size() - 1 - i);
			JSONObject row = new JSONObject(new LinkedHashMap<String, Object>(b.getInnerMap()));
			JSONObject course = Courses.courses.getJSONObject(b.getString("gid"));
			row.put("buystatus", course == null ? 0 : course.getIntValue("buystatus"));
			list.add(row);
		}
		return list;
	}
}
