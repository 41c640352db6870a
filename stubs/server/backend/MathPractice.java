// Stand-in for the app's backend, math practice part (v2 Practice.getGradePracticeMath, Practice.uploadmathpracticeresult, User.getMathRank): the questions of each book's math items, each user's results and the math leaderboard.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import backend.Backend.Fail;
import backend.Backend.Request;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Math items from data/math_items.json: books ({@code bookid}, {@code bookname}) with
 * {@code itemlist} of grades ({@code grade}, {@code list} of items {@code item_id},
 * {@code itemname}, {@code items}); an item's {@code items} are its questions
 * {@code {itemstr, answer}}, "##" marking the blank in itemstr. Uploaded results are kept per
 * user; a user's math percent is the share of right answers over all the user's results, and the
 * leaderboard orders users by it.
 */
public class MathPractice {

	/** math_items.json. */
	public static JSONArray books;
	/**
	 * User id → the user's results, oldest first: {@code bookid}, {@code item_id}, {@code timeuse}
	 * and {@code avgtime} (seconds), {@code correctnum}, {@code nums}, {@code star}.
	 */
	public static final Map<String, List<JSONObject>> resultsByUser = new LinkedHashMap<String, List<JSONObject>>();

	/** Loads the seed data, replacing any state. */
	static void load() throws IOException {
		books = JSON.parseArray(Backend.readData("math_items.json"));
		resultsByUser.clear();
	}

	/** The item with this id in this book (id 0: the book's first item), or null. */
	public static JSONObject item(String bookid, String itemId) {
		for (int b = 0; b < books.size(); b++) {
			JSONObject book = books.getJSONObject(b);
			if (!book.getString("bookid").equals(bookid)) {
				continue;
			}
			JSONArray grades = book.getJSONArray("itemlist");
			for (int g = 0; g < grades.size(); g++) {
				JSONArray items = grades.getJSONObject(g).getJSONArray("list");
				for (int i = 0; i < items.size(); i++) {
					if (items.getJSONObject(i).getString("item_id").equals(itemId) || "0".equals(itemId)) {
						return items.getJSONObject(i);
					}
				}
			}
		}
		return null;
	}

	/** Stars for a result: at least 90% right 3, at least 60% 2, any right 1, none 0. */
	public static int star(int correct, int nums) {
		if (correct * 10 >= nums * 9) {
			return 3;
		}
		if (correct * 10 >= nums * 6) {
			return 2;
		}
		return correct > 0 ? 1 : 0;
	}

	/** {right answers, questions} over all the user's results. */
	static int[] totals(String userId) {
		int[] t = new int[2];
		List<JSONObject> results = resultsByUser.get(userId);
		if (results != null) {
			for (JSONObject r : results) {
				t[0] += r.getIntValue("correctnum");
				t[1] += r.getIntValue("nums");
			}
		}
		return t;
	}

	/** A percent of right answers as the rank screen shows it before "%": one decimal at most. */
	static String percent(int[] t) {
		if (t[1] == 0) {
			return "0";
		}
		return new BigDecimal(t[0] * 100).divide(new BigDecimal(t[1]), 1, RoundingMode.HALF_UP)
				.stripTrailingZeros().toPlainString();
	}

	/** Whether other is in the user's range: "class" same school and class, "school" same school, else all. */
	static boolean inRange(Accounts.Account user, Accounts.Account other, String range) {
		if (user == other || "all".equals(range)) {
			return true;
		}
		boolean school = !user.schoolId.isEmpty() && user.schoolId.equals(other.schoolId);
		if ("school".equals(range)) {
			return school;
		}
		if ("class".equals(range)) {
			return school && !user.className.isEmpty() && user.className.equals(other.className);
		}
		return true;
	}

	/**
	 * The users in the range who have results, best first: higher percent, then more right
	 * answers, then the earlier account.
	 */
	static List<Accounts.Account> ranked(Accounts.Account user, String range) {
		List<Accounts.Account> ranked = new ArrayList<Accounts.Account>();
		for (Accounts.Account other : Accounts.accounts.values()) {
			if (totals(other.userId)[1] > 0 && inRange(user, other, range)) {
				ranked.add(other);
			}
		}
		ranked.sort((a, b) -> {
			int[] ta = totals(a.userId);
			int[] tb = totals(b.userId);
			long byPercent = (long) tb[0] * ta[1] - (long) ta[0] * tb[1];
			if (byPercent != 0) {
				return byPercent > 0 ? 1 : -1;
			}
			return tb[0] != ta[0] ? tb[0] - ta[0] : 0;
		});
		return ranked;
	}

