// Stand-in for the app's backend, book reports part (v1 user.setUserBookList, and Book.syncUserBookList at api.v2.vendor.example): the books each user says are on the device.
package backend;

import com.alibaba.fastjson.JSONObject;

import backend.Backend.Fail;
import backend.Backend.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The My-books tab reports the flags of the books on the device twice: to the v1 user book list
 * ({@code user_id}, {@code from}, {@code books}) and to the book sync on the vendor host
 * ({@code user_id}, {@code flags}, {@code fromdev}). Each report replaces the user's list there.
 */
public class BookReports {

	/** user.setUserBookList: user id → the flags last reported, in the order sent. */
	public static final Map<String, List<String>> userBookLists = new LinkedHashMap<String, List<String>>();
	/** Book.syncUserBookList: user id → the flags last synced, in the order sent. */
	public static final Map<String, List<String>> syncedBooks = new LinkedHashMap<String, List<String>>();

	static List<String> flags(String csv) {
		List<String> flags = new ArrayList<String>();
		if (csv != null && !csv.isEmpty()) {
			flags.addAll(Arrays.asList(csv.split(",")));
		}
		return flags;
	}

	/** user.setUserBookList (v1): user_id, from, books (flags, comma separated) → the list kept. */
	static Object setUserBookList(Request req) throws Fail {
		Accounts.Account a = Accounts.byId(req.param("user_id"));
		if (a == null) {
			throw new Fail("用户不存在");
		}
		List<String> books = flags(req.param("books"));
		userBookLists.put(a.userId, books);
		return books;
	}

	/**
	 * /Service/Book.syncUserBookList on api.v2.vendor.example: auth, user_id, flags, fromdev → the
	 * v2 envelope (this host's answer is the whole body) with the list kept.
	 */
	static Object syncUserBookList(Request req) throws Fail {
		Accounts.Account a = Accounts.byId(req.param("user_id"));
		if (!Accounts.authOf(req, a)) {
			throw new Fail("登录信息已失效，请重新登录");
		}
		List<String> flags = flags(req.param("flags"));
		syncedBooks.put(a.userId, flags);
		JSONObject envelope = new JSONObject(true);
		envelope.put("result", 1);
		envelope.put("content", flags);
		return envelope;
	}
}
