// Stand-in for the app's backend, messages part (v2 User.getMsgList, User.checkUnreadMsg): the messages each user has been sent, read or unread.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import backend.Backend.Fail;
import backend.Backend.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Messages per user, seeded from data/messages.json (user id → messages). A message:
 * {@code msg_content}, {@code dateline} (yyyy-MM-dd HH:mm) and {@code is_read} (0/1). A message
 * counts as read once a page holding it has been sent to the user's message screen.
 */
public class Messages {

	/** Rows per page of User.getMsgList. */
	static final int PAGE_SIZE = 10;

	/** User id → that user's messages. */
	public static final Map<String, List<JSONObject>> byUser = new LinkedHashMap<String, List<JSONObject>>();

	/** Loads the seed data, replacing any state. */
	static void load() throws IOException {
		byUser.clear();
		JSONObject seed = JSON.parseObject(Backend.readData("messages.json"));
		for (String userId : seed.keySet()) {
			JSONArray messages = seed.getJSONArray(userId);
			for (int i = 0; i < messages.size(); i++) {
				JSONObject m = messages.getJSONObject(i);
				send(userId, m.getString("msg_content"), m.getString("dateline")).put("is_read",
						m.getIntValue("is_read"));
			}
		}
	}

	/** Sends the user a new, unread message. */
	public static JSONObject send(String userId, String content, String dateline) {
		JSONObject m = new JSONObject(true);
		m.put("msg_content", content);
		m.put("dateline", dateline);
		m.put("is_read", 0);
		List<JSONObject> messages = byUser.get(userId);
		if (messages == null) {
			messages = new ArrayList<JSONObject>();
			byUser.put(userId, messages);
		}
		messages.add(m);
		return m;
	}

	static List<JSONObject> of(String userId) {
		List<JSONObject> messages = byUser.get(userId);
		return messages == null ? new ArrayList<JSONObject>() : messages;
	}

	/**
	 * User.getMsgList: auth, user_id, page (from 1) → that page of the user's messages, unread
	 * first, newest first within each; the rows sent are read from then on.
	 */
	static Object getMsgList(Request req) throws Fail {
		Accounts.Account a = Accounts.byId(req.param("user_id"));
		if (!Accounts.authOf(req, a)) {
			throw new Fail("登录信息已失效，请重新登录");
		}
		int page;
		try {
			page = Integer.parseInt(req.param("page"));
		} catch (NumberFormatException e) {
			throw new Fail("参数错误");
		}
		List<JSONObject> sorted = new ArrayList<JSONObject>(of(a.userId));
		sorted.sort(Comparator.comparingInt((JSONObject m) -> m.getIntValue("is_read"))
				.thenComparing((JSONObject m) -> m.getString("dateline"), Comparator.reverseOrder()));
		JSONArray list = new JSONArray();
		for (int i = Math.max(page - 1, 0) * PAGE_SIZE; i < Math.min(page * PAGE_SIZE, sorted.size()); i++) {
			JSONObject m = sorted.get(i);
			list.add(new JSONObject(new LinkedHashMap<String, Object>(m.getInnerMap())));
			m.put("is_read", 1);
		}
		return list;
	}

	/** User.checkUnreadMsg: auth, user_id → how many unread messages the user has ("0" when unknown). */
	static Object checkUnreadMsg(Request req) {
		Accounts.Account a = Accounts.byId(req.param("user_id"));
		int unread = 0;
		if (Accounts.authOf(req, a)) {
			for (JSONObject m : of(a.userId)) {
				if (m.getIntValue("is_read") == 0) {
					unread++;
				}
			}
		}
		return String.valueOf(unread);
	}
}
