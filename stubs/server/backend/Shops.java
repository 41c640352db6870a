// Stand-in for the app's backend, partner shops part (v2 Course.getShopDate): the partner shops and the courses each one runs.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import backend.Backend.Fail;
import backend.Backend.Request;

import java.io.IOException;

/**
 * Partner shops, seeded from data/shops.json and kept by shop id (the app's {@code shopid}) in the
 * file's order. A shop: {@code shopid}, {@code shop_name}, {@code shop_pic}, {@code shop_info} and
 * {@code courses}, the ids of its courses in {@link Courses#courses}.
 */
public class Shops {

	/** Shop id → shop. */
	public static JSONObject shops;

	/** Loads the seed data, replacing any state. */
	static void load() throws IOException {
		shops = JSON.parseObject(Backend.readData("shops.json"), Feature.OrderedField);
	}

	/**
	 * Course.getShopDate: the shop named by {@code shopid} with its courses as {@code courselist}
	 * rows ({@code gid}, {@code gname}, {@code object}, {@code skupic} and the number of members,
	 * {@code membertotle}).
	 */
	static Object getShopDate(Request req) throws Fail {
		String shopid = req.param("shopid");
		JSONObject shop = shopid == null ? null : shops.getJSONObject(shopid);
		if (shop == null) {
			throw new Fail("商家不存在");
		}
		JSONArray courselist = new JSONArray();
		JSONArray ids = shop.getJSONArray("courses");
		for (int i = 0; i < ids.size(); i++) {
			JSONObject course = Courses.courses.getJSONObject(ids.getString(i));
			if (course == null) {
				continue;
			}
			JSONObject row = new JSONObject(true);
			row.put("gid", course.getString("cid"));
			row.put("gname", course.getString("gname"));
			row.put("object", course.getString("object"));
			row.put("skupic", course.getString("skupic"));
			row.put("membertotle", course.getJSONArray("members").size());
			courselist.add(row);
		}
		JSONObject content = new JSONObject(true);
		content.put("shopid", shop.getString("shopid"));
		content.put("shop_name", shop.getString("shop_name"));
		content.put("shop_pic", shop.getString("shop_pic"));
		content.put("shop_info", shop.getString("shop_info"));
		content.put("courselist", courselist);
		return content;
	}
}
