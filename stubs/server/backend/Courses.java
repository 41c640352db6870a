// Stand-in for the app's backend, courses part (v2 Course.getCourseDate, Mall.getCourseItemPoint, Course.getCourseMembers): the courses with their detail, their venues with time slots, and their members.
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
 * Courses, seeded from data/courses.json and kept by course id (the app's {@code cid}). A course:
 * {@code cid}, {@code gname}, {@code venues} (each {@code point_name}, {@code lat}, {@code lng} and
 * {@code cktimelist}: time slots {@code cktime}, {@code cktimeweek}, {@code timelimit},
 * {@code price}, {@code goods_id}) and {@code members} (each {@code realname}, {@code avatar}); and
 * what the detail page shows: {@code skupic}, {@code object}, {@code keywords}, {@code courseinfo},
 * {@code coursecontent}, {@code pics}, {@code teachers} (each {@code avatar}, {@code teachername},
 * {@code intro}), the video tile ({@code ishavevideo}, {@code videopic}, {@code videourl}),
 * {@code drawbookid}, {@code buystatus}, {@code ishavefreecourse}, {@code freecoursegid}.
 */
public class Courses {

	/** Course id → course. */
	public static JSONObject courses;

	/** Loads the seed data, replacing any state. */
	static void load() throws IOException {
		courses = JSON.parseObject(Backend.readData("courses.json"));
	}

	/** The course named by the request's {@code cid}. */
	static JSONObject course(Request req) throws Fail {
		String cid = req.param("cid");
		JSONObject course = cid == null ? null : courses.getJSONObject(cid);
		if (course == null) {
			throw new Fail("课程不存在");
		}
		return course;
	}

	/**
	 * Mall.getCourseItemPoint: the course's venues with their time slots; nearest first when the
	 * request carries the user's {@code lat} and {@code lng}, else in the course's order.
	 */
	static Object getCourseItemPoint(Request req) throws Fail {
		List<JSONObject> venues = new ArrayList<JSONObject>(
				course(req).getJSONArray("venues").toJavaList(JSONObject.class));
		final Double lat = number(req.param("lat"));
		final Double lng = number(req.param("lng"));
		if (lat != null && lng != null) {
			venues.sort(Comparator.comparingDouble((JSONObject v) -> distance(lat, lng,
					number(v.getString("lat")), number(v.getString("lng")))));
		}
		return new JSONArray(new ArrayList<Object>(venues));
	}

	/**
	 * Course.getCourseDate: the course's detail, with the avatars of its members
	 * ({@code memberlist}), their number ({@code membercount}) and the lowest price of its time
	 * slots ({@code pricetotle}).
	 */
	static Object getCourseDate(Request req) throws Fail {
		JSONObject course = course(req);
		JSONObject detail = new JSONObject(true);
		detail.putAll(course);
		detail.remove("venues");
		detail.remove("members");
		JSONArray members = course.getJSONArray("members");
		JSONArray avatars = new JSONArray();
		for (int i = 0; i < members.size(); i++) {
			avatars.add(members.getJSONObject(i).getString("avatar"));
		}
		detail.put("memberlist", avatars);
		detail.put("membercount", members.size());
		detail.put("pricetotle", lowestPrice(course));
		return detail;
	}

	/** The lowest price among the course's time slots, as the data writes it; "" without slots. */
	static String lowestPrice(JSONObject course) {
		String lowest = "";
		JSONArray venues = course.getJSONArray("venues");
		for (int i = 0; i < venues.size(); i++) {
			JSONArray slots = venues.getJSONObject(i).getJSONArray("cktimelist");
			for (int j = 0; j < slots.size(); j++) {
				String price = slots.getJSONObject(j).getString("price");
				if (lowest.isEmpty() || number(price) < number(lowest)) {
					lowest = price;
				}
			}
		}
		return lowest;
	}

	/** Course.getCourseMembers: the course's members. */
	static Object getCourseMembers(Request req) throws Fail {
		return course(req).getJSONArray("members");
	}

	static Double number(String s) {
		try {
			return Double.valueOf(s);
		} catch (NullPointerException | NumberFormatException e) {
			return null;
		}
	}

	/** Relative distance (degrees, longitude scaled at the latitude); a venue without a point last. */
	static double distance(double lat, double lng, Double vlat, Double vlng) {
		if (vlat == null || vlng == null) {
			return Double.MAX_VALUE;
		}
		double dy = vlat - lat;
		double dx = (vlng - lng) * Math.cos(Math.toRadians(lat));
		return Math.sqrt(dx * dx + dy * dy);
	}
}
