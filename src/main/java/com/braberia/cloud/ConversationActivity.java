/*
 * Private-chat screen for one RongIM conversation, whose target id and title come from query
 * parameters on the launching intent's data URI. On creation it stores the target id in the "data"
 * preferences and wires a button to the partner's seller home page. It then starts a ten-second
 * online-status refresh, asks the server whether chat is open and clears old local warnings. Last,
 * it checks identity-card authentication and inserts a warning message reflecting the result.
 * Broadcasts with the RONG_MSG_RECEIVER action also trigger a status refresh. On destroy it
 * deletes warnings and goods links, stops the timer and unregisters the receiver.
 */
package com.braberia.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.qh.common.AppConstants;
import com.qh.qh2298.R;
import com.qh.qh2298.SellerHomeFragmentActivity;
import com.app.utils.CommonUtils;
import com.app.utils.HandlerThread;
import com.qh.widget.MyAlertDialog;
import com.qh.widget.MyFragmentActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.InformationNotificationMessage;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationActivity extends MyFragmentActivity {
	/**
	 * Set from the intent in onCreate and used by every request and message insertion; it stays
	 * empty until then.
	 */
	private String targetId = "";
	/**
	 * Static, so one receiver is registered on the application context across instances.
	 * registerReceiveRongNums skips registration while it is non-null, and onDestroy clears it.
	 */
	private static RongMessageReceiver receiver;
	/**
	 * Shared by the status polling and by checkRongOpenStatus, which cancels it when chat is
	 * closed; a cancelled Timer accepts no new tasks.
	 */
	private final Timer timer = new Timer();

	/**
	 * Asks the server for the logged-in user's identity-card authentication status and inserts one
	 * local message into the chat. A status other than 1 gets an AuthWarningMessage; status 1 or a
	 * request error gets a RongWarningMessage.
	 */
	private void checkIdCardAuthStatus() {
		HandlerThread handlerThread = new HandlerThread(this, true);
		handlerThread.setCallback(new HandlerThread.StatusCallback() {
			@Override
			public void ProcessStatusError(int errorCode, int state,
					String tag_key) {
				// Shows the server's error text when there is any, and still inserts the general
				// warning.
				if (tag_key.length() > 0) {
					CommonUtils.showLongToast(ConversationActivity.this,
							tag_key);
				}
				RongWarningMessage customMessage = new RongWarningMessage();
				// If no IM client instance is available, no message is inserted.
				if (RongIM.getInstance() != null) {
					RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE,
							targetId, AppConstants.userName, customMessage,
							null);
				}

			}

			@Override
			public void ProcessStatusSuccess(JSONObject dataobj) throws Exception {
				if (dataobj.has("returnData")) {
					JSONObject returndata = dataobj.getJSONObject("returnData");
					if (returndata.has("status")) {
						// Any status other than 1 counts as not authenticated and gets the warning
						// that links to certification.
						if (CommonUtils.parseIntSafe(returndata
								.getString("status")) != 1) {
							AuthWarningMessage customMessage = new AuthWarningMessage();
							if (RongIM.getInstance() != null) {
								// Inserted as a received message with received-status flags 0, so
								// it is drawn as incoming, unlike the warnings placed with
								// insertMessage.
								RongIM.getInstance().insertIncomingMessage(
										Conversation.ConversationType.PRIVATE,
										targetId,
										AppConstants.userName,
										new Message.ReceivedStatus(0),
										customMessage, null);
							}
						} else {
							RongWarningMessage customMessage = new RongWarningMessage();
							if (RongIM.getInstance() != null) {
								RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE,
										targetId, AppConstants.userName,
										customMessage, null);
							}
						}
					}
				}
			}
		});
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", AppConstants.userName);
			obj.put("userPwd", AppConstants.loginPwd);
			// userSearch names whose status is queried, here the logged-in user.
			obj.put("userSearch", AppConstants.userName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		handlerThread.request(false, "getUserIdCardAuthStatus", obj.toString());
	}


	/**
	 * Registers the receiver on the application context only once. If registration throws, the
	 * field is reset to null so a later call can try again.
	 */
	private void registerReceiveRongNums() {
		if (receiver == null) {
			try {
				receiver = new RongMessageReceiver();
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("android.intent.action.RONG_MSG_RECEIVER");
				getApplication().registerReceiver(receiver, intentFilter);
			} catch (Exception e) {
				receiver = null;
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversation);
		// getData() must be non-null and carry "title" and "targetId" query parameters, so the
		// activity has to be opened with a conversation URI.
		String title = getIntent().getData().getQueryParameter("title");
		targetId = getIntent().getData().getQueryParameter("targetId");
		initTitle(title);
		// Persists the current target id under "targetId" in the private "data" preferences; apply
		// writes asynchronously.
		SharedPreferences preferences = getSharedPreferences("data",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("targetId", targetId);
		editor.apply();

		TextView enter = (TextView) findViewById(R.id.enter);
		enter.setVisibility(View.VISIBLE);
		enter.setText(getString(R.string.RongClound_EnterSellerHome));
		enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(ConversationActivity.this,
						SellerHomeFragmentActivity.class);
				// Opens the seller home page for the chat partner, passing the target id as the
				// login name.
				it.putExtra("loginName", targetId);
				startActivity(it);
			}
		});
		 registerReceiveRongNums();
		// The first status refresh fires immediately, because the timer delay is 0.
		startStatusPolling();
		checkRongOpenStatus();
		// Clears old warnings from the latest 99 messages before the authentication check inserts
		// a fresh one; goods links are kept here.
		removeWarningMessages(false, 99);
		checkIdCardAuthStatus();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// On leaving, a wider window of 999 messages is scanned, and goods-link messages are
		// deleted along with the warnings.
		removeWarningMessages(true, 999);
		// Stops the polling so no status requests fire after the activity is gone.
		timer.cancel();
		if (receiver != null) {
			getApplication().unregisterReceiver(receiver);
			receiver =null;
		}

	}

	/**
	 * Requests the IM status of a list that holds only the target id and writes a bracketed label,
	 * built from the returned phoneType, into the status view. Status "1" and "0" each select
	 * their own label, any other value a third, and a missing entry an unknown label.
	 */
	private void fetchUserImStatus() {
		HandlerThread handlerThread = new HandlerThread(this, true);
		handlerThread.setCallback(new HandlerThread.StatusCallback() {
			@Override
			public void ProcessStatusError(int errorCode, int state,
					String tag_key) {
			}

			@Override
			public void ProcessStatusSuccess(JSONObject dataobj) throws Exception {
				// Re-parses returnData from its string form, which works whether the server sends
				// it as an object or as a JSON string.
				JSONObject data = new JSONObject(dataobj.get("returnData")
						.toString());
				TextView status = (TextView) findViewById(R.id.status);
				// The response is keyed by user id, so only the target's own entry is read.
				if (data.has(targetId)) {
					JSONObject stat = new JSONObject(
							data.getString(targetId));
					// Compares the status as a string, so a numeric 1 and the string "1" both
					// match case "1".
					switch (stat.get("status").toString()) {
					case "1":
						status.setText("[" + stat.get("phoneType") + "在线]");
						break;
					case "0":
						status.setText("[" + stat.get("phoneType") + "离线]");
						break;
					default:
						status.setText("[" + stat.get("phoneType") + "下线]");
						break;
					}
				} else {
					status.setText("[未知]");
				}
			}
		});
		JSONObject obj = new JSONObject();
		JSONArray arr = new JSONArray();
		arr.put(targetId);
		try {
			obj.put("userIdList", arr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		handlerThread.request(false, "getUserIMStatus", obj.toString());
	}

	/**
	 * Asks the server whether chat is enabled for the current user. Status 0 stops the polling and
	 * shows a non-cancelable dialog with the server's message, whose only button closes the
	 * activity. Other statuses and errors change nothing.
	 */
	private void checkRongOpenStatus() {
		HandlerThread handlerThread = new HandlerThread(this);
		handlerThread.setCallback(new HandlerThread.StatusCallback() {
			@Override
			public void ProcessStatusError(int errorCode, int state,
					String tag_key) {
			}

			@Override
			public void ProcessStatusSuccess(JSONObject dataobj) throws Exception {
				if (dataobj.has("returnData")) {
					JSONObject data = dataobj.getJSONObject("returnData");
					int status = CommonUtils.parseIntSafe(data
							.getString("status"));
					if (status == 0) {
						// Stopped before the dialog so no status refresh runs while the chat is
						// being closed.
						timer.cancel();

						String message = data.getString("message");
						new MyAlertDialog.Builder(ConversationActivity.this)
								.setTitle(
										getString(R.string.Alert_Information))
								.setMessage(message)
								.setPositiveButton(
										getString(R.string.RongClound_Close),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick( DialogInterface arg0,int arg1) {
												ConversationActivity.this.finish();
											}
										}).setCancelable(false).show();
					}
				}
			}
			
		});
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", AppConstants.userName);
			obj.put("userPwd", AppConstants.loginPwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		handlerThread.request(false, "getRongOpenStatus", obj.toString());
	}

	/**
	 * Any broadcast with the registered action triggers a status refresh; the intent's contents
	 * are not read.
	 */
	private class RongMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			fetchUserImStatus();
		}
	}

	/**
	 * Runs fetchUserImStatus every 10000 ms, starting at once. The TimerTask runs on the timer's
	 * background thread, so it posts to a Handler created on the calling thread, and the request
	 * and view updates happen there.
	 */
	void startStatusPolling() {
		final Handler timerHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				fetchUserImStatus();
			}

		};
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				android.os.Message message = new android.os.Message();
				timerHandler.sendMessage(message);
			}
		};
		timer.schedule(task, 0, 10000);
	}

	/**
	 * Fetches the latest count messages of the private chat and deletes every RongWarningMessage,
	 * AuthWarningMessage and InformationNotificationMessage among them. GoodsLinkMessage entries
	 * are also deleted when removeGoodsMsg is true. Nothing happens when the IM client is missing
	 * or the list is null or empty.
	 */
	private void removeWarningMessages(boolean removeGoodsMsg, int count) {
		if (RongIM.getInstance() == null)
			return;
		List<Message> lists = RongIM.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE,
				targetId, count);
		if (lists != null && lists.size() > 0) {
			// Walks from the end of the list to the start, deleting each match with its own
			// one-element id array.
			for (int i = lists.size() - 1; i >= 0; i--) {
				if (removeGoodsMsg
						&& lists.get(i).getContent() instanceof com.braberia.cloud.GoodsLinkMessage) {
					RongIM.getInstance().deleteMessages(
							new int[] { lists.get(i).getMessageId() }, null);
				}
				if (lists.get(i).getContent() instanceof com.braberia.cloud.RongWarningMessage
						|| lists.get(i).getContent() instanceof com.braberia.cloud.AuthWarningMessage
						|| lists.get(i).getContent() instanceof InformationNotificationMessage) {
					RongIM.getInstance().deleteMessages(
							new int[] { lists.get(i).getMessageId() }, null);
				}
			}
		}
	}

}
