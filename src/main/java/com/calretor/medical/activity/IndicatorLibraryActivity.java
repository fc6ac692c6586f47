/*
 * Loads the indicator catalogue for one member from the server and lets the user pick indicators
 * from it. Entries that carry a history name go to a grid in the list header, and all other
 * entries are grouped by type name into the expandable list. Typing in the search box filters the
 * group adapter, and a registered observer expands or collapses every group after each change.
 * Tapping an indicator either opens the explore screen or opens a value dialog, and each value
 * confirmed there is collected and handed back as this screen's result on back. onCreate must
 * build views and adapters first, then attach listeners, then load, because the load callback
 * writes into those views and adapters.
 */
package com.calretor.medical.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.calretor.medical.R;
import com.calretor.medical.adapter.IndicatorAdapter2;
import com.calretor.medical.adapter.IndicatorGroupAdapter;
import com.calretor.medical.adapter.TextSelectAdapter;
import com.calretor.medical.bean.IndicatorInfo;
import com.calretor.medical.util.AppUtils;
import com.calretor.medical.util.HttpCallback;
import com.calretor.medical.util.HttpClient;
import com.calretor.medical.util.TokenUtil;
import com.calretor.medical.view.MyGridView;
import com.hjq.toast.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.lzy.okgo.request.base.Request;

/**
 * 检测指标库
 *
 */
public class IndicatorLibraryActivity extends BaseActivity {
	private EditText searchEditText;
	private ImageButton clearButton;
	private IndicatorGroupAdapter indicatorAdapter;
	/**
	 * Non-history entries in server order; groupIndicatorsByType reads this list to build
	 * groupedIndicators, which holds one header entry per type run.
	 */
	private List<IndicatorInfo> indicators;
	private List<IndicatorInfo> groupedIndicators;
	/**
	 * Entries with a non-empty history name; the header grid's click positions index straight into
	 * this list.
	 */
	private List<IndicatorInfo> historyIndicators;
	private int memberId;
	private ExpandableListView expandableListView;
	private View headerView;
	private View footerView;
	/**
	 * Kept as a field so onDestroy can unregister the same observer instance that onClickListener
	 * registered.
	 */
	private DataSetObserver dataSetObserver;
	private TextView adviceTextView;
	private GridView indicatorGridView;
	private IndicatorAdapter2 historyAdapter;
	/**
	 * Read from the launching intent: 1 makes taps open the explore screen, and any other value
	 * opens the value dialog.
	 */
	private int type = 0;
	/**
	 * Set by the child-click or grid-click listener just before showValueDialog, which reads it
	 * throughout the dialog's life.
	 */
	private IndicatorInfo selectedIndicator;
	/**
	 * Shared by the dialog's toggle and grid listeners so both see the same choice state.
	 */
	private int selectionState = 0;
	private int selectedPosition = 0;
	private AlertDialog inputDialog;
	/**
	 * Grows by one entry per confirmed dialog and is never cleared while the screen lives;
	 * onKeyDown returns it.
	 */
	private ArrayList<IndicatorInfo> selectedResults = new ArrayList<>();

