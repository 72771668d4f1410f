/*
 * Shows the seller's messages as a paged list with pull-to-refresh and load-more, plus an edit
 * mode for selecting, deleting and marking messages read. Each message is a Map of string values;
 * its "check" flag lives only on the device. All page loads go through the single requestThread.
 * Its MessageListListener replaces the list on page 1, appends on later pages and advances
 * pageIndex. Delete and mark-read send the chosen ids with their own request runners, and on
 * success MessageReadListener reloads from page 1. The select-all box and the delete button's
 * count are recomputed from the list after every change.
 */
package com.qh.qh2298;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.utils.HandlerThread;
import com.qh.common.AppConstants;
import com.qh.utils.StrUtils;
import com.app.utils.ViewHolder;
import com.qh.widget.ListBaseAdapter;
import com.qh.widget.LoadMoreListView;
import com.qh.widget.MyActivity;
import com.qh.widget.RefreshableView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageActivity extends MyActivity implements View.OnClickListener {

	private FrameLayout rootLayout; // 根控件
	private RelativeLayout contentLayout; // 显示控件
	/**
	 * Built once in initViews and bound to the loading view; every loadMessages call uses it, so
	 * MessageListListener handles every page reply.
	 */
	private HandlerThread requestThread; // 通信线程

	MessageListAdapter messageAdapter; // 消息列表内容适配器
	/**
	 * Next page to request. MessageListListener increments it after each successful load, and
	 * refresh, delete and mark-read reset it to 1. For example, after the first page arrives it is
	 * 2, so load-more asks for page 2.
	 */
	int pageIndex = 1; // 要加载消息的页号
	/**
	 * Kept as a string because it is sent as a JSON string value.
	 */
	private static final String PAGE_SIZE = "15"; // 每页消息数目

	/**
	 * Each entry is a Map with keys id, name, profile, time, read ("0" or "1") and check ("0" or
	 * "1"); the adapter reads this same list object.
	 */
	List messages; // 消息列表内容
	private boolean editMode = false; // 编辑模式标记
	int checkedCount; // 已选择消息的数目

	// 下拉刷新控件
	RefreshableView refreshView = null;
	// 加载更多控件(ListView)
	LoadMoreListView listView = null;

	/**
	 * Hidden while a busy load runs and while the list is empty, so edit mode can only be entered
	 * once there are messages.
	 */
	Button editButton = null; // 编辑按钮
	/**
	 * Holds the select-all, delete and mark-read controls; it is shown only in edit mode.
	 */
	private RelativeLayout bottomLayout = null; // 操作按钮所在的layout
	CheckBox selectAllBox = null; // 全选复选框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		initViews();
	}

	private void initViews() {
		setTitleText(R.string.Title_Message);

		rootLayout = (FrameLayout) this.findViewById(R.id.layAll);
		contentLayout = (RelativeLayout) this.findViewById(R.id.layDispAll);
		bottomLayout = (RelativeLayout) this.findViewById(R.id.layButton);
		refreshView = (RefreshableView) findViewById(R.id.refreshableView);
		refreshView.setRefreshListener(new MessageRefreshListener(this), 11);
		listView = (LoadMoreListView) findViewById(R.id.loadMoreListView);
		listView.setOnLoadMoreListener(new MessageLoadMoreListener(this));

		// The adapter is given this same list, so changes made here and in the listeners show up
		// after notifyDataSetChanged.
		messages = new ArrayList();
		messageAdapter = new MessageListAdapter(this, messages);
		listView.setAdapter(messageAdapter);
		listView.setOnItemClickListener(new MessageItemClickListener(this));

		bottomLayout.setVisibility(View.GONE);

		editButton = (Button) findViewById(R.id.btnTitleEdit);
		editButton.setText(R.string.Message_EditHint);
		editButton.setVisibility(View.VISIBLE);
		editButton.setOnClickListener(this);

		selectAllBox = (CheckBox) this.findViewById(R.id.chkSelAll);
		selectAllBox.setOnClickListener(this);

		Button delBtn = (Button) this.findViewById(R.id.btnDel);
		delBtn.setOnClickListener(this);
		Button readMarkBtn = (Button) this.findViewById(R.id.btnReaded);
		readMarkBtn.setOnClickListener(this);

		// Every page reply goes to MessageListListener, which is set once here.
		requestThread = new HandlerThread(this, true);
		requestThread.bindLoadingView(rootLayout, contentLayout);
		requestThread.setCallback(new MessageListListener(this));

		// 开始加载消息
		loadMessages(true);

	}

	/**
	 * With disBusyDlgFlag true the edit button is hidden until the reply; MessageListListener
	 * shows it again if there are messages. Refresh and load-more pass false, so the button stays
	 * visible during their loads. The request asks for message type "1" at the current pageIndex,
	 * 15 per page.
	 */
	private void loadMessages(boolean disBusyDlgFlag) {
		if (disBusyDlgFlag) {
			editButton.setVisibility(View.GONE);
		}

		// 构建JSON参数
		JSONObject jsParam = new JSONObject();
		try {
			jsParam.put("userId", AppConstants.userName);
			jsParam.put("userPwd", AppConstants.loginPwd);
			jsParam.put("type", "1");
			jsParam.put("pageIndex", "" + pageIndex);
			jsParam.put("pageSize", PAGE_SIZE);
		} catch (Exception e) {
		}
		// JSON errors above are ignored, so the request is sent with whatever fields were added.
		requestThread.requestWithLoading(disBusyDlgFlag, "getSellerMessage", jsParam.toString());
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onClick(View v) {
		Map map;
		switch (v.getId()) {
		// 全选复选框
		case R.id.chkSelAll:
			// The box has already toggled when the click arrives, so its new state is copied into
			// every message's check flag. With an empty list only the box changes.
			boolean isChecked = ((CheckBox) v).isChecked();
			for (int i = 0; i < messages.size(); i++) {
				if (isChecked) {
					map = (Map) messages.get(i);
					map.put("check", "1");
					((CheckBox) v).setChecked(true);
				} else {
					map = (Map) messages.get(i);
					map.put("check", "0");
					((CheckBox) v).setChecked(false);
				}
			}
			// Redraws the rows so each row's checkbox image matches the new flags.
			messageAdapter.notifyDataSetChanged();
			updateDeleteButtonText();
			break;

		// 删除按钮
		case R.id.btnDel:
			// Counts every checked message, read or not; deleting always asks for confirmation
			// first.
			if (countSelected(false) > 0) {
				showDeleteConfirm();
			} else {
				StrUtils.showToast(MessageActivity.this, getString(R.string.Message_NoDelHint));
			}
			break;

		// 已读按钮
		case R.id.btnReaded:
			// Counts only messages that are checked and unread, so a selection of read messages
			// alone shows the no-unread hint.
			if (countSelected(true) > 0) {
				markSelectedRead();
			} else {
				StrUtils.showToast(MessageActivity.this, getString(R.string.Message_NoUnreadHint));
			}
			break;

		// 编辑按钮
		case R.id.btnTitleEdit:
			// Switching modes keeps the current selections; the adapter refresh shows or hides the
			// row checkboxes.
			if (editMode) {
				editMode = false;
				bottomLayout.setVisibility(View.GONE);
				editButton.setText(R.string.Message_EditHint);
			} else {
				editMode = true;
				bottomLayout.setVisibility(View.VISIBLE);
				editButton.setText(R.string.Message_DoneHint);
			}
			messageAdapter.notifyDataSetChanged();
			updateDeleteButtonText();
			break;
		default:
			break;
		}
	}

	/**
	 * With isOnlyUnRead false it counts every checked message; with true only those whose read
	 * flag is "0". For example, three checked messages of which one is unread give 3 and 1.
	 */
	private int countSelected(boolean isOnlyUnRead) {
		int count = 0;
		for (int i = 0; i < messages.size(); i++) {
			if (((String) ((Map) messages.get(i)).get("check")).equals("1")) {
				if (isOnlyUnRead) {
					if (((String) ((Map) messages.get(i)).get("read")).equals("0") && isOnlyUnRead) {
						count++;
					}
				} else {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * The box ends up checked only when no message has check "0"; with an empty list the loop
	 * never runs and the box is checked.
	 */
	final void updateSelectAllState() {
		boolean selAll = true;
		for (int i = 0; i < messages.size(); i++) {
			if (((String) ((Map) messages.get(i)).get("check")).equals("0")) {
				selAll = false;
				break;
			}
		}
		// 全选状态
		selectAllBox.setChecked(selAll);
	}

	final void updateDeleteButtonText() {
		// This local count shadows the checkedCount field, which stays untouched.
		int checkedCount = 0;
		for (int i = 0; i < messages.size(); i++) {
			if (((String) ((Map) messages.get(i)).get("check")).equals("1")) {
				checkedCount++;
			}
		}

		Button delBtn = (Button) this.findViewById(R.id.btnDel);
		// The count is formatted into Message_DeletelHint; for example, 2 selected messages put 2
		// into the label.
		delBtn.setText(String.format(getString(R.string.Message_DeletelHint), checkedCount));
	}

	private void showDeleteConfirm() {
		new AlertDialog.Builder(this).setTitle(getString(R.string.Alert_Question))
				.setMessage(getString(R.string.Message_DelSelQuery))
				.setPositiveButton(getString(R.string.Alert_Ok), new DeleteMessageConfirmListener(this))
				.setNeutralButton(getString(R.string.Alert_Cancel), null).show();
	}

	/**
	 * Sends only messages that are both unread and checked; MessageReadListener then reloads from
	 * page 1.
	 */
	private void markSelectedRead() {
		HandlerThread runner = new HandlerThread(this);

		runner.setCallback(new MessageReadListener(this));
		// 构建JSON参数
		JSONObject jsParam = new JSONObject();
		try {
			jsParam.put("userId", AppConstants.userName);
			jsParam.put("userPwd", AppConstants.loginPwd);
			JSONArray msgJson = new JSONArray();
			for (int i = 0; i < messages.size(); i++) {
				if (((String) ((Map) messages.get(i)).get("read")).equals("0")
						&& ((String) ((Map) messages.get(i)).get("check")).equals("1")) {
					JSONObject json = new JSONObject();
					json.put("id", ((Map) messages.get(i)).get("id"));
					msgJson.put(json);
				}
			}
			jsParam.put("msgList", msgJson);
		} catch (Exception e) {
		}
		runner.request(true, "setMessageRead", jsParam.toString());
	}

	/**
	 * An inner class, so bindItem and refreshItem read the activity's messages, editMode and
	 * listView directly.
	 */
	class MessageListAdapter extends ListBaseAdapter {

		public MessageListAdapter(Context context, List list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = ViewHolder.get(this.context, convertView, parent,
					R.layout.list_message_system);
			bindItem(holder, position);
			return holder.getRootView();
		}

		/**
		 * Rebinds a single row without redrawing the whole list. The row's child index is its
		 * position minus the first visible position; for example, first visible 5 and index 7 give
		 * child 2. A negative offset means the row has scrolled above the screen and is skipped.
		 */
		public void refreshItem(int index) {
			int visiblePos = listView.getFirstVisiblePosition();
			int offset = index - visiblePos;
			if (offset >= 0) {
				// 取item
				View view = listView.getChildAt(offset);
				ViewHolder holder = (ViewHolder) view
						.getTag();
				// 重绑定item
				bindItem(holder, index);
			}
		}

		private void bindItem(ViewHolder holder, int position) {
			// 消息标题
			((TextView) holder.findView(R.id.tvTitle)).setText((CharSequence) ((Map) messages
					.get(position)).get("name"));
			// 消息时间
			((TextView) holder.findView(R.id.tvTime)).setText((CharSequence) ((Map) messages
					.get(position)).get("time"));
			// 消息内容
			((TextView) holder.findView(R.id.tvContent)).setText((CharSequence) ((Map) messages
					.get(position)).get("profile"));

			// 读取消息状态图片
			ImageView readImage = (ImageView) holder.findView(R.id.ivNew);
			// A read value that is neither "1" nor "0" leaves the icon as the reused view had it.
			if (((String) ((Map) messages.get(position)).get("read")).equals("1")) { // 已读

				readImage.setVisibility(View.INVISIBLE);

			} else if (((String) ((Map) messages.get(position)).get("read")).equals("0")) { // 未读
				readImage.setVisibility(View.VISIBLE);
			}

			// 选择状态图片
			ImageView checkboxImage = (ImageView) holder.findView(R.id.ivCheckbox);
			if (((String) ((Map) messages.get(position)).get("check")).equals("1")) {
				checkboxImage.setSelected(true);
			} else {
				checkboxImage.setSelected(false);
			}
			// The row position is stored on the image so the click listener can find its message;
			// each bind attaches a new listener.
			checkboxImage.setTag(position);
			checkboxImage.setOnClickListener(new MessageCheckClickListener(this));

			// The row checkbox image is shown only in edit mode.
			if (editMode == true) {
				checkboxImage.setVisibility(View.VISIBLE);
			} else {
				checkboxImage.setVisibility(View.GONE);
			}
		}
	}


	/**
	 * 消息列表数据：第一页时替换列表，以后各页追加
	 */
	static class MessageListListener implements HandlerThread.StatusCallback {
		/**
		 * Set as requestThread's callback in initViews, so it receives every page load and every
		 * refresh.
		 */
		private final MessageActivity activity;

		MessageListListener(MessageActivity activity) {
			this.activity = activity;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void ProcessStatusSuccess(JSONObject jsonObj) throws Exception {
			JSONObject data = jsonObj.getJSONObject("returnData");
			// dataCount is the total on the server; below it is compared with the list size to
			// decide whether more pages remain.
			int allCount = Integer.valueOf(data.getString("dataCount"));
			// pageIndex still holds the page just requested because it is incremented further
			// down. Page 1 therefore clears the list and a refresh replaces it rather than adding
			// to it.
			if (activity.pageIndex == 1) {
				activity.messages.clear();
			}
			// messageList is first read as a string; an empty value means there are no items, and
			// only a non-empty one is parsed as an array.
			if (allCount > 0 && data.getString("messageList").length() > 0) {
				JSONArray list = data.getJSONArray("messageList");
				for (int i = 0; i < list.length(); i++) {
					JSONObject item = list.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					// Each field is URL-decoded as UTF-8; new items start unchecked while items
					// already loaded keep their selection.
					map.put("id", URLDecoder.decode(item.getString("id"), "UTF-8"));
					map.put("name", URLDecoder.decode(item.getString("name"), "UTF-8"));
					map.put("profile", URLDecoder.decode(item.getString("profile"), "UTF-8"));
					map.put("time", URLDecoder.decode(item.getString("time"), "UTF-8"));
					map.put("read", URLDecoder.decode(item.getString("read"), "UTF-8"));
					map.put("check", "0");
					activity.messages.add(map);
				}
			}
			// Incremented only on success, so after a failed load the next attempt asks for the
			// same page again.
			activity.pageIndex++;
			activity.messageAdapter.notifyDataSetChanged();
			activity.editButton.setVisibility(activity.messages.size() > 0 ? View.VISIBLE : View.GONE);
			// Load-more stays on while fewer items are held than the total. For example, with
			// dataCount 40, pages of 15 give 15, then 30 (more allowed), then 40 (stopped).
			activity.listView.setCanLoadMore(activity.messages.size() < allCount);
			activity.listView.onLoadMoreComplete();
			if (activity.refreshView.isRefreshing()) {
				activity.refreshView.finishRefresh();
			}
			// Newly added items are unchecked, which can clear the select-all state and change the
			// delete count.
			activity.updateSelectAllState();
			activity.updateDeleteButtonText();
		}

		@Override
		public void ProcessStatusError(int errType, int errCode, String errMsg) {
			// pageIndex is left unchanged, so retrying asks for the same page; any server message
			// is shown as a toast.
			if (errMsg.length() > 0) {
				StrUtils.showToast(activity, errMsg);
			}
			activity.listView.onLoadMoreError();
			if (activity.refreshView.isRefreshing()) {
				activity.refreshView.finishRefresh();
			}
			activity.editButton.setVisibility(activity.messages.size() > 0 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 下拉刷新：从第一页重新加载
	 */
	static class MessageRefreshListener implements RefreshableView.RefreshListener {
		/**
		 * Held so a pull can reset the page and start a new load.
		 */
		private final MessageActivity activity;

		MessageRefreshListener(MessageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onRefresh() {
			// Reset before loading so the reply counts as page 1 and replaces the list.
			activity.pageIndex = 1;
			activity.loadMessages(false);
		}
	}

	/**
	 * 加载更多：加载下一页
	 */
	static class MessageLoadMoreListener implements LoadMoreListView.OnLoadMoreListener {
		private final MessageActivity activity;

		MessageLoadMoreListener(MessageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onLoadMore() {
			// Uses the current pageIndex, which the last successful reply has already advanced.
			activity.loadMessages(false);
		}
	}

	/**
	 * 点击消息：编辑模式下切换选择，否则设为已读并打开消息详情
	 */
	static class MessageItemClickListener implements AdapterView.OnItemClickListener {
		private final MessageActivity activity;

		MessageItemClickListener(MessageActivity activity) {
			this.activity = activity;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			// Positions at or past the number of messages are ignored.
			if (position >= activity.messages.size()) {
				return;
			}
			final Map<String, String> map = (Map<String, String>) activity.messages.get(position);
			// In edit mode a tap only toggles the selection; refreshItem redraws just that row
			// instead of the whole list.
			if (activity.editMode) {
				map.put("check", map.get("check").equals("1") ? "0" : "1");
				activity.messageAdapter.refreshItem(position);
				activity.updateSelectAllState();
				activity.updateDeleteButtonText();
				return;
			}
			// An unread message is marked read on the server for this one id. The local flag turns
			// to "1" only when that request succeeds, while the detail screen opens right away
			// without waiting.
			if (map.get("read").equals("0")) {
				HandlerThread runner = new HandlerThread(activity);
				runner.setCallback(new HandlerThread.StatusCallback() {
					@Override
					public void ProcessStatusSuccess(JSONObject jsonObj) {
						map.put("read", "1");
						activity.messageAdapter.notifyDataSetChanged();
					}

					@Override
					public void ProcessStatusError(int errType, int errCode, String errMsg) {
					}
				});
				JSONObject jsParam = new JSONObject();
				try {
					jsParam.put("userId", AppConstants.userName);
					jsParam.put("userPwd", AppConstants.loginPwd);
					JSONArray msgJson = new JSONArray();
					JSONObject json = new JSONObject();
					json.put("id", map.get("id"));
					msgJson.put(json);
					jsParam.put("msgList", msgJson);
				} catch (Exception e) {
				}
				runner.request(false, "setMessageRead", jsParam.toString());
			}
			// The detail screen receives only the title, content and time, not the id.
			Intent intent = new Intent(activity, MessageDetailActivity.class);
			intent.putExtra("title", map.get("name"));
			intent.putExtra("content", map.get("profile"));
			intent.putExtra("time", map.get("time"));
			activity.startActivity(intent);
		}
	}

	/**
	 * 点击选择框：切换该消息的选择状态
	 */
	class MessageCheckClickListener implements View.OnClickListener {
		/**
		 * An inner class so it can call the activity's updateSelectAllState and
		 * updateDeleteButtonText directly.
		 */
		private final MessageListAdapter adapter;

		MessageCheckClickListener(MessageListAdapter adapter) {
			this.adapter = adapter;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View v) {
			// The position comes from the tag that bindItem set on this image.
			int position = Integer.valueOf(v.getTag().toString());
			Map<String, String> map = (Map<String, String>) adapter.getItem(position);
			// Updates the image's selected state directly instead of rebinding the row.
			if (map.get("check").equals("1")) {
				map.put("check", "0");
				v.setSelected(false);
			} else {
				map.put("check", "1");
				v.setSelected(true);
			}
			updateSelectAllState();
			updateDeleteButtonText();
		}
	}

	/**
	 * 设为已读或删除成功：取消全选，从第一页重新加载
	 */
	static class MessageReadListener implements HandlerThread.StatusCallback {
		/**
		 * Shared by mark-read and delete; both reload from scratch once the server succeeds.
		 */
		private final MessageActivity activity;

		MessageReadListener(MessageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void ProcessStatusSuccess(JSONObject jsonObj) {
			// The list is reloaded with every item unchecked, so select-all is cleared to match.
			activity.selectAllBox.setChecked(false);
			activity.pageIndex = 1;
			activity.loadMessages(true);
		}

		@Override
		public void ProcessStatusError(int errType, int errCode, String errMsg) {
		}
	}

	/**
	 * 确认删除：提交所有选中的消息
	 */
	static class DeleteMessageConfirmListener implements DialogInterface.OnClickListener {
		/**
		 * Attached to the dialog's positive button; cancel has no listener and only closes the
		 * dialog.
		 */
		private final MessageActivity activity;

		DeleteMessageConfirmListener(MessageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			HandlerThread runner = new HandlerThread(activity);
			runner.setCallback(new MessageReadListener(activity));
			JSONObject jsParam = new JSONObject();
			try {
				jsParam.put("userId", AppConstants.userName);
				jsParam.put("userPwd", AppConstants.loginPwd);
				JSONArray msgJson = new JSONArray();
				// Every checked message is sent whether read or not, unlike mark-read.
				for (int i = 0; i < activity.messages.size(); i++) {
					if (((String) ((Map) activity.messages.get(i)).get("check")).equals("1")) {
						JSONObject json = new JSONObject();
						json.put("id", ((Map) activity.messages.get(i)).get("id"));
						msgJson.put(json);
					}
				}
				jsParam.put("msgList", msgJson);
			} catch (Exception e) {
			}
			runner.request(true, "setMessageDel", jsParam.toString());
		}
	}
}
