// Stand-in for the app's backend, attendees part (v2 Mall.getUserMemberList, Mall.addUserMember, Mall.editUserMember, Mall.delUserMember): the people each user signs up for courses.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import backend.Backend.Fail;
import backend.Backend.Request;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each user's attendees, in the order they were added: {@code member_id} (unique over all users),
 * {@code name}, {@code sex} ("男" or "女"; the app sends 1 or 0) and {@code age}.
 */
public class Members {

	/** User id → the user's attendees. */
	public static final Map<String, List<JSONObject>> byUser = new LinkedHashMap<String, List<JSONObject>>();

	static int nextMemberId = 1;

	/** The user's attendees (made empty on first use). */
	public static List<JSONObject> of(String userId) {
		List<JSONObject> members = byUser.get(userId);
		if (members == null) {
			members = new ArrayList<JSONObject>();
			byUser.put(userId, members);
		}
		return members;
	}

	/** The user's attendee with this id, or null. */
	public static JSONObject find(String userId, String memberId) {
		for (JSONObject m : of(userId)) {
			if (m.getString("member_id").equals(memberId)) {
				return m;
			}
		}
		return null;
	}

	/** The account named by user_id, when the request's auth is its own. */
	static Accounts.Account user(Request req) throws Fail {
		Accounts.Account a = Accounts.byId(req.param("user_id"));
		if (!Accounts.authOf(req, a)) {
			throw new Fail("登录信息已失效，请重新登录");
		}
		return a;
	}

	/** The request's name, sex and age put on the attendee. */
	static void fill(JSONObject m, Request req) throws Fail {
		String name = Accounts.required(req, "name", "请填写姓名");
		String sex = req.param("sex");
		if (!"1".equals(sex) && !"0".equals(sex)) {
			throw new Fail("请选择性别");
		}
		String age = req.param("age");
		m.put("name", name);
		m.put("sex", "1".equals(sex) ? "男" : "女");
		m.put("age", age == null ? "" : age.trim());
	}

	/** The user's attendee named by member_id. */
	static JSONObject member(Accounts.Account a, Request req) throws Fail {
		JSONObject m = find(a.userId, req.param("member_id"));
		if (m == null) {
			throw new Fail("成员不存在");
		}
		return m;
	}

	/** Mall.getUserMemberList: user_id → the user's attendees. */
	static Object getUserMemberList(Request req) throws Fail {
		return new JSONArray(new ArrayList<Object>(of(user(req).userId)));
	}

	/** Mall.addUserMember: user_id, name, sex (1 man, 0 woman), age → the new attendee. */
	static Object addUserMember(Request req) throws Fail {
		Accounts.Account a = user(req);
		JSONObject m = new JSONObject(true);
		m.put("member_id", String.valueOf(nextMemberId));
		fill(m, req);
		nextMemberId++;
		of(a.userId).add(m);
		return m;
	}

	/** Mall.editUserMember: user_id, member_id, name, sex, age → the changed attendee. */
	static Object editUserMember(Request req) throws Fail {
		Accounts.Account a = user(req);
		JSONObject m = member(a, req);
		JSONObject changed = new JSONObject(true);
		changed.put("member_id", m.getString("member_id"));
		fill(changed, req);
		m.putAll(changed);
		return m;
	}

	/** Mall.delUserMember: user_id, member_id → the attendee is removed. */
	static Object delUserMember(Request req) throws Fail {
		Accounts.Account a = user(req);
		JSONObject m = member(a, req);
		of(a.userId).remove(m);
		return m.getString("member_id");
	}
}
