// Stand-in for the app's backend, books part (the book JSON at api.app.example/json/<flag>_MOBI.json, the version check getVersionForAndroid.php, v2 Comm.checkYZM): the books' page data, the current release and the activation check.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import backend.Backend.Fail;
import backend.Backend.Request;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The books, seeded from data/books.json (flag → the book JSON the reader reads: {@code bookId},
 * {@code flag}, {@code audiolength}, {@code endPage}, {@code practicepages} and {@code content},
 * the pages with their sentences and times in the book's MP3).
 * <p>
 * The release the version check announces, with its {@code updatecheck} (1: the update is forced)
 * and {@code subtip} (1: the activation rules of the reader apply).
 * <p>
 * Activation codes: none is on sale here, so none activates. A check of a stored code answers
 * UNSUB, a submitted code is refused.
 */
public class Books {

	/** Flag → the book JSON. */
	public static final Map<String, JSONObject> books = new LinkedHashMap<String, JSONObject>();

	/** The current release: version name, forced update (0/1), activation rules on (0/1). */
	public static String version = "1.0";
	public static int updatecheck = 0;
	public static int subtip = 1;

	/** Loads the seed data, replacing any state. */
	static void load() throws IOException {
		books.clear();
		JSONObject seed = JSON.parseObject(Backend.readData("books.json"));
		for (String flag : seed.keySet()) {
			books.put(flag, seed.getJSONObject(flag));
		}
		version = "1.0";
		updatecheck = 0;
		subtip = 1;
	}

	/** /json/&lt;flag&gt;_MOBI.json: the whole book JSON of that flag. */
	static Object bookJson(Request req) throws Fail {
		String name = req.path.substring("/json/".length());
		JSONObject book = name.endsWith("_MOBI.json")
				? books.get(name.substring(0, name.length() - "_MOBI.json".length())) : null;
		if (book == null) {
			throw new Fail("没有这本书");
		}
		return book;
	}

	/** /getVersionForAndroid.php: version, updatecheck, subtip. */
	static Object getVersionForAndroid(Request req) {
		JSONObject release = new JSONObject(true);
		release.put("version", version);
		release.put("updatecheck", updatecheck);
		release.put("subtip", subtip);
		return release;
	}

	/** Comm.checkYZM: yzm, flag (check: is the stored code in force; sumbit: activate with it). */
	static Object checkYZM(Request req) throws Fail {
		if ("check".equals(req.param("flag"))) {
			return "UNSUB";
		}
		throw new Fail("激活码无效");
	}
}
