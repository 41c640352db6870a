// Stand-in for the app's backend, camps part (v2 Course.getCampData, Index.getCampPastList): the camps, their detail and the past camps page by page.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import backend.Backend.Fail;
import backend.Backend.Request;

import java.io.IOException;

/**
 * Camps, seeded from data/camps.json and kept by camp id (the app's {@code cid}, the list's
 * {@code gid}) in the file's order, newest first. A camp: {@code gid}, {@code gname},
 * {@code skupic}, {@code object}, {@code price}, {@code priceunit}, {@code campaddress},
 * {@code sale_number}, {@code classdateline}, {@code applyendtime}, {@code buystatus} (1 = open for
 * sign-up), {@code past} (held already) and the pages of its four detail tabs: {@code sampletext},
 * {@code campdetail}, {@code drawtext}, {@code priceinfo}.
 */
public class Camps {

	/** Past camps on one page of Index.getCampPastList. */
	static final int PAGE_SIZE = 3;

	/** Camp id → camp, in the data file's order. */
	public static JSONObject camps;

	/** Loads the seed data, replacing any state. */
	static void load() throws IOException {
		camps = JSON.parseObject(Backend.readData("camps.json"), Feature.OrderedField);
	}

	/** Course.getCampData: the camp named by {@code cid}, its price as {@code pricetotle}. */
	static Object getCampData(Request req) throws Fail {
		String cid = req.param("cid");
		JSONObject camp = cid == null ? null : camps.getJSONObject(cid);
		if (camp == null) {
			throw new Fail("营地不存在");
		}
		JSONObject detail = new JSONObject(true);
		detail.putAll(camp);
		detail.put("pricetotle", camp.getString("price"));
		return detail;
	}

	/**
	 * Index.getCampPastList: page {@code page} (from 1) of the camps held already, as
	 * {@code camplistpastlist} rows; a page past the end is empty.
	 */
	static Object getCampPastList(Request req) throws Fail {
		int page;
		try {
			page = Integer.parseInt(req.param("page"));
		} catch (NumberFormatException e) {
			throw new Fail("页码错误");
		}
		JSONArray rows = new JSONArray();
		int index = 0;
		for (String id : camps.keySet()) {
			JSONObject camp = camps.getJSONObject(id);
			if (!camp.getBooleanValue("past")) {
				continue;
			}
			if (index >= (page - 1) * PAGE_SIZE && index < page * PAGE_SIZE) {
				JSONObject row = new JSONObject(true);
				for (String key : new String[] { "gid", "skupic", "gname", "object", "price",
						"priceunit" }) {
					row.put(key, camp.get(key));
				}
				rows.add(row);
			}
			index++;
		}
		JSONObject content = new JSONObject(true);
		content.put("camplistpastlist", rows);
		return content;
	}
}
