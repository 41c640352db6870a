// Stand-in for the app's backend, sign-up part (v2 Mall.getSMSCode, Mall.getCampItem, Mall.getPrice, Mall.submitOrder): the code texted at sign-up, a camp's sessions, the price of an order and the order itself.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belvolio.server.MD5ForPwd;

import backend.Backend.Fail;
import backend.Backend.Request;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * What can be ordered is a goods: a time slot of a course ({@link Courses}, {@code goods_id} in a
 * venue's {@code cktimelist}) or a session of a camp ({@link Camps}, {@code goods_id} in the camp's
 * {@code sessions}: {@code tiptext}, {@code lat}, {@code lng}, {@code goods_id}, {@code price}).
 * An order is for one goods, for some of the user's attendees ({@link Members}), with at most one
 * coupon usable for that course or camp ({@link CourseCoupons}); it costs the goods' price for each
 * attendee less the coupon's {@code coupon_price}, never below 0. The sign-up code is texted to the
 * phone: it is kept in {@link Accounts#smsCodes} and the screen gets only its hash.
 */
public class Signup {

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/** Mall.getSMSCode: user_id, phone → a new code texted to the phone; answers md5(code + "mamajian"). */
	static Object getSMSCode(Request req) throws Fail {
		CourseCoupons.user(req);
		String phone = Accounts.required(req, "phone", "请输入手机号");
		if (!phone.matches("1\\d{10}")) {
			throw new Fail("手机号格式不正确");
		}
		String code = Accounts.newCode();
		Accounts.smsCodes.put(phone, code);
		return MD5ForPwd.EncoderByMd5(code + "mamajian");
	}

	/** Mall.getCampItem: cid → the camp's sessions. */
	static Object getCampItem(Request req) throws Fail {
		String cid = req.param("cid");
		JSONObject camp = cid == null ? null : Camps.camps.getJSONObject(cid);
		if (camp == null) {
			throw new Fail("营地不存在");
		}
		JSONArray sessions = camp.getJSONArray("sessions");
		return sessions == null ? new JSONArray() : sessions;
	}

	/**
	 * The goods with this id: {@code cid}, {@code order_type} (1 course, 2 camp), {@code gname},
	 * {@code skupic}, {@code price}, {@code pointstr} (where and when), {@code lat}, {@code lng}.
	 */
	static JSONObject goods(String goodsId) throws Fail {
		for (String cid : Courses.courses.keySet()) {
			JSONObject course = Courses.courses.getJSONObject(cid);
			JSONArray venues = course.getJSONArray("venues");
			for (int i = 0; venues != null && i < venues.size(); i++) {
				JSONObject venue = venues.getJSONObject(i);
				JSONArray slots = venue.getJSONArray("cktimelist");
				for (int j = 0; j < slots.size(); j++) {
					JSONObject slot = slots.getJSONObject(j);
					if (slot.getString("goods_id").equals(goodsId)) {
						return goods(cid, 1, course, slot.getString("price"), venue.getString("point_name")
								+ "\n(" + slot.getString("cktime") + slot.getString("cktimeweek") + ")", venue);
					}
				}
			}
		}
		for (String cid : Camps.camps.keySet()) {
			JSONObject camp = Camps.camps.getJSONObject(cid);
			JSONArray sessions = camp.getJSONArray("sessions");
			for (int i = 0; sessions != null && i < sessions.size(); i++) {
				JSONObject session = sessions.getJSONObject(i);
				if (session.getString("goods_id").equals(goodsId)) {
					return goods(cid, 2, camp, session.getString("price"), session.getString("tiptext"), session);
				}
			}
		}
		throw new Fail("商品不存在");
	}

	static JSONObject goods(String cid, int type, JSONObject item, String price, String pointstr, JSONObject place) {
		JSONObject g = new JSONObject(true);
		g.put("cid", cid);
		g.put("order_type", type);
		g.put("gname", item.getString("gname"));
		g.put("skupic", item.getString("skupic"));
		g.put("price", price);
		g.put("pointstr", pointstr);
		g.put("lat", place.getString("lat"));
		g.put("lng", place.getString("lng"));
		return g;
	}

	/** The user's attendees named in member_ids (comma-joined member_id). */
	static List<JSONObject> members(Accounts.Account a, Request req) throws Fail {
		String ids = req.param("member_ids");
		if (ids == null || ids.trim().isEmpty()) {
			throw new Fail("请添加成员");
		}
		List<JSONObject> members = new ArrayList<JSONObject>();
		for (String id : ids.split(",")) {
			JSONObject m = Members.find(a.userId, id.trim());
			if (m == null) {
				throw new Fail("成员不存在");
			}
			members.add(m);
		}
		return members;
	}

	/** The coupon named by coupon_id (" " or none: no coupon), when the user can use it for course cid. */
	static JSONObject coupon(Accounts.Account a, Request req, String cid) throws Fail {
		String id = req.param("coupon_id");
		if (id == null || id.trim().isEmpty()) {
			return null;
		}
		for (JSONObject c : CourseCoupons.usable(a.userId, cid)) {
			if (c.getString("coupon_id").equals(id.trim())) {
				return c;
			}
		}
		throw new Fail("优惠券不可用");
	}

	/** The goods' price for each attendee, less the coupon, never below 0. */
	static String amount(JSONObject goods, int attendees, JSONObject coupon) {
		BigDecimal total = new BigDecimal(goods.getString("price")).multiply(BigDecimal.valueOf(attendees));
		if (coupon != null) {
			total = total.subtract(new BigDecimal(coupon.getString("coupon_price"))).max(BigDecimal.ZERO);
		}
		return total.stripTrailingZeros().toPlainString();
	}

	/** Mall.getPrice: user_id, goods_id, member_ids, coupon_id → {order_amount}. */
	static Object getPrice(Request req) throws Fail {
		Accounts.Account a = CourseCoupons.user(req);
		JSONObject goods = goods(req.param("goods_id"));
		List<JSONObject> members = members(a, req);
		JSONObject c = new JSONObject(true);
		c.put("order_amount", amount(goods, members.size(), coupon(a, req, goods.getString("cid"))));
		return c;
	}

	/**
	 * Mall.submitOrder: user_id, cid, goods_id (of that course or camp), member_ids, coupon_id,
	 * contactname, phone → a new unpaid order, {order_id, order_amount}; the coupon becomes used.
	 */
	static Object submitOrder(Request req) throws Fail {
		Accounts.Account a = CourseCoupons.user(req);
		JSONObject goods = goods(req.param("goods_id"));
		if (!goods.getString("cid").equals(req.param("cid"))) {
			throw new Fail("商品不存在");
		}
		List<JSONObject> members = members(a, req);
		JSONObject coupon = coupon(a, req, goods.getString("cid"));
		String name = Accounts.required(req, "contactname", "请输入联系人姓名");
		String phone = Accounts.required(req, "phone", "请输入联系方式");
		if (!phone.matches("1\\d{10}")) {
			throw new Fail("手机号格式不正确");
		}
		JSONObject order = new JSONObject(true);
		order.put("cid", goods.getString("cid"));
		order.put("goods_id", req.param("goods_id"));
		order.put("order_type", goods.getIntValue("order_type"));
		order.put("add_time", LocalDateTime.now().format(TIME));
		order.put("order_extent_info", goods.getString("gname"));
		order.put("goods_sku", goods.getString("skupic"));
		order.put("goods_price", goods.getString("price"));
		order.put("goods_number", members.size());
		order.put("coupon_id", coupon == null ? "" : coupon.getString("coupon_id"));
		order.put("order_amount", amount(goods, members.size(), coupon));
		order.put("contact_name", name);
		order.put("contact_tel", phone);
		order.put("pointstr", goods.getString("pointstr"));
		order.put("lat", goods.getString("lat"));
		order.put("lng", goods.getString("lng"));
		JSONArray attendees = new JSONArray();
		for (JSONObject m : members) {
			JSONObject one = new JSONObject(true);
			one.put("member_name", m.getString("name"));
			one.put("member_age", m.getString("age"));
			attendees.add(one);
		}
		order.put("members", attendees);
		Orders.add(a.userId, order);
		if (coupon != null) {
			coupon.put("isused", 1);
		}
		JSONObject c = new JSONObject(true);
		c.put("order_id", order.getString("order_id"));
		c.put("order_amount", order.getString("order_amount"));
		return c;
	}
}
