// Stand-in for the app's backend, orders part: the orders each user has placed, paid or not.
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Orders held per user, newest last. An order is the JSON object the order screens read
 * ({@code order_id}, {@code order_sn}, {@code order_amount}, {@code pay_status}, ...); the sign-up,
 * pay and order endpoints create, read and change them here.
 */
public class Orders {

	/** User id → that user's orders. */
	public static final Map<String, List<JSONObject>> byUser = new LinkedHashMap<String, List<JSONObject>>();

	static int nextId = 5001;

	/** Stores a new unpaid order for the user, giving it its id and number. */
	public static JSONObject add(String userId, JSONObject order) {
		String id = String.valueOf(nextId++);
		order.put("order_id", id);
		order.put("order_sn", "BV" + id);
		order.put("pay_status", 0);
		List<JSONObject> orders = byUser.get(userId);
		if (orders == null) {
			orders = new ArrayList<JSONObject>();
			byUser.put(userId, orders);
		}
		orders.add(order);
		return order;
	}

	/** The user's order with this id, or null. */
	public static JSONObject find(String userId, String orderId) {
		List<JSONObject> orders = byUser.get(userId);
		if (orders != null) {
			for (JSONObject order : orders) {
				if (order.getString("order_id").equals(orderId)) {
					return order;
				}
			}
		}
		return null;
	}
}
