package com.qh.qh2298.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.app.utils.CommonUtils;
import com.app.utils.GlideUtils;
import com.app.utils.HandlerThread;
import com.qh.common.AppConstants;
import com.qh.qh2298.LiveVideoActivity;
import com.qh.qh2298.MessageDetailActivity;
import com.qh.qh2298.MyFavourActivity;
import com.qh.qh2298.OrderDetailActivity;
import com.qh.qh2298.R;
import com.qh.qh2298.WebActivity;
import com.qh.qh2298.util.WebViewUtil;
import com.qh.widget.BaseFragment;
import com.qh.widget.MyAlertDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 系统消息列表：分页读取 getSellerMessage 的一类消息，长按进入编辑，可将选中的消息设为已读或删除
 */
public class MessageFragment extends BaseFragment {
	private static final String MESSAGE_TYPE = "1"; //系统消息
	private static final String PAGE_SIZE = "14"; //每页消息数目

	private List<Map<String, String>> listMessage; //消息数据
	private MyMessageAdapter adapterMsg; //消息适配器
	private HandlerThread handlerGetMsg; //获取消息数据线程类
	private int iCurPage = 1; //当前页码
	private boolean isOnEdit = false; //编辑状态

	private LinearLayout layDispAll;
	private SmartRefreshLayout refreshLayout;
	private ListView lvMessage;
	private RelativeLayout layBottomButton;
	private CheckBox chkSelAll;
	private Button btnDel;

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View viewRoot = inflater.inflate(R.layout.fragment_message, container, false);

		layDispAll = (LinearLayout) viewRoot.findViewById(R.id.layDispAll);
		layBottomButton = (RelativeLayout) viewRoot.findViewById(R.id.layBottomButton);
		layBottomButton.setVisibility(View.GONE);
		chkSelAll = (CheckBox) viewRoot.findViewById(R.id.chkSelAll);
		chkSelAll.setOnClickListener(this);
		btnDel = (Button) viewRoot.findViewById(R.id.btnDel);
		btnDel.setOnClickListener(this);
		Button btnReaded = (Button) viewRoot.findViewById(R.id.btnReaded);
		btnReaded.setOnClickListener(this);