	static Accounts.Account user(Request req) throws Fail {
		Accounts.Account a = Accounts.byId(req.param("user_id"));
		if (!Accounts.authOf(req, a)) {
			throw new Fail("登录信息已失效，请重新登录");
		}
		return a;
	}

	static int number(Request req, String name) throws Fail {
		try {
			return Integer.parseInt(req.param(name));
		} catch (NumberFormatException e) {
			throw new Fail("参数错误");
		}
	}

	/** Practice.getGradePracticeMath: bookid, item_id → the item's questions [{itemstr, answer}]. */
	static Object getGradePracticeMath(Request req) throws Fail {
		JSONObject item = item(req.param("bookid"), req.param("item_id"));
		if (item == null) {
			throw new Fail("没有找到这一项的题目");
		}
		return item.getJSONArray("items");
	}

	/**
	 * Practice.uploadmathpracticeresult: auth, user_id, bookid, item_id, timeuse, arvgtime,
	 * correctnum, nums → the result is kept; answers its {@code star} and the user's national
	 * {@code rank} after it.
	 */
	static Object uploadmathpracticeresult(Request req) throws Fail {
		Accounts.Account a = user(req);
		JSONObject item = item(req.param("bookid"), req.param("item_id"));
		if (item == null) {
			throw new Fail("没有找到这一项练习");
		}
		int correct = number(req, "correctnum");
		int nums = number(req, "nums");
		if (nums <= 0 || correct < 0 || correct > nums) {
			throw new Fail("参数错误");
		}
		JSONObject result = new JSONObject(true);
		result.put("bookid", req.param("bookid"));
		result.put("item_id", item.getString("item_id"));
		result.put("timeuse", number(req, "timeuse"));
		result.put("avgtime", number(req, "arvgtime"));
		result.put("correctnum", correct);
		result.put("nums", nums);
		result.put("star", star(correct, nums));
		List<JSONObject> results = resultsByUser.get(a.userId);
		if (results == null) {
			results = new ArrayList<JSONObject>();
			resultsByUser.put(a.userId, results);
		}
		results.add(result);
		JSONObject content = new JSONObject(true);
		content.put("star", result.getIntValue("star"));
		content.put("rank", String.valueOf(ranked(a, "all").indexOf(a) + 1));
		return content;
	}

	/**
	 * User.getMathRank: auth, user_id, range (class / school / all) → the user's own place
	 * ({@code rank}, "" without results), {@code realname}, {@code avatar}, {@code mathpercent};
	 * {@code infoflag} 1 while the profile lacks name, school or class; {@code shareflag} 1 when
	 * nobody else in the range has results; {@code ranklist} of every ranked user in the range
	 * {@code {rank, realname, mathpercent, avatar}}, best first.
	 */
	static Object getMathRank(Request req) throws Fail {
		Accounts.Account a = user(req);
		List<Accounts.Account> ranked = ranked(a, req.param("range"));
		JSONArray list = new JSONArray();
		for (int i = 0; i < ranked.size(); i++) {
			Accounts.Account r = ranked.get(i);
			JSONObject row = new JSONObject(true);
			row.put("rank", String.valueOf(i + 1));
			row.put("realname", r.realname);
			row.put("mathpercent", percent(totals(r.userId)));
			row.put("avatar", r.avatar);
			list.add(row);
		}
		int place = ranked.indexOf(a);
		JSONObject content = new JSONObject(true);
		content.put("rank", place < 0 ? "" : String.valueOf(place + 1));
		content.put("realname", a.realname);
		content.put("avatar", a.avatar);
		content.put("mathpercent", percent(totals(a.userId)));
		content.put("infoflag", a.realname.isEmpty() || a.schoolId.isEmpty() || a.className.isEmpty() ? 1 : 0);
		content.put("shareflag", ranked.size() - (place < 0 ? 0 : 1) == 0 ? 1 : 0);
		content.put("ranklist", list);
		return content;
	}
}
