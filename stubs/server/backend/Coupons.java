// Stand-in for the app's backend, coupons part (v2 User.getMyCouponList): the coupons each user holds.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import backend.Backend.Fail;
import backend.Backend.Request;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Coupons held per user, seeded from data/coupons.json (user id → coupons). A coupon:
 * {@code coupon_id}, {@code coupon_sn}, {@code coupon_card_name}, {@code coupon_price},
 * {@code start_time}, {@code end_time} (yyyy-MM-dd), {@code use_info} (lines joined by "@@") and
 * {@code isused} (0/1, set to 1 when an order uses it). Whether it has expired is worked out from
 * {@code end_time} when it is listed. Other parts of the backend give coupons with {@link #give}.
 */
public class Coupons {

	/** User id → the coupons that user holds, in the order they were given. */
	public static final Map<String, List<JSONObject>> byUser = new LinkedHashMap<String, List<JSONObject>>();

	/** Coupons per page of User.getMyCouponList. */
	static final int PAGE_SIZE = 10;

	static int nextId = 1;

	/** Loads the seed data, replacing any state. */
	static void load() throws IOException {
		byUser.clear();
		nextId = 1;
		JSONObject seed = JSON.parseObject(Backend.readData("coupons.json"));
		for (String userId : seed.keySet()) {
			JSONArray coupons = seed.getJSONArray(userId);
			for (int i = 0; i < coupons.size(); i++) {
				give(userId, coupons.getJSONObject(i));
			}
		}
	}

	/** Gives the user a coupon; it gets a coupon_id and a coupon_sn when it has none, and isused 0. */
	public static JSONObject give(String userId, JSONObject coupon) {
		JSONObject c = new JSONObject(true);
		c.putAll(coupon);
		int id = nextId++;
		if (c.getString("coupon_id") == null) {
			c.put("coupon_id", String.valueOf(id));
		}
		if (c.getString("coupon_sn") == null) {
			c.put("coupon_sn", String.format("YH%08d", id));
		}
		if (c.get("isused") == null) {
			c.put("isused", 0);
		}
		List<JSONObject> held = byUser.get(userId);
		if (held == null) {
			held = new ArrayList<JSONObject>();
			byUser.put(userId, held);
		}
		held.add(c);
		return c;
	}

	/** Whether the coupon's last day has passed. */
	public static boolean expired(JSONObject coupon) {
		return LocalDate.parse(coupon.getString("end_time")).isBefore(LocalDate.now());
	}

	/** User.getMyCouponList: auth, user_id, page (from 1) → that page of the coupons the user holds, with isexpired. */
	static Object getMyCouponList(Request req) throws Fail {
		Accounts.Account a = Accounts.byId(req.param("user_id"));
		if (!Accounts.authOf(req, a)) {
			throw new Fail("登录信息已失效，请重新登录");
		}
		int page = Home.page(req);
		JSONArray list = new JSONArray();
		List<JSONObject> held = byUser.get(a.userId);
		if (held != null) {
			for (int i = Math.max(0, (page - 1) * PAGE_SIZE); i < held.size() && i < page * PAGE_SIZE; i++) {
				JSONObject coupon = held.get(i);
				JSONObject c = new JSONObject(true);
				c.putAll(coupon);
				c.put("isexpired", expired(coupon) ? 1 : 0);
				list.add(c);
			}
		}
		return list;
	}
}