		listMessage = new ArrayList<>();
		lvMessage = (ListView) viewRoot.findViewById(R.id.lvMessage);
		adapterMsg = new MyMessageAdapter();
		lvMessage.setAdapter(adapterMsg);
		lvMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (isOnEdit) {
					view.findViewById(R.id.ivCheckbox).callOnClick();
				} else {
					openMessage(position);
				}
			}
		});
		lvMessage.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				setEditMode(!isOnEdit);
				return true;
			}
		});

		refreshLayout = (SmartRefreshLayout) viewRoot.findViewById(R.id.refreshLayout);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(@NonNull RefreshLayout refreshlayout) {
				iCurPage = 1;
				doMessageListAction(false);
			}
		});
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
				doMessageListAction(false);
			}
		});

		if (AppConstants.isDebugBuild) {
			handlerGetMsg = new HandlerThread(this, true);
			handlerGetMsg.bindLoadingView((FrameLayout) viewRoot.findViewById(R.id.layAll), layDispAll);
			handlerGetMsg.setCallback(new HandlerThread.StatusCallback() {
				@Override
				public void ProcessStatusError(int iCode, int iStatus, String strError) {
					if (strError.length() > 0) CommonUtils.showLongToast(getActivity(), strError);
					refreshLayout.finishRefresh();
					refreshLayout.finishLoadMore();
				}

				@Override
				public void ProcessStatusSuccess(JSONObject jsonObj) throws Exception {
					refreshLayout.finishRefresh();
					refreshLayout.finishLoadMore();
					ProcessMessageList(jsonObj);
				}
			});
			doMessageListAction(true);
		} else {
			ShowNullData(layDispAll, getString(R.string.Message_NoLoginHint), R.drawable.icon_null_message);
		}
		return viewRoot;
	}

	/**
	 * 返回键：编辑状态时先退出编辑
	 *
	 * @return true 已处理
	 */
	public boolean handleBackPressed() {
		if (isOnEdit) {
			setEditMode(false);
			return true;
		}
		return false;
	}

	private void setEditMode(boolean bEdit) {
		isOnEdit = bEdit;
		layBottomButton.setVisibility(isOnEdit ? View.VISIBLE : View.GONE);
		adapterMsg.notifyDataSetChanged();
		updateSelNums();
	}

	/**
	 * 获取消息数据
	 *
	 * @param isLoading 标识是否需要加载效果
	 */
	private void doMessageListAction(boolean isLoading) {
		JSONObject jobParam = new JSONObject();
		try {
			jobParam.put("userId", AppConstants.mainHost);
			jobParam.put("userPwd", AppConstants.sessionToken);
			jobParam.put("type", MESSAGE_TYPE);
			jobParam.put("pageIndex", "" + iCurPage);
			jobParam.put("pageSize", PAGE_SIZE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		handlerGetMsg.requestWithLoading(isLoading, "getSellerMessage", jobParam.toString());
	}

	/**
	 * 处理返回的消息列表数据
	 */
	private void ProcessMessageList(JSONObject jsonObj) throws Exception {
		if (iCurPage == 1) {
			listMessage.clear();
		}
		JSONObject jsonData = jsonObj.getJSONObject("returnData");
		int iAllCount = Integer.valueOf(jsonData.getString("dataCount"));
		if (iAllCount > 0 && jsonData.getString("messageList").length() > 0) {
			JSONArray jsonMessageList = jsonData.getJSONArray("messageList");
			for (int i = 0; i < jsonMessageList.length(); i++) {
				JSONObject jsonMessage = jsonMessageList.getJSONObject(i);
				Map<String, String> mapList = new HashMap<>();
				mapList.put("id", URLDecoder.decode(jsonMessage.getString("id"), "UTF-8"));
				mapList.put("name", URLDecoder.decode(jsonMessage.getString("name"), "UTF-8"));
				mapList.put("profile", URLDecoder.decode(jsonMessage.getString("profile"), "UTF-8"));
				mapList.put("time", URLDecoder.decode(jsonMessage.getString("time"), "UTF-8"));
				mapList.put("read", URLDecoder.decode(jsonMessage.getString("read"), "UTF-8"));
				if (jsonMessage.has("image")) {
					mapList.put("image", URLDecoder.decode(jsonMessage.getString("image"), "UTF-8"));
				} else {
					mapList.put("image", "");
				}
				mapList.put("url", URLDecoder.decode(jsonMessage.getString("url"), "UTF-8"));
				mapList.put("check", "0");
				listMessage.add(mapList);
			}
		}

		if (listMessage.size() <= 0) {
			ShowNullData(layDispAll, getString(R.string.Message_DataNullHint), R.drawable.icon_null_message);
			setEditMode(false);
		} else {
			HideNullData(layDispAll);
		}
		adapterMsg.notifyDataSetChanged();
		if (iCurPage == 1) {
			lvMessage.setSelection(0);
		}
		iCurPage++;
		checkAllIsSelected();
		updateSelNums();
		//已全部加载时不再上拉加载
		refreshLayout.setNoMoreData(listMessage.size() >= iAllCount);
	}

	/**
	 * 点击消息：设为已读并打开消息链接或详情
	 */
	private void openMessage(int position) {
		Map<String, String> mapMsg = listMessage.get(position);
		if (mapMsg.get("read").equals("0")) {
			setMessageReaded(position);
		}
		String strUrl = mapMsg.get("url");
		if (strUrl.trim().length() > 0) {
			if (strUrl.toLowerCase().startsWith("order://")) { //订单
				Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
				intent.putExtra("orderId", strUrl.toLowerCase().split("order://")[1]);
				startActivity(intent);
			} else if (strUrl.toLowerCase().startsWith("favour://")) {
				startActivity(new Intent(getActivity(), MyFavourActivity.class));
			} else if (!WebViewUtil.dealWebUrl(getActivity(), strUrl) && strUrl.startsWith("http")) { //普通页面
				Intent intent = new Intent(getActivity(), WebActivity.class);
				intent.putExtra("title", mapMsg.get("name"));
				intent.putExtra("url", strUrl);
				startActivity(intent);
			} else if (strUrl.toLowerCase().startsWith("live://")) { //直播间
				Intent intent = new Intent(getActivity(), LiveVideoActivity.class);
				intent.putExtra("id", strUrl.toLowerCase().split("live://")[1]);
				startActivity(intent);
			} else {
				CommonUtils.showShortToast(getActivity(), getString(R.string.Message_LinkUrlErr));
			}
		} else {
			Intent intent = new Intent(getActivity(), MessageDetailActivity.class);
			intent.putExtra("title", mapMsg.get("name"));
			intent.putExtra("content", mapMsg.get("profile"));
			intent.putExtra("time", mapMsg.get("time"));
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.chkSelAll:
				String sCheck = chkSelAll.isChecked() ? "1" : "0";
				for (int i = 0; i < listMessage.size(); i++) {
					listMessage.get(i).put("check", sCheck);
				}
				adapterMsg.notifyDataSetChanged();
				updateSelNums();
				break;
			case R.id.btnDel:
				if (getSelMsgNums(false) > 0) {
					doDelSelMessageAction();
				} else {
					CommonUtils.showShortToast(getActivity(), getString(R.string.Message_NoDelHint));
				}
				break;
			case R.id.btnReaded:
				if (getSelMsgNums(true) > 0) {
					doSelMessageAction("setMessageRead", true);
				} else {
					CommonUtils.showShortToast(getActivity(), getString(R.string.Message_NoUnreadHint));
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 删除选中消息
	 */
	private void doDelSelMessageAction() {
		new MyAlertDialog.Builder(getActivity()).setTitle(getString(R.string.Alert_Question))
				.setMessage(getString(R.string.Message_DelSelQuery))
				.setPositiveButton(getString(R.string.Alert_Ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doSelMessageAction("setMessageDel", false);
					}
				}).setNegativeButton(getString(R.string.Alert_Cancel), null).show();
	}

	/**
	 * 将选中的消息提交(已读或删除)，成功后从第一页重新加载
	 *
	 * @param sCmd        接口名
	 * @param bOnlyUnread 只提交未读的消息
	 */
	private void doSelMessageAction(String sCmd, boolean bOnlyUnread) {
		HandlerThread thread = new HandlerThread(this);
		thread.setCallback(new HandlerThread.StatusCallback() {
			@Override
			public void ProcessStatusError(int iCode, int iStatus, String strError) {
			}

			@Override
			public void ProcessStatusSuccess(JSONObject jsonObj) {
				chkSelAll.setChecked(false);
				iCurPage = 1;
				doMessageListAction(true);
			}
		});

		JSONObject jobParam = new JSONObject();
		try {
			jobParam.put("userId", AppConstants.mainHost);
			jobParam.put("userPwd", AppConstants.sessionToken);
			JSONArray jsonMsgList = new JSONArray();
			for (int i = 0; i < listMessage.size(); i++) {
				if (listMessage.get(i).get("check").equals("1")
						&& (!bOnlyUnread || listMessage.get(i).get("read").equals("0"))) {
					JSONObject jsonMsg = new JSONObject();
					jsonMsg.put("id", listMessage.get(i).get("id"));
					jsonMsgList.put(jsonMsg);
				}
			}
			jobParam.put("msgList", jsonMsgList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		thread.request(true, sCmd, jobParam.toString());
	}

	/**
	 * 将点击的消息设置为已读
	 */
	private void setMessageReaded(final int nPos) {
		HandlerThread thread = new HandlerThread(this);
		thread.setCallback(new HandlerThread.StatusCallback() {
			@Override
			public void ProcessStatusError(int iCode, int iStatus, String strError) {
			}

			@Override
			public void ProcessStatusSuccess(JSONObject jsonObj) {
				listMessage.get(nPos).put("read", "1");
				adapterMsg.notifyDataSetChanged();
			}
		});

		JSONObject jobParam = new JSONObject();
		try {
			jobParam.put("userId", AppConstants.mainHost);
			jobParam.put("userPwd", AppConstants.sessionToken);
			JSONArray jsonMsgList = new JSONArray();
			JSONObject jsonMsg = new JSONObject();
			jsonMsg.put("id", listMessage.get(nPos).get("id"));
			jsonMsgList.put(jsonMsg);
			jobParam.put("msgList", jsonMsgList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		thread.request(false, "setMessageRead", jobParam.toString());
	}

	/**
	 * 选中的消息数量
	 *
	 * @param bOnlyUnread 只计未读的消息
	 */
	private int getSelMsgNums(boolean bOnlyUnread) {
		int iCount = 0;
		for (int i = 0; i < listMessage.size(); i++) {
			if (listMessage.get(i).get("check").equals("1")
					&& (!bOnlyUnread || listMessage.get(i).get("read").equals("0"))) {
				iCount++;
			}
		}
		return iCount;
	}

	/**
	 * 更新删除按钮上的选中数量
	 */
	private void updateSelNums() {
		btnDel.setText(String.format(getString(R.string.Message_DeletelHint), getSelMsgNums(false)));
	}

	/**
	 * 判断列表是否被全选了
	 */
	private void checkAllIsSelected() {
		boolean bAllCheck = listMessage.size() > 0;
		for (int i = 0; i < listMessage.size(); i++) {
			if (listMessage.get(i).get("check").equals("0")) {
				bAllCheck = false;
				break;
			}
		}
		chkSelAll.setChecked(bAllCheck);
	}

	/*
	 * 数据适配器
	 */
	private class MyMessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listMessage.size();
		}

		@Override
		public Object getItem(int position) {
			return listMessage.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_message_system, parent, false);
			}
			Map<String, String> mapMsg = listMessage.get(position);

			ImageView img = (ImageView) convertView.findViewById(R.id.ivDefaultImg);
			GlideUtils.loadImageWithPlaceholder(getActivity(), mapMsg.get("image"), R.drawable.message_default_img, img);
			TextView txtTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			txtTitle.setText(mapMsg.get("name"));
			TextView txtTime = (TextView) convertView.findViewById(R.id.tvTime);
			txtTime.setText(mapMsg.get("time"));
			TextView txtContent = (TextView) convertView.findViewById(R.id.tvContent);
			txtContent.setText(mapMsg.get("profile"));
			ImageView imgNew = (ImageView) convertView.findViewById(R.id.ivNew);
			imgNew.setVisibility(mapMsg.get("read").equals("0") ? View.VISIBLE : View.INVISIBLE);

			ImageView ivCheckbox = (ImageView) convertView.findViewById(R.id.ivCheckbox);
			ivCheckbox.setSelected(mapMsg.get("check").equals("1"));
			ivCheckbox.setTag(position);
			ivCheckbox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int nPos = Integer.valueOf(v.getTag().toString());
					v.setSelected(!v.isSelected());
					listMessage.get(nPos).put("check", v.isSelected() ? "1" : "0");
					updateSelNums();
					checkAllIsSelected();
				}
			});
			ivCheckbox.setVisibility(isOnEdit ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
