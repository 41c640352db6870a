// Stand-in for the app's backend, book catalogue part (v2 Book.getBookListV3, Book.getBooksInfo, Book.getBookListForFlags): the categories, the series and their books.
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
 * The catalogue, seeded from data/bookseries.json: categories ({@code cate_title}) holding series
 * ({@code group_id}, {@code group_title}, {@code items}, {@code outset}, {@code press}, {@code cover},
 * and for the series page {@code info}, {@code version}, {@code imageUrl}, {@code imageUrlNotDownload})
 * holding books ({@code bookId}, {@code flag}, {@code grade}, {@code nameforphone}, {@code version},
 * {@code size}, {@code url} of the book's zip under /files/, {@code ishavepractice} 1/2,
 * {@code ismath} 1 for math...).
 * <p>
 * The flags and book ids are those of the reader's books (data/books.json) and the practice banks.
 */
public class BookList {

	/** The categories in catalogue order: {cate_title, bookcaselist: [series]}. */
	public static final List<JSONObject> categories = new ArrayList<JSONObject>();
	/** Group id → the series, books included. */
	public static final Map<String, JSONObject> series = new LinkedHashMap<String, JSONObject>();
	/** Flag → the book (the same object the series holds). */
	public static final Map<String, JSONObject> books = new LinkedHashMap<String, JSONObject>();

	/** Loads the seed data, replacing any state. */
	static void load() throws IOException {
		categories.clear();
		series.clear();
		books.clear();
		JSONArray seed = JSON.parseArray(Backend.readData("bookseries.json"));
		for (int i = 0; i < seed.size(); i++) {
			JSONObject category = seed.getJSONObject(i);
			categories.add(category);
			JSONArray list = category.getJSONArray("bookcaselist");
			for (int j = 0; j < list.size(); j++) {
				JSONObject group = list.getJSONObject(j);
				series.put(group.getString("group_id"), group);
				JSONArray groupBooks = group.getJSONArray("books");
				for (int k = 0; k < groupBooks.size(); k++) {
					books.put(groupBooks.getJSONObject(k).getString("flag"), groupBooks.getJSONObject(k));
				}
			}
		}
	}

	/** Book.getBookListV3: user_id → {bookCaseListForCate: [{cate_title, bookcaselist: [series row]}]}. */
	static Object getBookListV3(Request req) {
		JSONArray cates = new JSONArray();
		for (JSONObject category : categories) {
			JSONArray rows = new JSONArray();
			JSONArray list = category.getJSONArray("bookcaselist");
			for (int j = 0; j < list.size(); j++) {
				JSONObject group = list.getJSONObject(j);
				JSONObject row = new JSONObject(true);
				for (String key : new String[] { "group_id", "group_title", "items", "outset", "press", "cover" }) {
					row.put(key, group.get(key));
				}
				rows.add(row);
			}
			JSONObject cate = new JSONObject(true);
			cate.put("cate_title", category.getString("cate_title"));
			cate.put("bookcaselist", rows);
			cates.add(cate);
		}
		JSONObject content = new JSONObject(true);
		content.put("bookCaseListForCate", cates);
		return content;
	}

	/**
	 * Book.getBooksInfo: user_id, group_id → the series as the books page reads it: bookGroupId,
	 * title, info, count, mark, version, imageUrl, imageUrlNotDownload, books.
	 */
	static Object getBooksInfo(Request req) throws Fail {
		JSONObject group = req.param("group_id") == null ? null : series.get(req.param("group_id"));
		if (group == null) {
			throw new Fail("没有这套教材");
		}
		JSONArray groupBooks = group.getJSONArray("books");
		JSONObject content = new JSONObject(true);
		content.put("bookGroupId", group.getString("group_id"));
		content.put("title", group.getString("group_title"));
		content.put("info", group.getString("info"));
		content.put("count", groupBooks.size());
		content.put("mark", 0);
		content.put("version", group.getString("version"));
		content.put("imageUrl", group.getString("imageUrl"));
		content.put("imageUrlNotDownload", group.getString("imageUrlNotDownload"));
		content.put("books", groupBooks);
		return content;
	}

	/** Book.getBookListForFlags: flags (comma separated) → {books: [the known ones, in that order]}. */
	static Object getBookListForFlags(Request req) {
		JSONArray found = new JSONArray();
		String flags = req.param("flags");
		if (flags != null) {
			for (String flag : flags.split(",")) {
				JSONObject book = books.get(flag.trim());
				if (book != null) {
					found.add(book);
				}
			}
		}
		JSONObject content = new JSONObject(true);
		content.put("books", found);
		return content;
	}

	/**
	 * The same list asked on the other host (api.v2.vendor.example/Service/Book.getBookListForFlags),
	 * where the handler's value is the whole body: the v2 envelope around it.
	 */
	static Object bookListForFlagsBody(Request req) {
		JSONObject envelope = new JSONObject(true);
		envelope.put("result", 1);
		envelope.put("content", getBookListForFlags(req));
		return envelope;
	}
}
