// Stand-in for the app's backend, coupons at sign-up (v2 Mall.couponList, Mall.checkCoupon): which of the coupons a user holds can be used for a course.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import backend.Backend.Fail;
import backend.Backend.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the coupons kept in {@link Coupons#byUser}. A coupon may name the courses (or camps) it
 * applies to in {@code cids} (a list of course ids); one without {@code cids} applies to any course.
 * A coupon can be used when it is not used, not expired and applies to the course.
 */
public class CourseCoupons {

	/** Whether the coupon applies to course cid. */
	public static boolean appliesTo(JSONObject coupon, String cid) {
		JSONArray cids = coupon.getJSONArray("cids");
		return cids == null || cids.contains(cid);
	}

	/** The user's coupons that can be used now for course cid, in the order they were given. */
	public static List<JSONObject> usable(String userId, String cid) {
		List<JSONObject> usable = new ArrayList<JSONObject>();
		List<JSONObject> held = Coupons.byUser.get(userId);
		if (held != null) {
			for (JSONObject c : held) {
				if (c.getIntValue("isused") == 0 && !Coupons.expired(c) && appliesTo(c, cid)) {
					usable.add(c);
				}
			}
		}
		return usable;
	}

	/** The account named by user_id, when the request's auth is its own. */
	static Accounts.Account user(Request req) throws Fail {
		Accounts.Account a = Accounts.byId(req.param("user_id"));
		if (!Accounts.authOf(req, a)) {
			throw new Fail("登录信息已失效，请重新登录");
		}
		return a;
	}

	/** Mall.couponList: auth, user_id, cid → the user's coupons usable for that course. */
	static Object couponList(Request req) throws Fail {
		return new JSONArray(new ArrayList<Object>(usable(user(req).userId, req.param("cid"))));
	}

	/** Mall.checkCoupon: auth, user_id, cid → {coupontotle: how many coupons are usable for it}. */
	static Object checkCoupon(Request req) throws Fail {
		JSONObject c = new JSONObject(true);
		c.put("coupontotle", usable(user(req).userId, req.param("cid")).size());
		return c;
	}
}
