/*
 * Keeps the running Application as a static instance and, in onCreate, sets up a persistent cookie
 * store, the ResourcesUtil context, ImageLoader defaults, the WeChat API registered with
 * ThirdMess.WxAppId, and push registration. Three separate activity lists let each flow (enrolment
 * and payment, registration, third-party login) close all of its pages at once; finishAll finishes
 * every page in a list and then empties it. The instance also carries the list of selected
 * students between pages.
 */
package com.belvolio.application;

import android.app.Activity;
import android.app.Application;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.belvolio.server.PromoteConfig;
import com.belvolio.server.ThirdMess;
import com.loopj.android.http.PersistentCookieStore;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import mdm.plugin.util.engine.ResourcesUtil;

import org.apache.http.client.CookieStore;

/**
 * 应用入口:保存单例,初始化全局库,并记录需要一起关闭的页面。
 */
public class MyApplication extends Application {

	/**
	 * Set in onCreate; getInstance returns null before the Application has been created.
	 */
	private static MyApplication instance;
	public static CookieStore presCookieStore;
	public IWXAPI api;

	private List<Activity> activityList = new ArrayList<Activity>();// 报名、支付流程
	private List<Activity> registActivityList = new ArrayList<Activity>();// 注册流程
	private List<Activity> loginActivityList = new ArrayList<Activity>();// 第三方登录
	/**
	 * Null until setList is called; getList returns the same list object that was stored.
	 */
	private List<JSONObject> list;// 已选的学员

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		presCookieStore = new PersistentCookieStore(this);
		ResourcesUtil.initContext(this);
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(this));
		api = WXAPIFactory.createWXAPI(this, ThirdMess.WxAppId);
		api.registerApp(ThirdMess.WxAppId);
		// 推送注册成功后,设备 id 随第三方登录发给服务器
		PushServiceFactory.init(this);
		PushServiceFactory.getCloudPushService().register(this, new CommonCallback() {
			@Override
			public void onSuccess(String response) {
				// The device id is read from the push service only after registration succeeds; a
				// failure leaves PromoteConfig.deviceid unchanged.
				PromoteConfig.deviceid = PushServiceFactory.getCloudPushService().getDeviceId();
			}

			@Override
			public void onFailed(String errorCode, String errorMessage) {
			}
		});
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * Finishes the activity even if it was never added to the enrolment list.
	 */
	public void finishActivity(Activity activity) {
		activityList.remove(activity);
		activity.finish();
	}

	public void finishAllActivity() {
		finishAll(activityList);
	}

	public void addRegistActivity(Activity activity) {
		registActivityList.add(activity);
	}

	public void finishRegistActivity() {
		finishAll(registActivityList);
	}

	public void addLoginActivity(Activity activity) {
		loginActivityList.add(activity);
	}

	public void finishloginActivity() {
		finishAll(loginActivityList);
	}

	/**
	 * The list is cleared after the loop rather than inside it, so it is not modified while being
	 * iterated, and later calls do not finish the same pages again.
	 */
	private void finishAll(List<Activity> activities) {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}

	public List<JSONObject> getList() {
		return list;
	}

	public void setList(List<JSONObject> list) {
		this.list = list;
	}
}
