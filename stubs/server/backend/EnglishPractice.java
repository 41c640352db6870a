// Stand-in for the app's backend, English practice part (v2 Practice.getdatalist, Practice.getdatalistforunit, Practice.uploadpracticeresult): the question bank and each user's results.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import backend.Backend.Fail;
import backend.Backend.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The question bank, seeded from data/english_questions.json: per book ({@code bookid},
 * {@code bookname}) its questions, each with {@code id}, {@code unit}, {@code page},
 * {@code category} (A1..A4, B1..B5), {@code key} and the fields the question type shows.
 * <p>
 * A practice is a set of a book's questions, named by its flag: {@code <bookid>-u<unit>} (one
 * unit), {@code <bookid>-p<page>} (one page) or {@code <bookid>-all} (the whole book, asked for
 * with page 0 or no page). An upload is scored against its practice: 10 points a right answer
 * plus 5 when it took at most 10 seconds; stars from the share of right answers (at least 90% 3,
 * 60% 2, 30% 1); rank among the best results of every user who did that practice.
 */
public class EnglishPractice {

	/** Book id → the book ({@code bookid}, {@code bookname}, {@code questions}). */
	public static final Map<String, JSONObject> books = new LinkedHashMap<String, JSONObject>();
	/**
	 * User id → that user's results, in upload order. A result: {@code user_id}, {@code bookid},
	 * {@code page}, {@code flag}, {@code correct}, {@code total}, {@code timeuse} (seconds),
	 * {@code credit}, {@code star}, {@code rank}, {@code answers} (the counted answers).
	 */
	public static final Map<String, List<JSONObject>> resultsByUser = new LinkedHashMap<String, List<JSONObject>>();

	static final int POINTS = 10, FAST_BONUS = 5, FAST_SECONDS = 10;

	/** Loads the seed data, replacing any state. */
	static void load() throws IOException {
		books.clear();
		resultsByUser.clear();
		JSONArray seed = JSON.parseObject(Backend.readData("english_questions.json")).getJSONArray("books");
		for (int i = 0; i < seed.size(); i++) {
			JSONObject book = seed.getJSONObject(i);
			books.put(book.getString("bookid"), book);
		}
	}

	static Accounts.Account user(Request req) throws Fail {
		Accounts.Account a = Accounts.byId(req.param("user_id"));
		if (!Accounts.authOf(req, a)) {
			throw new Fail("登录信息已失效，请重新登录");
		}
		return a;
	}

	static JSONObject book(String bookid) throws Fail {
		JSONObject book = books.get(bookid);
		if (book == null) {
			throw new Fail("这本书还没有题库");
		}
		return book;
	}

	static boolean absent(String page) {
		return page == null || page.isEmpty() || page.equals("null") || page.equals("0");
	}

	/** The practice's questions, in bank order; null for a flag that names no practice. */
	public static List<JSONObject> questions(String flag) {
		int dash = flag == null ? -1 : flag.lastIndexOf('-');
		JSONObject book = dash < 0 ? null : books.get(flag.substring(0, dash));
		if (book == null) {
			return null;
		}
		String part = flag.substring(dash + 1);
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray all = book.getJSONArray("questions");
		for (int i = 0; i < all.size(); i++) {
			JSONObject q = all.getJSONObject(i);
			if (part.equals("all") || part.equals("u" + q.getString("unit")) || part.equals("p" + q.getString("page"))) {
				list.add(q);
			}
		}
		return part.equals("all") || part.matches("[up].+") ? list : null;
	}

	/** The practice content the app reads: pb_id, flag, bookname, the user's stars, people, accuracy, practice. */
	static JSONObject practice(Accounts.Account a, JSONObject book, String flag) {
		JSONObject content = new JSONObject(true);
		content.put("pb_id", book.getString("bookid"));
		content.put("flag", flag);
		content.put("bookname", book.getString("bookname"));
		int best = 0, correct = 0, total = 0;
		Set<String> people = new HashSet<String>();
		for (List<JSONObject> results : resultsByUser.values()) {
			for (JSONObject r : results) {
				if (flag.equals(r.getString("flag"))) {
					people.add(r.getString("user_id"));
					correct += r.getIntValue("correct");
					total += r.getIntValue("total");
					if (r.getString("user_id").equals(a.userId)) {
						best = Math.max(best, r.getIntValue("star"));
					}
				}
			}
		}
		content.put("star_nums", best);
		content.put("people_nums", String.valueOf(people.size()));
		content.put("correct_p", String.valueOf(total == 0 ? 0 : Math.round(correct * 100f / total)));
		content.put("practice", new JSONArray(new ArrayList<Object>(questions(flag))));
		return content;
	}