	/**
	 * Posts user id, server time, a token derived from both, and the member id, then splits the
	 * reply into history and grouped entries and pushes them into the two adapters.
	 */
	private void loadIndicators() {
		Long timestamp = AppUtils.getServerTimeMillis();
		Map<String, String> map = new HashMap<>();
		map.put("userid", mUserId + "");
		map.put("timestamp", timestamp + "");
		map.put("token", TokenUtil.generateToken(mUserId, timestamp));
		map.put("memberid", memberId + "");
		HttpClient.requestWithBaseUrl(mContext, "AXMGetIndex.ashx", map, new HttpCallback() {
			@Override
			public void onStart(Request request) {
				super.onStart(request);
			}

			@Override
			public void onResult(String json) {
				String des = "";
				int code = -999;
				try {
					JSONObject jsonObject = new JSONObject(json);
					// A reply without "code" counts as success; code stays -999 only when the
					// reply cannot be parsed as JSON, which is what triggers the network toast
					// below.
					code = jsonObject.optInt("code", 1);
					des = jsonObject.optString("des");
					if (code > 0) {
						List<IndicatorInfo> result = JSON.parseArray(jsonObject.optString("result"), IndicatorInfo.class);
						indicators = new ArrayList<>();
						historyIndicators = new ArrayList<>();
						for (int i = 0; i < result.size(); i++) {
							IndicatorInfo indicatorInfo = result.get(i);
							// A history entry has its display name replaced by the history name
							// and goes only to the grid, never into the grouped list.
							if (!TextUtils.isEmpty(indicatorInfo.getNameHistory())) {
								indicatorInfo.setName(indicatorInfo.getNameHistory());
								historyIndicators.add(indicatorInfo);
							} else {
								indicators.add(indicatorInfo);
							}
						}
						if (historyIndicators.size() > 0) {
							indicatorGridView.setVisibility(View.VISIBLE);
							historyAdapter.setItems(historyIndicators);
						} else {
							indicatorGridView.setVisibility(View.GONE);
						}
						// Must follow the split loop, since grouping reads the freshly filled
						// indicators list.
						groupIndicatorsByType();
						indicatorAdapter.setGroups(groupedIndicators);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The server's message is shown whatever the code, including on success.
				if (!TextUtils.isEmpty(des)) {
					ToastUtils.show(des);
				}
				if (code == -999) {
					ToastUtils.show(R.string.net_unavailable);
				}
			}
		});
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_indicatorlibrary);
		memberId = getIntent().getIntExtra("Intent_memerid", 0);
		type = getIntent().getIntExtra("Intent_type", 0);
		findById();
		onClickListener();
		loadIndicators();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here stops the observer, which touches this activity's list view, from
		// outliving it.
		indicatorAdapter.unregisterDataSetObserver(dataSetObserver);
		if (inputDialog != null) {
			inputDialog.dismiss();
		}
	}

	/**
	 * Builds a dialog for selectedIndicator whose layout depends on its type: 1 shows one input
	 * with a unit, 3 shows two inputs with server-supplied hints and a unit, 2 and 4 show the
	 * choice row. All eight labels feed the grid, but the chosen text uses labels.get(position %
	 * 4), so tapping grid position 6 sets selectionState to 3 and appends the third label.
	 */
	private void showValueDialog() {
		final List<String> labels = new ArrayList<>();
		labels.add(mContext.getString(R.string.string_indicatorselect));
		labels.add(mContext.getString(R.string.string_indicatorselect2));
		labels.add(mContext.getString(R.string.string_indicatorselect3));
		labels.add(mContext.getString(R.string.string_indicatorselect4));
		labels.add(mContext.getString(R.string.string_indicatorselect11));
		labels.add(mContext.getString(R.string.string_indicatorselect12));
		labels.add(mContext.getString(R.string.string_indicatorselect13));
		labels.add(mContext.getString(R.string.string_indicatorselect14));
		final TextSelectAdapter adapter = new TextSelectAdapter(mContext, labels);
		AlertDialog.Builder alertDialog = AppUtils.createAlertDialogBuilder(mContext);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View alertDialogView = inflater.inflate(R.layout.dialog_indicatoradd, null);
		alertDialog.setView(alertDialogView);
		// Not cancelable, so only the close or confirm image dismisses it.
		alertDialog.setCancelable(false);
		TextView indicatorName = alertDialogView.findViewById(R.id.indicatorname);
		ImageView closeImageView = alertDialogView.findViewById(R.id.closebutton);
		LinearLayout inputLayout = alertDialogView.findViewById(R.id.layout_input);
		LinearLayout inputLayout2 = alertDialogView.findViewById(R.id.layout_input2);
		LinearLayout choiceLayout = alertDialogView.findViewById(R.id.layout_choice);
		final MyGridView gridView = alertDialogView.findViewById(R.id.grid_select);
		gridView.setAdapter(adapter);
		final EditText editText = alertDialogView.findViewById(R.id.et_input);
		final EditText editText2 = alertDialogView.findViewById(R.id.et_input2);
		final TextView unitTextView = alertDialogView.findViewById(R.id.tv_unit);
		final TextView selectTextView = alertDialogView.findViewById(R.id.tv_select);
		final ImageView processToggleButton = alertDialogView.findViewById(R.id.iv_process);
		ImageView confirmImageView = alertDialogView.findViewById(R.id.cancelbutton);
		indicatorName.setText(selectedIndicator.getName() + selectedIndicator.getEName());
		if (selectedIndicator.getType() == 1) {
			inputLayout.setVisibility(View.VISIBLE);
			unitTextView.setText(selectedIndicator.getUnit());
			AppUtils.showKeyboardDelayed(editText);
		} else if (selectedIndicator.getType() == 3) {
			inputLayout.setVisibility(View.VISIBLE);
			inputLayout2.setVisibility(View.VISIBLE);
			editText.setHint(selectedIndicator.getHolder1());
			editText2.setHint(selectedIndicator.getHolder2());
			AppUtils.showKeyboardDelayed(editText);
			unitTextView.setText(selectedIndicator.getUnit());
		} else if (selectedIndicator.getType() == 2) {
			choiceLayout.setVisibility(View.VISIBLE);
		} else if (selectedIndicator.getType() == 4) {
			choiceLayout.setVisibility(View.VISIBLE);
			selectTextView.setText(R.string.string_indicatorselect9);
		}
		closeImageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// inputDialog is assigned at the end of this method, before the dialog is shown,
				// so it is set whenever this listener can run.
				inputDialog.dismiss();
				expandableListView.requestFocus();
				AppUtils.hideKeyboard(mContext);
			}
		});
		// selectionState 0 means nothing is chosen; 1 to 4 mean a choice is active. Each dialog
		// starts with nothing chosen and the grid on row 0.
		selectionState = 0;
		selectedPosition = 0;
		// Toggles between nothing chosen and the last grid position: with selectedPosition 0 a
		// first tap gives state 1. For type 4 it also shows or hides the grid, and for type 2 only
		// the text and icon change.
		processToggleButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (selectionState > 0) {
					selectionState = 0;
				} else {
					selectionState = selectedPosition % 4 + 1;
				}
				if (selectionState == 0) {
					if (selectedIndicator.getType() == 2) {
						selectTextView.setText(R.string.string_indicatorselect6);
					} else if (selectedIndicator.getType() == 4) {
						selectTextView.setText(R.string.string_indicatorselect9);
						gridView.setVisibility(View.GONE);
					}
					processToggleButton.setImageResource(R.mipmap.button_drop);
				} else {
					if (selectedIndicator.getType() == 2) {
						selectTextView.setText(R.string.string_indicatorselect8);
						processToggleButton.setImageResource(R.mipmap.button_back);
					} else if (selectedIndicator.getType() == 4) {
						processToggleButton.setImageResource(R.mipmap.button_back);
						gridView.setVisibility(View.VISIBLE);
						selectTextView.setText(mContext.getResources().getString(R.string.string_indicatorselect8) + labels.get(selectedPosition % 4));
					}
				}
			}
		});
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Picking an item always makes the choice active, whatever the toggle state was.
				selectedPosition = position;
				adapter.setSelectedPosition(position);
				selectionState = selectedPosition % 4 + 1;
				selectTextView.setText(mContext.getResources().getString(R.string.string_indicatorselect8) + labels.get(selectedPosition % 4));
			}
		});
		// Builds a fresh entry holding the selected indicator's name, ID and the value. Types 1
		// and 3 return early and keep the dialog open while a needed field is empty; type 3 joins
		// both fields with a slash, so 120 and 80 become "120/80". Types 2 and 4 store the current
		// text of selectTextView. For other types the new entry keeps no fields set.
		confirmImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				IndicatorInfo indicatorInfo = new IndicatorInfo();
				if (selectedIndicator.getType() == 1) {
					String input = editText.getText().toString();
					if (TextUtils.isEmpty(input)) {
						return;
					}
					indicatorInfo = new IndicatorInfo();
					indicatorInfo.setName(selectedIndicator.getName());
					indicatorInfo.setNameID(selectedIndicator.getNameID());
					indicatorInfo.setValue(input);
				} else if (selectedIndicator.getType() == 3) {
					String input1 = editText.getText().toString();
					String input2 = editText2.getText().toString();
					if (TextUtils.isEmpty(input1) || TextUtils.isEmpty(input2)) {
						return;
					}
					indicatorInfo = new IndicatorInfo();
					indicatorInfo.setName(selectedIndicator.getName());
					indicatorInfo.setNameID(selectedIndicator.getNameID());
					indicatorInfo.setValue(input1 + "/" + input2);
				} else if (selectedIndicator.getType() == 2) {
					indicatorInfo = new IndicatorInfo();
					indicatorInfo.setName(selectedIndicator.getName());
					indicatorInfo.setNameID(selectedIndicator.getNameID());
					indicatorInfo.setValue(selectTextView.getText().toString());
				} else if (selectedIndicator.getType() == 4) {
					indicatorInfo = new IndicatorInfo();
					indicatorInfo.setName(selectedIndicator.getName());
					indicatorInfo.setNameID(selectedIndicator.getNameID());
					indicatorInfo.setValue(selectTextView.getText().toString());
				}
				selectedResults.add(indicatorInfo);
				inputDialog.dismiss();
				expandableListView.requestFocus();
				AppUtils.hideKeyboard(mContext);
				ToastUtils.show(R.string.string_indicatorselect7);
			}
		});
		inputDialog = alertDialog.create();
		inputDialog.show();
	}

	/**
	 * Header and footer are attached before setAdapter, the order ListView has required for header
	 * and footer views on older platform versions.
	 */
	private void findById() {
		toolbar_iv_left = (ImageView) findViewById(R.id.toolbar_iv_left);
		toolbar_iv_left.setVisibility(View.VISIBLE);
		searchEditText = findViewById(R.id.et_search);
		clearButton = findViewById(R.id.clearButton);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		headerView = inflater.inflate(R.layout.fragment_expandablelist_header, null);
		indicatorGridView = headerView.findViewById(R.id.grid_indicator);
		footerView = inflater.inflate(R.layout.fragment_expandablelist_footer, null);
		adviceTextView = footerView.findViewById(R.id.advice);
		adviceTextView.setText(R.string.string_disclaimer);
		// Both adapters are created before any data arrives; loadIndicators later supplies their
		// lists through setItems and setGroups.
		historyAdapter = new IndicatorAdapter2(mContext, indicators);
		indicatorGridView.setAdapter(historyAdapter);
		expandableListView = findViewById(R.id.expandableListView);
		expandableListView.addHeaderView(headerView);
		expandableListView.addFooterView(footerView);
		indicatorAdapter = new IndicatorGroupAdapter(mContext, groupedIndicators);
		expandableListView.setAdapter(indicatorAdapter);
		expandableListView.requestFocus();
	}

	private void onClickListener() {
		toolbar_iv_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Synthesises a back key so the toolbar button goes through the same
				// result-returning path in onKeyDown.
				KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
				onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
			}
		});
		searchEditText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					// Exceptions from filtering are swallowed so typing never crashes the screen.
					indicatorAdapter.getFilter().filter(s.toString());
				} catch (Exception e) {
				}
				// The history grid is hidden while a query is present, leaving only filtered
				// groups visible, and comes back only when it has entries.
				if (s.length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
					indicatorGridView.setVisibility(View.GONE);
				} else {
					clearButton.setVisibility(View.INVISIBLE);
					indicatorGridView.setVisibility(historyAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
				}
			}
		});
		// Runs whenever the group adapter reports new data, such as a filter result: with a query
		// every group is expanded to show matches, and without one every group is collapsed.
		dataSetObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				if (searchEditText.getText().length() > 0) {
					for (int i = 0; i < indicatorAdapter.getGroupCount(); i++) {
						expandableListView.expandGroup(i);
					}
				} else {
					for (int i = 0; i < indicatorAdapter.getGroupCount(); i++) {
						expandableListView.collapseGroup(i);
					}
				}
			}

			@Override
			public void onInvalidated() {
				super.onInvalidated();
			}
		};
		indicatorAdapter.registerDataSetObserver(dataSetObserver);
		clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				AppUtils.hideKeyboard(IndicatorLibraryActivity.this);
				// Clearing the text fires onTextChanged with an empty string, which hides this
				// button and restores the history grid.
				searchEditText.getText().clear();
			}
		});
		expandableListView.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
				// Positions refer to the adapter's current, possibly filtered, groups, so the
				// child is read from the adapter rather than from groupedIndicators.
				selectedIndicator = (IndicatorInfo) indicatorAdapter.getChild(groupPosition, childPosition);
				if (type == 1) {
					Intent intent = new Intent(mContext, IndicatorExploreActivity.class);
					intent.putExtra("Intent_indicator_name", selectedIndicator.getName());
					intent.putExtra("Intent_indicator_id", selectedIndicator.getNameID());
					startActivity(intent);
				} else {
					showValueDialog();
				}
				// Returning false leaves the click unconsumed, so the list's default handling
				// still runs.
				return false;
			}
		});
		indicatorGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// The grid's positions match historyIndicators because loadIndicators hands that
				// same list to historyAdapter.
				selectedIndicator = historyIndicators.get(position);
				if (type == 1) {
					Intent intent = new Intent(mContext, IndicatorExploreActivity.class);
					intent.putExtra("Intent_indicator_name", selectedIndicator.getName());
					intent.putExtra("Intent_indicator_id", selectedIndicator.getNameID());
					startActivity(intent);
				} else {
					showValueDialog();
				}
			}
		});
		adviceTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, AdviceActivity.class);
				intent.putExtra("Intent_type", 1);
				startActivity(intent);
			}
		});
	}

	/**
	 * Groups only consecutive runs with equal type names, so server order decides the groups:
	 * types A, A, B, A give three groups, A with two children, B with one and A with one. Each
	 * group header is a new entry carrying only the type name and its child list. An empty list
	 * yields no groups.
	 */
	private void groupIndicatorsByType() {
		groupedIndicators = new ArrayList<>();
		if (indicators.size() > 0) {
			String name = indicators.get(0).getTypeName();
			IndicatorInfo indicatorInfo = new IndicatorInfo();
			indicatorInfo.setTypeName(name);
			List<IndicatorInfo> indicatorInfoList = new ArrayList<>();
			indicatorInfoList.add(indicators.get(0));
			for (int i = 1; i < indicators.size(); i++) {
				IndicatorInfo info = indicators.get(i);
				if (name.equals(info.getTypeName())) {
					indicatorInfoList.add(info);
				} else {
					indicatorInfo.setChildList(indicatorInfoList);
					groupedIndicators.add(indicatorInfo);
					indicatorInfo = new IndicatorInfo();
					indicatorInfoList = new ArrayList<>();
					name = info.getTypeName();
					indicatorInfoList.add(info);
					indicatorInfo.setTypeName(name);
				}
			}
			indicatorInfo.setChildList(indicatorInfoList);
			groupedIndicators.add(indicatorInfo);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (selectedResults.size() > 0) {
				Intent intent = new Intent();
				intent.putParcelableArrayListExtra("Intent_indicatorinfos", selectedResults);
				setResult(RESULT_OK, intent);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
