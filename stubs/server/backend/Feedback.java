// Stand-in for the app's backend, feedback part (v2 Comm.getUniversalProblem, Comm.getUserProblem, Comm.sumbitFeedback): the common questions and each user's feedback thread.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import backend.Backend.Fail;
import backend.Backend.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The common questions, seeded from data/faq.json, and one feedback thread per user, oldest first.
 * A message is {@code {"flag":9,"content"}} when the user sent it, {@code {"flag":8,"content"}}
 * for a reply from the service; only something outside the app (the service desk) adds replies.
 */
public class Feedback {

	public static final int SERVICE = 8;
	public static final int USER = 9;

	/** faq.json: [{"question","answer"}, ...] */
	public static JSONArray faq;
	/** User id → the user's thread. */
	public static final Map<String, List<JSONObject>> threads = new LinkedHashMap<String, List<JSONObject>>();

	/** Loads the seed data, replacing any state. */
	static void load() throws IOException {
		faq = JSON.parseArray(Backend.readData("faq.json"));
		threads.clear();
	}

	/** The user's thread (made empty on first use). */
	public static List<JSONObject> thread(String userId) {
		List<JSONObject> thread = threads.get(userId);
		if (thread == null) {
			thread = new ArrayList<JSONObject>();
			threads.put(userId, thread);
		}
		return thread;
	}

	public static JSONObject message(int flag, String content) {
		JSONObject m = new JSONObject(true);
		m.put("flag", flag);
		m.put("content", content);
		return m;
	}

	/** The account named by user_id, when the request's auth is its own. */
	static Accounts.Account user(Request req) throws Fail {
		Accounts.Account a = Accounts.byId(req.param("user_id"));
		if (!Accounts.authOf(req, a)) {
			throw new Fail("登录信息已失效，请重新登录");
		}
		return a;
	}

	/** Comm.getUniversalProblem: the common questions with their answers. */
	static Object getUniversalProblem(Request req) {
		return faq;
	}

	/** Comm.getUserProblem: user_id → the user's thread. */
	static Object getUserProblem(Request req) throws Fail {
		return new JSONArray(new ArrayList<Object>(thread(user(req).userId)));
	}

	/** Comm.sumbitFeedback: user_id, content (also version, systemb) → added to the user's thread. */
	static Object sumbitFeedback(Request req) throws Fail {
		Accounts.Account a = user(req);
		String content = Accounts.required(req, "content", "请输入内容");
		JSONObject m = message(USER, content);
		thread(a.userId).add(m);
		return m;
	}
}
