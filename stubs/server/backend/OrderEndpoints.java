// Stand-in for the app's backend, paying and looking at orders (v2 Mall.paymentCheck, User.getUserOrders, User.getUserOrderItem, User.setOrderReback): the payment parameters of an unpaid order, the user's orders page by page, one order, and refund requests.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belvolio.ctrl.CipherUtil;
import com.belvolio.server.ApiUrl;

import backend.Backend.Fail;
import backend.Backend.Request;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Reads and changes the orders kept in {@link Orders#byUser}. An order's state is kept once: its
 * {@code pay_status} (0 unpaid, 1 paid; a payment provider's notification sets it) and its
 * {@code reback_status} (1 once a refund was asked for). What the screens show of it
 * ({@code order_status}, {@code order_status_str}, {@code isshowpay}, {@code isrebackpay}) is
 * worked out from these two in every answer.
 */
public class OrderEndpoints {

	/**
	 * Orders on one page of User.getUserOrders. The order screen asks for the next page only once
	 * its list is longer than the screen (about three rows) and scrolled to the end, so a page
	 * must hold more than that.
	 */
	static final int PAGE_SIZE = 10;

	/** The app's payment codes. */
	static final String WECHAT = "20";
	static final String ALIPAY = "10";

	/** Where a payment provider would send its notification (nothing here sends one). */
	static final String NOTIFY_URL = "http://" + Backend.V2_HOST + "/Service/Mall.payNotify";

	static final Random random = new SecureRandom();
	static int prepays = 0;

	/** The account named by user_id, when the request's auth is its own. */
	static Accounts.Account user(Request req) throws Fail {
		Accounts.Account a = Accounts.byId(req.param("user_id"));
		if (!Accounts.authOf(req, a)) {
			throw new Fail("登录信息已失效，请重新登录");
		}
		return a;
	}

	/** The user's order named by order_id. */
	static JSONObject order(Request req) throws Fail {
		JSONObject order = Orders.find(user(req).userId, req.param("order_id"));
		if (order == null) {
			throw new Fail("订单不存在");
		}
		return order;
	}

	/** The order as the screens read it: its fields, and its state worked out from them. */
	static JSONObject view(JSONObject order) {
		boolean paid = order.getIntValue("pay_status") == 1;
		boolean reback = order.getIntValue("reback_status") == 1;
		JSONObject v = new JSONObject(true);
		v.putAll(order);
		v.put("order_status", !paid ? 0 : reback ? 2 : 1);
		v.put("order_status_str", !paid ? "待付款" : reback ? "退款处理中" : "已付款");
		v.put("isshowpay", paid ? 0 : 1);
		v.put("isrebackpay", paid && !reback ? 1 : 0);
		return v;
	}

	/**
	 * Mall.paymentCheck: user_id, order_id, payment (20 WeChat, 10 Alipay) → what the app hands to
	 * the payment SDK for this unpaid order: WeChat {prepayid, noncestr, timestamp, sign}, Alipay
	 * {out_trade_no, subject, body, total_fee, notify_url}.
	 */
	static Object paymentCheck(Request req) throws Fail {
		JSONObject order = order(req);
		if (order.getIntValue("pay_status") == 1) {
			throw new Fail("订单已支付");
		}
		String payment = req.param("payment");
		JSONObject p = new JSONObject(true);
		if (WECHAT.equals(payment)) {
			String prepayid = "wx" + order.getString("order_sn") + (++prepays);
			String noncestr = Long.toHexString(random.nextLong());
			String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
			p.put("prepayid", prepayid);
			p.put("noncestr", noncestr);
			p.put("timestamp", timestamp);
			p.put("sign", CipherUtil.generatePassword("noncestr=" + noncestr + "&package=Sign=WXPay&prepayid="
					+ prepayid + "&timestamp=" + timestamp + "&key=" + ApiUrl.SECRET_KEY).toUpperCase());
		} else if (ALIPAY.equals(payment)) {
			p.put("out_trade_no", order.getString("order_sn"));
			p.put("subject", order.getString("order_extent_info"));
			p.put("body", order.getString("pointstr"));
			p.put("total_fee", order.getString("order_amount"));
			p.put("notify_url", NOTIFY_URL);
		} else {
			throw new Fail("请选择支付方式");
		}
		return p;
	}

	/** User.getUserOrders: user_id, page (from 1) → {orderlist: that page of the orders, newest first}. */
	static Object getUserOrders(Request req) throws Fail {
		Accounts.Account a = user(req);
		int page = Home.page(req);
		List<JSONObject> orders = Orders.byUser.get(a.userId);
		JSONArray rows = new JSONArray();
		if (orders != null) {
			List<JSONObject> newest = new ArrayList<JSONObject>(orders);
			Collections.reverse(newest);
			for (int i = Math.max(0, (page - 1) * PAGE_SIZE); i < newest.size() && i < page * PAGE_SIZE; i++) {
				rows.add(view(newest.get(i)));
			}
		}
		JSONObject content = new JSONObject(true);
		content.put("orderlist", rows);
		return content;
	}

	/** User.getUserOrderItem: user_id, order_id → the order. */
	static Object getUserOrderItem(Request req) throws Fail {
		return view(order(req));
	}

	/** User.setOrderReback: user_id, order_id → a paid order is marked as asking for its refund. */
	static Object setOrderReback(Request req) throws Fail {
		JSONObject order = order(req);
		if (order.getIntValue("pay_status") != 1) {
			throw new Fail("订单未支付，不能申请退款");
		}
		if (order.getIntValue("reback_status") == 1) {
			throw new Fail("已申请退款，请耐心等待处理");
		}
		order.put("reback_status", 1);
		return order.getString("order_id");
	}
}