	/** Practice.getdatalist: auth, user_id, bookid, page (0 or none: the whole book) → the practice. */
	static Object getdatalist(Request req) throws Fail {
		Accounts.Account a = user(req);
		JSONObject book = book(req.param("bookid"));
		String page = req.param("page");
		return practice(a, book, book.getString("bookid") + (absent(page) ? "-all" : "-p" + page));
	}

	/** Practice.getdatalistforunit: auth, user_id, bookid, unit → the unit's practice. */
	static Object getdatalistforunit(Request req) throws Fail {
		Accounts.Account a = user(req);
		JSONObject book = book(req.param("bookid"));
		String unit = req.param("unit");
		if (absent(unit)) {
			throw new Fail("请选择单元");
		}
		return practice(a, book, book.getString("bookid") + "-u" + unit);
	}

	/**
	 * Practice.uploadpracticeresult: auth, user_id, bookid, page, flag, practiceJson (unsigned:
	 * [{p_id, is_correct, timeuse}], one per check) → credit, rank, ranktip, star. An answer
	 * counts once (its first record) and only for a question of the practice.
	 */
	static Object uploadpracticeresult(Request req) throws Fail {
		Accounts.Account a = user(req);
		String flag = req.param("flag");
		List<JSONObject> questions = questions(flag);
		if (questions == null) {
			throw new Fail("练习不存在");
		}
		JSONArray answers;
		try {
			answers = JSON.parseArray(req.param("practiceJson"));
		} catch (JSONException e) {
			answers = null;
		}
		if (answers == null) {
			throw new Fail("没有答题记录");
		}
		Set<Integer> ids = new HashSet<Integer>();
		for (JSONObject q : questions) {
			ids.add(q.getIntValue("id"));
		}
		Map<Integer, JSONObject> counted = new LinkedHashMap<Integer, JSONObject>();
		for (int i = 0; i < answers.size(); i++) {
			JSONObject answer = answers.getJSONObject(i);
			int id = answer.getIntValue("p_id");
			if (ids.contains(id) && !counted.containsKey(id)) {
				counted.put(id, answer);
			}
		}
		int correct = 0, credit = 0, time = 0;
		for (JSONObject answer : counted.values()) {
			int seconds = Math.max(0, answer.getIntValue("timeuse"));
			time += seconds;
			if (answer.getIntValue("is_correct") == 1) {
				correct++;
				credit += POINTS + (seconds <= FAST_SECONDS ? FAST_BONUS : 0);
			}
		}
		int total = questions.size();
		JSONObject result = new JSONObject(true);
		result.put("user_id", a.userId);
		result.put("bookid", req.param("bookid"));
		result.put("page", req.param("page"));
		result.put("flag", flag);
		result.put("correct", correct);
		result.put("total", total);
		result.put("timeuse", time);
		result.put("credit", credit);
		result.put("star", stars(correct, total));
		result.put("answers", new JSONArray(new ArrayList<Object>(counted.values())));

		// 排名:比这次得分高的其他用户(按各自最好成绩)人数 + 1
		Map<String, Integer> bestOthers = new HashMap<String, Integer>();
		for (List<JSONObject> results : resultsByUser.values()) {
			for (JSONObject r : results) {
				String uid = r.getString("user_id");
				if (flag.equals(r.getString("flag")) && !uid.equals(a.userId)) {
					bestOthers.put(uid, Math.max(r.getIntValue("credit"), bestOthers.getOrDefault(uid, 0)));
				}
			}
		}
		int rank = 1;
		int above = Integer.MAX_VALUE;
		for (int best : bestOthers.values()) {
			if (best > credit) {
				rank++;
				above = Math.min(above, best);
			}
		}
		result.put("rank", rank);
		List<JSONObject> mine = resultsByUser.get(a.userId);
		if (mine == null) {
			mine = new ArrayList<JSONObject>();
			resultsByUser.put(a.userId, mine);
		}
		mine.add(result);

		JSONObject content = new JSONObject(true);
		content.put("credit", String.valueOf(credit));
		content.put("rank", String.valueOf(rank));
		content.put("ranktip", rank == 1 ? "你是第一名,继续保持!" : "距离第" + (rank - 1) + "名还差" + (above - credit) + "分");
		content.put("star", result.getIntValue("star"));
		return content;
	}

	/** Stars from the share of right answers: at least 90% 3, 60% 2, 30% 1, else 0. */
	public static int stars(int correct, int total) {
		if (total == 0) {
			return 0;
		}
		int percent = correct * 100 / total;
		return percent >= 90 ? 3 : percent >= 60 ? 2 : percent >= 30 ? 1 : 0;
	}
}
