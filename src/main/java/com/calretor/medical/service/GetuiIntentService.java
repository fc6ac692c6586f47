/*
 * Push receiver for the Getui SDK. It saves the client id in the "userinfo" preferences. Each
 * pass-through message is parsed as JSON, then either handed as raw text to MainActivity's handler
 * when the main window is in front or shown as a system notification. Tapping that notification
 * opens WebViewActivity for typeid 1 and StartAppActivity otherwise. The online-state,
 * command-result and service-pid callbacks do nothing.
 */
package com.calretor.medical.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;

import androidx.core.app.NotificationCompat;

import com.calretor.medical.activity.MainActivity;
import com.calretor.medical.activity.WebViewActivity;
import com.calretor.medical.application.ImageConfig;
import com.calretor.medical.application.MyApplication;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.calretor.medical.R;

import org.json.JSONException;
import org.json.JSONObject;

public class GetuiIntentService extends GTIntentService {
	/**
	 * Raised before each message, so the first message uses 1001; the same value is the
	 * notification id and the PendingIntent request code, so each notification keeps its own entry
	 * and extras.
	 */
	private int notificationId = 1000;

	/**
	 * 接收cid
	 * */
	@Override
	public void onReceiveClientId(Context context, String clientid) {
		SharedPreferences sp = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("gtclientid", clientid);
		// commit writes synchronously, so the id is on disk when this returns.
		editor.commit();
	}

	/**
	 * 接收透传消息
	 * */
	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
		byte[] payload = msg.getPayload();
		// Decoded with the platform default charset; a null payload gives "" and no notification
		// or handler message follows.
		String payloadText = payload == null ? "" : new String(payload);
		// 解析失败时以原始内容作为通知文本
		String message = payloadText;
		int typeid = -1;
		String itemid = "";
		String title = "";
		// Raised even for null payloads and for messages routed to the handler.
		notificationId++;
		if (payload != null) {
			try {
				String data = new String(payload);

				JSONObject jsonObject = new JSONObject(data);

				// If parsing throws, message keeps the raw text; if it succeeds but "message" is
				// missing, optString yields "".
				message = jsonObject.optString("message");// 消息
				// Missing or non-numeric typeid stays -1, which takes the launcher branch below.
				typeid = jsonObject.optInt("typeid", -1);// 消息类型 1：消息详情 其他：主页
				itemid = jsonObject.optString("itemid");// 消息id
				title = jsonObject.optString("title");// 标题

				
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// In this case no notification is built, and the handler receives the raw payload, not
			// the parsed fields.
			if (ImageConfig.mainWindowInFront) {
				Message handlermsg = Message.obtain();
				handlermsg.obj = payloadText;

				MainActivity.messageHandler.sendMessage(handlermsg);// 发送消息，交给handler处理

				return;
			}
			
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager nm = (NotificationManager) context.getSystemService(ns);
			String appName = context.getResources().getString(R.string.app_name);
			int icon = R.mipmap.ic_launcher;
			// 设置通知
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
					.setSmallIcon(icon)
					// 状态栏图标
					.setWhen(System.currentTimeMillis()).setAutoCancel(true);
			// 跳转页面
			Intent intent = new Intent();

			if (typeid == 1) {
				intent.setClass(context, WebViewActivity.class);
				// The extra joins item id and user id with "&", e.g. itemid "detail?id=7" and user
				// id 42 give "detail?id=7&42".
				intent.putExtra("Intent_url", itemid + "&" + MyApplication.getInstance().getUserId());
			} else {
				// The intent is replaced by a launcher-style one, so the app opens as if from its
				// icon, reusing the top activity when it is already on top.
				intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.setComponent(new ComponentName("com.calretor.medical", "com.calretor.medical.activity.StartAppActivity"));
			}
			PendingIntent pi = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			builder.setContentTitle(appName);
			builder.setTicker(message);
			builder.setContentText(message);
			builder.setContentIntent(pi);
			builder.setDefaults(Notification.DEFAULT_ALL);

			Notification notification = builder.build();
			nm.notify(notificationId, notification);

		}
	}

	/**
	 * 接收cid离线上线通知
	 * */
	@Override
	public void onReceiveOnlineState(Context context, boolean online) {

	}

	/**
	 * 各种事件处理回执
	 * */
	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {

	}

	/**
	 * sdk服务pid
	 * */
	@Override
	public void onReceiveServicePid(Context context, int pid) {
		
	}
}
