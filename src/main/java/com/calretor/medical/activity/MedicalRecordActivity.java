/*
 * Shows one family member's medical records as a paged list, with a horizontal strip for choosing
 * the member and a strip of tags that filters the list. Signed-in users get the member list and
 * the saved selection from preferences and request paged records. Unregistered users fetch members
 * from the server, and that callback then loads records. Broadcasts only set the memberChanged and
 * needReload flags, and onResume acts on them: it restores the member first, then reloads. The
 * records callback fills or appends the list, redraws the tags, and rolls back the page counter on
 * failure.
 */
package com.calretor.medical.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.calretor.medical.R;
import com.calretor.medical.adapter.MedicalRecordAdapter;
import com.calretor.medical.bean.MedicalRecordInfo;
import com.calretor.medical.bean.MemberInfo;
import com.calretor.medical.bean.TagInfo;
import com.calretor.medical.util.AppUtils;
import com.calretor.medical.util.HttpCallback;
import com.calretor.medical.util.HttpClient;
import com.calretor.medical.util.TokenUtil;
import com.calretor.medical.view.ColumnHorizontalScrollView;
import com.calretor.medical.view.xlist.XListViewByAutoLoad;
import com.hjq.toast.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.lzy.okgo.request.base.Request;

public class MedicalRecordActivity extends BaseActivity
	implements XListViewByAutoLoad.XListViewListener {
	/**
	 * Set in onCreate and cleared in onDestroy, so it refers to this activity only while it
	 * exists.
	 */
	private static MedicalRecordActivity instance;
	private int memberId;
	/**
	 * Zero-based page index, sent as "pagenum" only for signed-in users. 0 makes the records
	 * callback replace the list; higher values append.
	 */
	private int pageNum = 0;
	/**
	 * Set when records must be fetched again; onResume clears it and refreshes.
	 */
	private boolean needReload;
	/**
	 * Set by login and member-change broadcasts so that onResume rereads the members from
	 * preferences.
	 */
	private boolean memberChanged;
	private ActionReceiver receiver;
	/**
	 * Adapter index of the row opened in the detail screen, kept so onActivityResult can update or
	 * remove that row.
	 */
	private int selectedPosition;
	/**
	 * Index into members of the selected member, kept paired with memberId.
	 */
	private int memberIndex = 0;
	private List<MemberInfo> members = new ArrayList<>();
	private RelativeLayout memberLayout;
	private ColumnHorizontalScrollView memberScrollView;
	private LinearLayout memberContainer;
	private ImageView searchButton;
	private List<TagInfo> tags = new ArrayList<>();
	private HorizontalScrollView tagScrollView;
	private LinearLayout tagLayout;
	private LinearLayout tagContainer;
	private XListViewByAutoLoad listView;
	private List<MedicalRecordInfo> records;
	private MedicalRecordAdapter adapter;
	/**
	 * Empty means no tag chosen yet; showTags then selects the first tag and stores its name here.
	 */
	private String selectedTag = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medical_record);
		// 注册广播接收器
		receiver = new ActionReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.calretor.medical.login");
		filter.addAction("com.calretor.medical.logout");
		filter.addAction("com.calretor.medical.add.medical");
		filter.addAction("com.calretor.medical.add.member");
		filter.addAction("com.calretor.medical.edit.member");
		filter.addAction("com.calretor.medical.delete.member");
		registerReceiver(receiver, filter);
		instance = this;

		findById();
		onClickListener();

		// Signed-in users read members locally and load at once. Unregistered users wait for
		// loadMembers, whose callback loads the records.
		if (AppUtils.isSignedIn(mUserId)) {
			restoreMember();
			refreshRecords();
			// restoreMember may have set needReload after falling back to the first member, but
			// refreshRecords has already started a load, so clearing it avoids a second request in
			// onResume.
			needReload = false;
			searchButton.setVisibility(View.VISIBLE);
		} else if (AppUtils.isNotRegistered(mUserId, mContext)) {
			loadMembers();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		instance = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (memberChanged) {
			memberChanged = false;
			restoreMember();
		}
		if (needReload) {
			needReload = false;
			refreshRecords();
		}
	}

	private void findById() {
		toolbar_title.setText(R.string.title_medical_record);

		memberLayout = findViewById(R.id.layout_member);
		memberScrollView = findViewById(R.id.member_scroll_view);
		memberContainer = findViewById(R.id.member_container);

		toolbar_iv_right.setImageResource(R.drawable.btn_add_white);
		toolbar_iv_right.setVisibility(View.VISIBLE);

		searchButton = findViewById(R.id.iv_search);
		searchButton.setImageResource(R.drawable.icon_search_blue);
		tagScrollView = findViewById(R.id.tag_scroll_view);
		tagLayout = findViewById(R.id.tag_layout);
		tagContainer = findViewById(R.id.tag_container);
		listView = findViewById(R.id.list);
		listView.setXListViewListener(this);
		// Load-more stays off until a records request succeeds, which enables it.
		listView.setPullLoadEnable(false);
		// records is still unset here; rows arrive later through setItems and addAll.
		adapter = new MedicalRecordAdapter(mContext, records);
		listView.setAdapter(adapter);
	}

	private void onClickListener() {
		toolbar_iv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				if (AppUtils.isSignedIn(mUserId)) {
					intent.setClass(mContext, AddMedicalRecordActivity.class);
					intent.putExtra("Intent_memerid", memberId);
					// With no saved member list the add screen opens without a member name.
					intent.putExtra("Intent_memername", members == null || members.isEmpty()
						? null : members.get(memberIndex).getMemberName());
				} else {
					intent.setClass(mContext, LoginOrRegisterActivity.class);
				}
				startActivity(intent);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(
				AdapterView<?> parent, View view, int position, long id) {
				// List positions are offset by one row before the items, so that row gives -1 and
				// is ignored.
				selectedPosition = position - 1;
				if (selectedPosition < 0) {
					return;
				}
				MedicalRecordInfo medicalRecord = adapter.getItems().get(selectedPosition);
				Intent intent = new Intent(mContext, MedicalRecordDetailActivity.class);
				intent.putExtra("Intent_medical_record", medicalRecord);
				intent.putExtra("Intent_memerid", memberId);
				intent.putExtra("Intent_memername", members.get(memberIndex).getMemberName());
				// Request code 108 is matched in onActivityResult to apply the detail screen's
				// change to this row.
				startActivityForResult(intent, 108);
			}
		});

		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, MedicalRecordSearchActivity.class);
				startActivity(intent);
			}
		});
	}

	// 加载成员列表
	private void loadMembers() {
		// Every request carries the user id, the server time, and a token built from both.
		Long timestamp = AppUtils.getServerTimeMillis();
		Map<String, String> map = new HashMap<>();
		map.put("userid", mUserId + "");
		map.put("timestamp", timestamp + "");
		map.put("token", TokenUtil.createToken(mUserId, timestamp));
		HttpClient.requestWithBaseUrl(
			mContext,
			"XMGetMemberListTest.ashx",
			map,
			new HttpCallback() {
				@Override
				public void onStart(Request request) {
					super.onStart(request);
				}

				@Override
				public void onResult(String response) {
					int code = -999;
					String des = "";
					// 解析数据
					try {
						JSONObject json = new JSONObject(response);
						// A reply without "code" counts as success (1). -999 survives only if the
						// reply is not valid JSON, and that case shows the network error.
						code = json.optInt("code", 1);
						des = json.optString("des");
						if (code > 0) {
							// Only a non-empty list selects the first member, draws the strip and
							// loads records; an empty list leaves the screen as it was.
							members = JSON.parseArray(json.optString("result"), MemberInfo.class);
							if (members != null && members.size() > 0) {
								memberIndex = 0;
								memberId = members.get(memberIndex).getMemberID();
								showMembers();
								refreshRecords();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (!TextUtils.isEmpty(des)) {
						ToastUtils.show(des);
					}

					if (code == -999) {
						ToastUtils.show(R.string.str_network_error);
					}
				}
			});
	}

	// 恢复已保存的选中成员
	private boolean restoreMember() {
		// Returns whether the saved member id was found in the list. Otherwise it falls back to
		// index 0 and flags a reload.
		boolean found = false;
		memberIndex = 0;
		if (AppUtils.isSignedIn(mUserId)) {
			// 0 is the default when nothing is saved, which then matches no member and selects
			// index 0.
			memberId = mPreferences_userinfo.getInt("medical_member", 0);
			// Only signed-in users reread the list; otherwise the list already held from
			// loadMembers is used.
			members = JSON.parseArray(
				mPreferences_userinfo.getString("json_memberinfo", ""), MemberInfo.class);
		}
		if (members != null && members.size() > 0) {
			for (int i = 0; i < members.size(); i++) {
				if (memberId == members.get(i).getMemberID()) {
					memberIndex = i;
					found = true;
					break;
				}
			}
			// Writes the resolved id back so preferences always name an existing member. For
			// example, saved id 7 with members [3, 5] resolves to index 0, and 3 is stored.
			memberId = members.get(memberIndex).getMemberID();
			mPreferences_userinfo.edit().putInt("medical_member", memberId).commit();
			showMembers();
			if (!found) {
				needReload = true;
			}
			return found;
		}
		return found;
	}

	// 显示成员列表
	private void showMembers() {
		memberLayout.setVisibility(View.VISIBLE);
		toolbar_title.setVisibility(View.GONE);

		memberContainer.removeAllViews();
		int width = AppUtils.getScreenWidth(MedicalRecordActivity.this) / 6;
		ImageView arrowLeft = findViewById(R.id.left_arrow);
		ImageView arrowRight = findViewById(R.id.right_arrow);
		// Posting defers setup until after layout, so memberLayout.getWidth() returns the measured
		// width rather than 0.
		memberLayout.post(new Runnable() {
			@Override
			public void run() {
				memberScrollView.setup(
						MedicalRecordActivity.this,
						memberLayout.getWidth(),
						memberContainer,
						arrowLeft,
						arrowRight,
						memberLayout);
			}
		});

		for (int i = 0; i < members.size(); i++) {
			final View view =
				LayoutInflater.from(mContext).inflate(R.layout.item_member_list, null);
			final TextView name = view.findViewById(R.id.tv_membername);
			name.setText(members.get(i).getMemberName());
			// Only the current member's view starts selected.
			if (memberIndex == i) {
				view.setSelected(true);
			}
			final int position = i;
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int i = 0; i < memberContainer.getChildCount(); i++) {
						View view = memberContainer.getChildAt(i);
						if (view != v) {
							view.setSelected(false);
						} else {
							// Child index i equals the members index because views are added in
							// list order. Tapping the already selected member does nothing.
							if (memberIndex == i) { // 同一位成员
								return;
							}
							view.setSelected(true);
							memberId = members.get(position).getMemberID();
							memberIndex = position;
							mPreferences_userinfo.edit().putInt("medical_member", memberId).commit();
							// A new member starts unfiltered; hiding the tag strip and clearing
							// selectedTag lets showTags pick that member's first tag again.
							tagLayout.setVisibility(View.GONE);
							selectedTag = "";
							refreshRecords();
							memberScrollView.post(new Runnable() {
								@Override
								public void run() {
									// 滚动至选中的tab
									int tabWidth = view.getMeasuredWidth();
									int tabLeft = view.getLeft();
									// Centers the tapped tab. For example, left 300, width 100 and
									// a 400-wide scroll view give 300 + 50 − 200 = 150.
									int scrollX = tabLeft + tabWidth / 2 - memberScrollView.getMeasuredWidth() / 2;
									memberScrollView.smoothScrollTo(scrollX, 0);
								}
							});
						}
					}
				}
			});
			memberContainer.addView(view);
		}
	}

	// 刷新病程记录
	private void refreshRecords() {
		// Clears the end-of-list marker and re-enables pull-refresh, which login and logout turn
		// off. Then it returns to page 0 and the top before loading.
		listView.setLoadFinished(false);
		listView.setPullRefreshEnable(true);
		pageNum = 0;
		listView.setSelection(0);
		loadRecords();
	}

	// 加载病程记录
	private void loadRecords() {
		Long timestamp = AppUtils.getServerTimeMillis();
		Map<String, String> map = new HashMap<>();
		map.put("userid", mUserId + "");
		map.put("timestamp", timestamp + "");
		map.put("token", TokenUtil.createToken(mUserId, timestamp));
		map.put("memberId", memberId + "");
		// The tag is always sent, empty when no filter is chosen.
		map.put("tag", selectedTag);
		String url = "";
		// Only signed-in requests are paged. If the user is neither signed in nor unregistered,
		// url stays empty.
		if (AppUtils.isSignedIn(mUserId)) {
			map.put("pagenum", pageNum + "");
			url = "AXMGetTopicList.ashx";
		} else if (AppUtils.isNotRegistered(mUserId, mContext)) {
			url = "XMGetTopicListTest.ashx";
		}
		HttpClient.requestWithBaseUrl(
			mContext,
			url,
			map,
			new HttpCallback() {
				@Override
				public void onStart(Request request) {
					super.onStart(request);
				}

				@Override
				public void onResult(String response) {
					int code = -999;
					String des = "";
					// 解析数据
					try {
						JSONObject json = new JSONObject(response);
						code = json.optInt("code", 1);
						des = json.optString("des");
						if (code > 0) {
							// Both lists are replaced only when code is positive.
							records =
								JSON.parseArray(json.optString("result"), MedicalRecordInfo.class);
							tags = JSON.parseArray(json.optString("tags"), TagInfo.class);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (code > 0) {
						// Page 0 replaces the adapter contents; later pages append to them.
						if (pageNum == 0) {
							adapter.setItems(records);
							listView.stopRefresh();
						} else {
							adapter.addAll(records);
							listView.stopLoadMore();
						}
						listView.setPullLoadEnable(true);
						// The tag strip is rebuilt on every successful page and hidden when the
						// reply has no tags.
						if (tags != null && tags.size() > 0) {
							tagLayout.setVisibility(View.VISIBLE);
							// 显示标签
							showTags();
						} else {
							tagLayout.setVisibility(View.GONE);
						}
					} else { // 请求失败
						if (!TextUtils.isEmpty(des)) {
							ToastUtils.show(des);
						}
						if (code == -999) {
							ToastUtils.show(R.string.str_network_error);
						}
						listView.setPullLoadEnable(false);
						// A failed later page undoes the increment so the next load-more asks for
						// the same page; for example, page 2 fails, pageNum returns to 1, and the
						// next load-more requests 2 again. Only a page-0 failure with code 0
						// clears the rows; other failures keep them.
						if (pageNum > 0) {
							pageNum--;
						} else if (code == 0) {
							adapter.setItems(null);
						}
						listView.stopRefresh();
						listView.stopLoadMore();
					}
				}
			});
	}

	// 显示标签
	private void showTags() {
		tagContainer.removeAllViews();
		// 添加标签
		for (int i = 0; i < tags.size(); i++) {
			final View view =
				LayoutInflater.from(mContext).inflate(R.layout.activity_abntag_item, null);
			final TextView title = view.findViewById(R.id.abnormal_type_desc);
			// With no tag chosen, the first tag is selected and its name stored, so later requests
			// filter by it. The selected tag is drawn larger, bold and wrapped in #.
			if (selectedTag.equals(tags.get(i).getTag())
				|| (TextUtils.isEmpty(selectedTag) && i == 0)) {
				view.setSelected(true);
				title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					mContext.getResources().getDimensionPixelSize(R.dimen.text_size_4));
				title.getPaint().setFakeBoldText(true);
				title.setText("#" + tags.get(i).getTag() + "#");
				selectedTag = tags.get(i).getTag();
			} else {
				view.setSelected(false);
				title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					mContext.getResources().getDimensionPixelSize(R.dimen.text_size_3));
				title.getPaint().setFakeBoldText(false);
				title.setText(tags.get(i).getTag());
			}
			final int position = i;
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int i = 0; i < tagContainer.getChildCount(); i++) {
						View view = tagContainer.getChildAt(i);
						final TextView title = view.findViewById(R.id.abnormal_type_desc);
						if (view != v) {
							view.setSelected(false);
							title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
								mContext.getResources().getDimensionPixelSize(R.dimen.text_size_3));
							title.getPaint().setFakeBoldText(false);
							// Child index i matches tags index because views are added in list
							// order.
							title.setText(tags.get(i).getTag());
						} else {
							// Tapping the tag that is already selected returns without reloading.
							if (selectedTag.equals(tags.get(position).getTag())) {
								return;
							}
							view.setSelected(true);
							title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
								mContext.getResources().getDimensionPixelSize(R.dimen.text_size_4));
							title.getPaint().setFakeBoldText(true);
							title.setText("#" + tags.get(position).getTag() + "#");
							selectedTag = tags.get(position).getTag();
							refreshRecords();
							tagScrollView.post(new Runnable() {
								@Override
								public void run() {
									// 滚动至选中的tab
									int tabWidth = view.getMeasuredWidth();
									int tabLeft = view.getLeft();
									int scrollX = tabLeft + tabWidth / 2 - tagScrollView.getMeasuredWidth() / 2;
									tagScrollView.smoothScrollTo(scrollX, 0);
								}
							});
						}
					}
				}
			});
			tagContainer.addView(view);
		}
	}

	@Override
	public void onRefresh() {
		// Restarts paging with the current member and tag; load-more stays off until the reply
		// arrives.
		listView.setPullLoadEnable(false);
		pageNum = 0;
		loadRecords();
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request; the failure branch in loadRecords decrements it again.
		pageNum++;
		loadRecords();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Rescode 1 removes the opened row, 2 replaces it with the returned record, and other
		// values change nothing.
		if (resultCode == RESULT_OK && requestCode == 108) {
			if (data != null) {
				int ret = data.getIntExtra("Rescode", 0);
				if (ret == 1) {
					adapter.removeItem(selectedPosition);
				} else if (ret == 2) {
					MedicalRecordInfo	info = data.getParcelableExtra("Intent_medical_record");
					adapter.setItem(selectedPosition, info);
				}
			}
		}
	}

	private class ActionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Login and member changes only set flags, and the reload happens in onResume. Login
			// rereads mUserId (default 1), empties the list and hides the member strip until
			// restoreMember redraws it. Logout also clears the tag filter and hides search.
			switch (intent.getAction()){
				case "com.calretor.medical.login":
					mUserId = mPreferences_userinfo.getInt("userid", 1);
					memberChanged = true;
					needReload = true;
					adapter.setItems(null);
					listView.setPullRefreshEnable(false);
					memberLayout.setVisibility(View.GONE);
					toolbar_title.setVisibility(View.VISIBLE);
					searchButton.setVisibility(View.VISIBLE);
					break;
				case "com.calretor.medical.logout":
					mUserId = mPreferences_userinfo.getInt("userid", 1);
					adapter.setItems(null);
					listView.setPullRefreshEnable(false);
					tagLayout.setVisibility(View.GONE);
					selectedTag = "";
					memberLayout.setVisibility(View.GONE);
					toolbar_title.setVisibility(View.VISIBLE);
					searchButton.setVisibility(View.GONE);
					break;
				case "com.calretor.medical.add.medical":
					needReload = true;
					break;
				case "com.calretor.medical.add.member":
				case "com.calretor.medical.edit.member":
				case "com.calretor.medical.delete.member":
					memberChanged = true;
					break;
			}
		}
	}
}
