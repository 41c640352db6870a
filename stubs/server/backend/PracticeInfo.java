// Stand-in for the app's backend, practice overview part (v2 Practice.getPracticeItem, Practice.getMathPracticeItem): what the ready popups show of a book's practice, from the English and math banks and their results.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import backend.Backend.Fail;
import backend.Backend.Request;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A book's practice as the ready popups show it before a practice starts: the book's name, the
 * user's best stars in that book, how many people have practised it, the share of right answers
 * of all their results, and what can be picked (English: the units of the book's questions in
 * {@link EnglishPractice}; math: the grades and items of the book in {@link MathPractice}).
 */
public class PracticeInfo {

	/** Practice.getPracticeItem: auth, user_id, bookid → book_name, stars, people_nums, correct_p, units. */
	static Object getPracticeItem(Request req) throws Fail {
		Accounts.Account a = EnglishPractice.user(req);
		JSONObject book = EnglishPractice.book(req.param("bookid"));
		String prefix = book.getString("bookid") + "-";
		Set<String> units = new LinkedHashSet<String>();
		JSONArray questions = book.getJSONArray("questions");
		for (int i = 0; i < questions.size(); i++) {
			units.add(questions.getJSONObject(i).getString("unit"));
		}
		int best = 0, correct = 0, total = 0;
		Set<String> people = new HashSet<String>();
		for (List<JSONObject> results : EnglishPractice.resultsByUser.values()) {
			for (JSONObject r : results) {
				if (r.getString("flag").startsWith(prefix)) {
					people.add(r.getString("user_id"));
					correct += r.getIntValue("correct");
					total += r.getIntValue("total");
					if (r.getString("user_id").equals(a.userId)) {
						best = Math.max(best, r.getIntValue("star"));
					}
				}
			}
		}
		JSONObject content = new JSONObject(true);
		content.put("book_name", book.getString("bookname"));
		content.put("stars", best);
		content.put("people_nums", String.valueOf(people.size()));
		content.put("correct_p", String.valueOf(total == 0 ? 0 : Math.round(correct * 100f / total)));
		content.put("units", new JSONArray(new ArrayList<Object>(units)));
		return content;
	}

	/**
	 * Practice.getMathPracticeItem: auth, user_id, bookid → bookname, start (the stars), people_nums,
	 * correct_p, itemlist [{grade, list [{item_id, itemname}]}].
	 */
	static Object getMathPracticeItem(Request req) throws Fail {
		Accounts.Account a = MathPractice.user(req);
		String bookid = req.param("bookid");
		JSONObject book = null;
		for (int b = 0; b < MathPractice.books.size(); b++) {
			if (MathPractice.books.getJSONObject(b).getString("bookid").equals(bookid)) {
				book = MathPractice.books.getJSONObject(b);
			}
		}
		if (book == null) {
			throw new Fail("这本书还没有口算练习");
		}
		JSONArray grades = new JSONArray();
		JSONArray bank = book.getJSONArray("itemlist");
		for (int g = 0; g < bank.size(); g++) {
			JSONArray items = new JSONArray();
			JSONArray list = bank.getJSONObject(g).getJSONArray("list");
			for (int i = 0; i < list.size(); i++) {
				JSONObject item = new JSONObject(true);
				item.put("item_id", list.getJSONObject(i).getIntValue("item_id"));
				item.put("itemname", list.getJSONObject(i).getString("itemname"));
				items.add(item);
			}
			JSONObject grade = new JSONObject(true);
			grade.put("grade", bank.getJSONObject(g).getString("grade"));
			grade.put("list", items);
			grades.add(grade);
		}
		int best = 0, correct = 0, total = 0;
		Set<String> people = new HashSet<String>();
		for (Map.Entry<String, List<JSONObject>> user : MathPractice.resultsByUser.entrySet()) {
			for (JSONObject r : user.getValue()) {
				if (bookid.equals(r.getString("bookid"))) {
					people.add(user.getKey());
					correct += r.getIntValue("correctnum");
					total += r.getIntValue("nums");
					if (user.getKey().equals(a.userId)) {
						best = Math.max(best, r.getIntValue("star"));
					}
				}
			}
		}
		JSONObject content = new JSONObject(true);
		content.put("bookname", book.getString("bookname"));
		content.put("start", best);
		content.put("people_nums", String.valueOf(people.size()));
		content.put("correct_p", String.valueOf(total == 0 ? 0 : Math.round(correct * 100f / total)));
		content.put("itemlist", grades);
		return content;
	}
}
