/*
 * Application object, kept as a static instance that screens reach through getInstance. onCreate
 * starts the third-party services the app uses. Screens register with addActivity, and finishAll
 * calls finish on every registered activity so a flow can close as a whole. It also holds a
 * pay-completion callback and two Handlers that screens set and read through getters and setters.
 */
package com.qh.qh2298;

import android.app.Activity;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.FrontiaApplication;
import com.qh.utils.AppUtils;

import java.util.LinkedList;
import java.util.List;

public class MyApplication extends FrontiaApplication {

	/**
	 * Entries are added by addActivity and leave only through removeActivity; finishAll does not
	 * empty it.
	 */
	private List activityStack = new LinkedList();
	private static MyApplication instance;

	//硬件支付完成后的回调函数引用
	private OrderPayNewActivity.PayCallback orderPayCallback=null;
	//微信登录授权结果的处理者
	private Handler handler=null;
	//微信支付结果的处理者
	private Handler wxPayCallbackHandler=null;
	
	@Override
	public void onCreate() {
		// Stored before super.onCreate and the service setup, so getInstance returns this object
		// during that setup.
		instance = this;
		super.onCreate();
		// 初始化百度相关服务
		Frontia.init(this,
				AppUtils.getMetaValue(this,
						"com.baidu.lbsapi.API_KEY"));

		// 初始化极光推送服务
		JPushInterface.init(this);

		// 初始化聊天（用户信息缓存、未读数广播）
		com.braberia.cloud.RongCloudManager.init(this);

		// 下拉刷新的默认头部和底部
		com.qh.widget.MyRefreshLayout.setDefaultRefreshCreators();
		// 崩溃日志（意见反馈中可附带）
		com.app.utils.CrashHandler.getInstance().init(this);
	}

	// 单例模式中获取实例
	public static MyApplication getInstance() {
		// Normally onCreate has already set instance; otherwise a new object is created here, and
		// this code never calls its onCreate.
		if (null == instance) {
			instance = new MyApplication();
		}
		return instance;
	}

	// 添加Activity到容器中
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	// 遍历所有Activity并finish
	public void finishAll() {
		// Calls finish on every registered activity, skipping null entries; the list itself is
		// left as it is.
		for (int i = 0; i < activityStack.size(); i++) {
			Activity activity = (Activity) activityStack.get(i);
			if (activity != null)
				activity.finish();
		}
	}
	
	/**
	 * Holds one callback at a time; each call replaces the one before.
	 */
	public void setOrderPayCallback(OrderPayNewActivity.PayCallback cb){
		orderPayCallback=cb;
	}
	
	public OrderPayNewActivity.PayCallback getOrderPayCallback(){
		return orderPayCallback;
	}

	public void setHandler(Handler handler){
		this.handler=handler;
	}

	public Handler getHandler(){
		return handler;
	}

	public void setWxPayCallbackHandler(Handler handler){
		wxPayCallbackHandler=handler;
	}

	public Handler getWxPayCallbackHandler(){
		return wxPayCallbackHandler;
	}
}
