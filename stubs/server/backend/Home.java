// Stand-in for the app's backend, home part (v2 Index.getIndexData, Index.getCampList, Comm.getTopAd): the course tab's banners, course list and partner shops, the camp tab's list, and each city's pop-up ad.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import backend.Backend.Fail;
import backend.Backend.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The home tabs, seeded from data/home.json: the banners ({@code slide}: {@code pic}, {@code cid} of
 * a course in {@link Courses#courses}) and the pop-up ads by city id ({@code topad}: {@code banner},
 * {@code title}, {@code content} lines, {@code link}, {@code cid}, {@code keystr1},
 * {@code keystr2}). The lists are made from the courses, the partner shops ({@link Shops#shops})
 * and the camps ({@link Camps#camps}) as they are now.
 */
public class Home {

	/** Rows on one page of the course list and of the camp list. */
	static final int PAGE_SIZE = 10;

	/** The course tab's banners. */
	public static JSONArray slides;
	/** City id → that city's pop-up ad. */
	public static JSONObject topAds;

	/** Loads the seed data, replacing any state. */
	static void load() throws IOException {
		JSONObject seed = JSON.parseObject(Backend.readData("home.json"));
		slides = seed.getJSONArray("slide");
		topAds = seed.getJSONObject("topad");
	}

	/**
	 * Index.getIndexData: page {@code page} (from 1) of the courses as {@code course} rows
	 * ({@code gid}, {@code skupic}, {@code gname}, {@code object}), in course id order; with the
	 * banners ({@code slide}) and the partner shops ({@code partners}: {@code shopid},
	 * {@code shop_name}, {@code shop_pic}) on every page. A page past the end has no rows.
	 */
	static Object getIndexData(Request req) throws Fail {
		int page = page(req);
		List<String> ids = new ArrayList<String>(Courses.courses.keySet());
		ids.sort(BY_NUMBER);
		JSONArray rows = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < ids.size() && i < page * PAGE_SIZE; i++) {
			JSONObject course = Courses.courses.getJSONObject(ids.get(i));
			JSONObject row = new JSONObject(true);
			row.put("gid", ids.get(i));
			row.put("skupic", course.getString("skupic"));
			row.put("gname", course.getString("gname"));
			row.put("object", course.getString("object"));
			rows.add(row);
		}
		JSONArray partners = new JSONArray();
		for (String id : Shops.shops.keySet()) {
			JSONObject shop = Shops.shops.getJSONObject(id);
			JSONObject row = new JSONObject(true);
			row.put("shopid", shop.getString("shopid"));
			row.put("shop_name", shop.getString("shop_name"));
			row.put("shop_pic", shop.getString("shop_pic"));
			partners.add(row);
		}
		JSONObject content = new JSONObject(true);
		content.put("slide", slides);
		content.put("course", rows);
		content.put("partners", partners);
		return content;
	}

	/**
	 * Index.getCampList: page {@code page} (from 1) of the camps not yet held, as {@code camplist}
	 * rows ({@code gid}, {@code skupic}, {@code gname}, {@code object}, {@code price},
	 * {@code priceunit}), in the camps' order. A page past the end has no rows.
	 */
	static Object getCampList(Request req) throws Fail {
		int page = page(req);
		JSONArray rows = new JSONArray();
		int index = 0;
		for (String id : Camps.camps.keySet()) {
			JSONObject camp = Camps.camps.getJSONObject(id);
			if (camp.getBooleanValue("past")) {
				continue;
			}
			if (index >= (page - 1) * PAGE_SIZE && index < page * PAGE_SIZE) {
				JSONObject row = new JSONObject(true);
				for (String key : new String[] { "gid", "skupic", "gname", "object", "price", "priceunit" }) {
					row.put(key, camp.get(key));
				}
				rows.add(row);
			}
			index++;
		}
		JSONObject content = new JSONObject(true);
		content.put("camplist", rows);
		return content;
	}

	/** Comm.getTopAd: the pop-up ad of the city {@code cityid}, or "noad" when it has none. */
	static Object getTopAd(Request req) {
		String cityid = req.param("cityid");
		JSONObject ad = cityid == null ? null : topAds.getJSONObject(cityid);
		return ad == null ? "noad" : ad;
	}

	static int page(Request req) throws Fail {
		try {
			return Integer.parseInt(req.param("page"));
		} catch (NumberFormatException e) {
			throw new Fail("页码错误");
		}
	}

	/** Ids in number order ("9" before "10"). */
	static final Comparator<String> BY_NUMBER = Comparator.comparingInt(String::length)
			.thenComparing(Comparator.naturalOrder());
}
