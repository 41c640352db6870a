// Stand-in for the app's backend, person-centre part (v2 User.getUserInfo): each user's math and English standing, worked out from the practice results MathPractice and EnglishPractice hold.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import backend.Backend.Fail;
import backend.Backend.Request;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Math: the rank is the user's place on the math leaderboard of all users
 * ({@link MathPractice#ranked}); the gap is in percent points of right answers to the best user
 * of the user's school (of all users when the profile names no school); speed is 100 at
 * {@link #FAST_SECONDS} or less a question, less the slower.
 * <p>
 * English: a user's score is the sum, over the practices the user did, of the best credit in
 * each; the rank is one more than the number of users with a higher score, the gap is in points
 * to the best score in the school. The radar values are the percent of right answers among the
 * user's answers to each kind of question: vocabulary A1, A3, B2; listening B1, B5; translation
 * A2; grammar A4; situations B3, B4.
 */
public class PersonStats {

	/** Seconds a question at which the math speed is full. */
	static final int FAST_SECONDS = 10;

	static final String[][] SKILLS = { { "words", "A1", "A3", "B2" }, { "hearing", "B1", "B5" },
			{ "translate", "A2" }, { "grammar", "A4" }, { "intercourse", "B3", "B4" } };

	/**
	 * User.getUserInfo: auth, user_id → the user's math fields ({@code math_rank},
	 * {@code math_ranktipexschool}, {@code math_ranktipexscore}, {@code math_parcticetotle},
	 * {@code math_arvgtime}, {@code mathpercent}, {@code math_speed_percent},
	 * {@code math_corrent_percent}, {@code mathpracticeflag}), English fields ({@code rank},
	 * {@code ranktipexschool}, {@code ranktipexscore}, {@code practicetotle},
	 * {@code practiceavgtime}, {@code correct}, {@code words}, {@code hearing}, {@code translate},
	 * {@code grammar}, {@code intercourse}, {@code englishpracticeflag}) and the referrer's code
	 * the user entered ({@code invitation_code}).
	 */
	static Object getUserInfo(Request req) throws Fail {
		Accounts.Account a = Accounts.byId(req.param("user_id"));
		if (!Accounts.authOf(req, a)) {
			throw new Fail("登录信息已失效，请重新登录");
		}
		JSONObject c = new JSONObject(true);
		math(a, c);
		english(a, c);
		c.put("invitation_code", a.invitationCode);
		return c;
	}

	/** Where the user is compared: the school's name, or 全国 without a school. */
	static String place(Accounts.Account a) {
		String school = Accounts.schoolName(a.schoolId);
		return school.isEmpty() ? "全国" : school;
	}

	/** Whether other is compared with the user: same school, or everybody when the user has none. */
	static boolean sameSchool(Accounts.Account a, Accounts.Account other) {
		return a.schoolId.isEmpty() || a.schoolId.equals(other.schoolId);
	}

	static void math(Accounts.Account a, JSONObject c) {
		List<JSONObject> results = MathPractice.resultsByUser.get(a.userId);
		boolean practised = results != null && !results.isEmpty();
		int[] mine = MathPractice.totals(a.userId);
		int time = 0;
		if (practised) {
			for (JSONObject r : results) {
				time += r.getIntValue("timeuse");
			}
		}
		// 本校最好的正确率
		int[] best = null;
		for (Accounts.Account other : MathPractice.ranked(a, "all")) {
			int[] t = MathPractice.totals(other.userId);
			if (sameSchool(a, other) && (best == null || (long) t[0] * best[1] > (long) best[0] * t[1])) {
				best = t;
			}
		}
		int gap = 0;
		if (best != null) {
			double diff = 100.0 * best[0] / best[1] - (mine[1] == 0 ? 0 : 100.0 * mine[0] / mine[1]);
			gap = (int) Math.max(0, Math.ceil(diff - 1e-9));
		}
		c.put("math_rank", practised ? String.valueOf(MathPractice.ranked(a, "all").indexOf(a) + 1) : "");
		c.put("math_ranktipexschool", (practised && gap == 0 ? "" : "距") + place(a) + "第一名");
		c.put("math_ranktipexscore", gap);
		c.put("math_parcticetotle", String.valueOf(practised ? results.size() : 0));
		c.put("math_arvgtime", seconds(time, mine[1]));
		c.put("mathpercent", MathPractice.percent(mine));
		float avg = mine[1] == 0 ? 0 : (float) time / mine[1];
		c.put("math_speed_percent", !practised ? 0 : avg <= FAST_SECONDS ? 100 : Math.round(100 * FAST_SECONDS / avg));
		c.put("math_corrent_percent", mine[1] == 0 ? 0 : Math.round(100f * mine[0] / mine[1]));
		c.put("mathpracticeflag", practised ? 1 : 0);
	}

	/** The user's English score: the best credit of each practice the user did, added up. */
	static int englishScore(String userId) {
		Map<String, Integer> best = new HashMap<String, Integer>();
		List<JSONObject> results = EnglishPractice.resultsByUser.get(userId);
		if (results != null) {
			for (JSONObject r : results) {
				best.merge(r.getString("flag"), r.getIntValue("credit"), Math::max);
			}
		}
		int score = 0;
		for (int credit : best.values()) {
			score += credit;
		}
		return score;
	}

	static void english(Accounts.Account a, JSONObject c) {
		List<JSONObject> results = EnglishPractice.resultsByUser.get(a.userId);
		boolean practised = results != null && !results.isEmpty();
		int score = englishScore(a.userId);
		int above = 0, best = 0;
		for (Accounts.Account other : Accounts.accounts.values()) {
			List<JSONObject> theirs = EnglishPractice.resultsByUser.get(other.userId);
			if (theirs == null || theirs.isEmpty()) {
				continue;
			}
			int s = englishScore(other.userId);
			if (s > score) {
				above++;
			}
			if (sameSchool(a, other)) {
				best = Math.max(best, s);
			}
		}
		// 每类题的答题数和答对数
		Map<Integer, String> categories = new HashMap<Integer, String>();
		for (JSONObject book : EnglishPractice.books.values()) {
			JSONArray questions = book.getJSONArray("questions");
			for (int i = 0; i < questions.size(); i++) {
				categories.put(questions.getJSONObject(i).getIntValue("id"), questions.getJSONObject(i).getString("category"));
			}
		}
		Map<String, int[]> byCategory = new HashMap<String, int[]>();
		int correct = 0, total = 0, time = 0, answered = 0;
		if (practised) {
			for (JSONObject r : results) {
				correct += r.getIntValue("correct");
				total += r.getIntValue("total");
				time += r.getIntValue("timeuse");
				JSONArray answers = r.getJSONArray("answers");
				for (int i = 0; i < answers.size(); i++) {
					JSONObject answer = answers.getJSONObject(i);
					int[] count = byCategory.computeIfAbsent(categories.get(answer.getIntValue("p_id")), k -> new int[2]);
					count[0] += answer.getIntValue("is_correct") == 1 ? 1 : 0;
					count[1]++;
					answered++;
				}
			}
		}
		c.put("rank", practised ? String.valueOf(above + 1) : "");
		c.put("ranktipexschool", "距" + place(a) + "第一名");
		c.put("ranktipexscore", String.valueOf(Math.max(0, best - score)));
		c.put("practicetotle", String.valueOf(practised ? results.size() : 0));
		c.put("practiceavgtime", seconds(time, answered));
		c.put("correct", (total == 0 ? 0 : Math.round(100f * correct / total)) + "%");
		for (String[] skill : SKILLS) {
			int right = 0, count = 0;
			for (int i = 1; i < skill.length; i++) {
				int[] n = byCategory.get(skill[i]);
				if (n != null) {
					right += n[0];
					count += n[1];
				}
			}
			c.put(skill[0], count == 0 ? 0 : Math.round(100f * right / count));
		}
		c.put("englishpracticeflag", practised ? 1 : 0);
	}

	/** Seconds a question, one decimal at most: "8.5秒". */
	static String seconds(int time, int questions) {
		if (questions == 0) {
			return "0秒";
		}
		return new BigDecimal(time).divide(new BigDecimal(questions), 1, RoundingMode.HALF_UP)
				.stripTrailingZeros().toPlainString() + "秒";
	}
}
