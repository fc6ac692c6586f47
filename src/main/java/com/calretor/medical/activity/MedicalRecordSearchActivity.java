/*
 * Searches records by keyword and pages through the results in an auto-loading list. A search
 * starts only on the keyboard's search action with a non-empty keyword and resets to page 0;
 * load-more advances the page number. Tapping a row opens MedicalRecordDetailActivity and
 * remembers the row, and on return the detail screen's Rescode removes the row (1) or replaces it
 * (2). Pull-to-refresh stays off, and load-more is enabled only after a page succeeds.
 */
package com.calretor.medical.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.calretor.medical.R;
import com.calretor.medical.adapter.MedicalRecordAdapter;
import com.calretor.medical.bean.MedicalRecordInfo;
import com.calretor.medical.util.AppUtils;
import com.calretor.medical.util.HttpCallback;
import com.calretor.medical.util.HttpClient;
import com.calretor.medical.util.TokenUtil;
import com.calretor.medical.view.xlist.XListViewByAutoLoad;
import com.hjq.toast.ToastUtils;
import com.lzy.okgo.request.base.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;


import org.json.JSONObject;

public class MedicalRecordSearchActivity extends BaseActivity implements XListViewByAutoLoad.XListViewListener {

	private EditText searchInput;
	private ImageButton clearButton;
	private TextView backButton;
	private XListViewByAutoLoad listView;

	private MedicalRecordAdapter adapter;

	/**
	 * Holds only the most recently parsed page; the adapter keeps the accumulated rows.
	 */
	private List<MedicalRecordInfo> records;

	/**
	 * Page number sent as "pagenum", where 0 is the first page.
	 */
	private int pageIndex = 0;
	/**
	 * Adapter index of the last opened row, used by onActivityResult to update that row.
	 */
	private int selectedIndex = 0;

	private String keyword;

	private void findById() {
		searchInput = (EditText) findViewById(R.id.activity_medical_record_search_edit);
		clearButton = (ImageButton) findViewById(R.id.activity_medical_record_search_clear);
		backButton = (TextView) findViewById(R.id.activity_medical_record_search_back);

		listView = (XListViewByAutoLoad) findViewById(R.id.activity_medical_record_search_list);
		listView.setXListViewListener(this);
		// Both gestures start disabled; load-more is switched on by the first successful page.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);

		adapter = new MedicalRecordAdapter(mContext, records);
		listView.setAdapter(adapter);
	}

	private void onClickListener() {
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				keyword = searchInput.getText().toString().trim();
				// An empty keyword shows a tip and returns false for any action, so no request is
				// sent.
				if(TextUtils.isEmpty(keyword)) {
					ToastUtils.show(R.string.str_medical_date_time_empty_tips);
					return false;
				}
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// 如果软键盘开着，则需要将它关闭
					AppUtils.hideKeyboard(MedicalRecordSearchActivity.this);
					// Resets to the first page and scrolls to the top, so the new results replace
					// the old ones from the start.
					pageIndex = 0;
					listView.setSelection(0);
					searchRecords();
					return true;
				}
				return false;
			}
		});
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
				}else {
					// INVISIBLE rather than GONE, so the input keeps its width when the button
					// hides.
					clearButton.setVisibility(View.INVISIBLE);
				}
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.hideKeyboard(MedicalRecordSearchActivity.this);
				searchInput.getText().clear();
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are one ahead of adapter indexes; position 0 maps to -1 and is
				// ignored.
				selectedIndex = position-1;
				if(selectedIndex < 0) {
					return;
				}
				MedicalRecordInfo recordInfo = adapter.getItems().get(selectedIndex);
				Intent intent = new Intent(mContext, MedicalRecordDetailActivity.class);
				intent.putExtra("Intent_medical_record", recordInfo);
				intent.putExtra("Intent_memerid" , recordInfo.getMemberID());
				intent.putExtra("Intent_memername" , recordInfo.getMemberName());
				startActivityForResult(intent, 108);
			}
		});
	}

	/**
	 * The request carries the keyword and the page. pageIndex 0 replaces the list, a later page is
	 * appended.
	 */
	private void searchRecords() {
		Long timestamp = AppUtils.getServerTimeMillis();
		Map<String, String> params = new HashMap<>();
		params.put("userid", "" + mUserId);
		params.put("timestamp", "" + timestamp);
		params.put("token", TokenUtil.createToken(mUserId, timestamp));
		// The keyword is the trimmed text captured at the last search action, so load-more keeps
		// the same query even if the field was edited since.
		params.put("key", keyword);
		params.put("pagenum", pageIndex + "");

		HttpClient.requestWithBaseUrl(mContext, "AXMGetTopicListSearch.ashx", params, new HttpCallback() {
			@Override
			public void onStart(Request request) {
				super.onStart(request);
			}

			@Override
			public void onResult(String result) {
				String msg = "";
				int rescode = -999;
				try {
					JSONObject object = new JSONObject(result);
					rescode = object.optInt("code", 1);
					msg = object.optString("des");
					if (rescode > 0) {
						String resultStr = object.optString("result");
						records = JSON.parseArray(resultStr, MedicalRecordInfo.class);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (rescode > 0) {
					if (pageIndex == 0) {
						adapter.setItems(records);
						listView.stopRefresh();
					} else {
						adapter.addAll(records);
						listView.stopLoadMore();
					}
					// Any successful page, first or later, re-enables load-more.
					listView.setPullLoadEnable(true);
				} else {
					if (!TextUtils.isEmpty(msg)) {
						ToastUtils.show(msg);
					}
					if(rescode == -999) {
						ToastUtils.show(R.string.str_network_error);
					}
					// Code 0 is handled as no results: load-more is switched off, and on the first
					// page the list is emptied.
					if(rescode == 0) {
						listView.setPullLoadEnable(false);
					}
					// A failed later page rolls pageIndex back so the next load-more retries the
					// same page. Example: load-more moves 2 to 3, the request fails, and pageIndex
					// returns to 2.
					if(pageIndex > 0) {
						pageIndex -= 1;
					}else if(rescode == 0) {
						adapter.setItems(null);
					}
					// Both indicators are stopped because a failure can follow either a refresh or
					// a load-more.
					listView.stopRefresh();
					listView.stopLoadMore();
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		pageIndex = 0;
		searchRecords();
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request; searchRecords undoes the step if that page fails.
		pageIndex++;
		searchRecords();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the Rescode extra decides the update; when no data comes back, the list is left
		// untouched.
		if(requestCode == 108 && data != null) {
			int rescode = data.getIntExtra("Rescode", 0);
			if(rescode == 1) {
				adapter.removeItem(selectedIndex);
			}else if(rescode == 2) {
				MedicalRecordInfo recordInfo = data.getParcelableExtra("Intent_medical_record");
				adapter.setItem(selectedIndex, recordInfo);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medical_record_search);

		findById();
		onClickListener();
	}
}
