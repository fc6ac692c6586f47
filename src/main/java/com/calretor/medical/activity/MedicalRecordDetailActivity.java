/*
 * Shows one medical record. It either binds the record passed in the launching Intent, with the
 * edit and delete buttons shown, or, when the no-operation flag is set, hides those buttons and
 * fetches the record from the server by topic id. Edit opens AddMedicalRecordActivity, and a
 * successful return reloads the record from the server. Delete asks for confirmation, posts the
 * topic id, broadcasts a delete action and finishes. The caller learns the outcome through the
 * "Rescode" extra. Both server calls send the same parameters: user id, server timestamp, a token
 * built from those two, and topic id.
 */
package com.calretor.medical.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.calretor.medical.R;
import com.calretor.medical.adapter.ImageAdapter;
import com.calretor.medical.adapter.IndicatorValueAdapter2;
import com.calretor.medical.bean.IndicatorInfo;
import com.calretor.medical.bean.MedicalRecordInfo;
import com.calretor.medical.util.AppUtils;
import com.calretor.medical.util.HttpCallback;
import com.calretor.medical.util.HttpClient;
import com.calretor.medical.util.TokenUtil;
import com.calretor.medical.view.LinearLayoutForListView;
import com.calretor.medical.view.MyGridView;
import com.hjq.toast.ToastUtils;
import com.lzy.okgo.request.base.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


import org.json.JSONObject;

public class MedicalRecordDetailActivity extends BaseActivity {

	private TextView dateText;

	private TextView hospitalText;

	private TextView summaryText;

	private TextView editButton;

	private TextView deleteButton;

	private TextView tagText;

	private LinearLayout operationLayout;

	private LinearLayout tagLayout;

	private LinearLayout picsLayout;

	private MyGridView picsGrid;

	private LinearLayoutForListView indicatorList;

	private ImageAdapter picAdapter;

	private IndicatorValueAdapter2 indicatorAdapter;

	/**
	 * Record currently shown; it is replaced by each successful loadDetail and handed to the edit
	 * screen as is.
	 */
	private MedicalRecordInfo recordInfo;
	/**
	 * Member the record belongs to; loadDetail compares the old and new values to choose the
	 * Rescode it reports.
	 */
	private int memberId;
	private String memberName;
	/**
	 * Server id of the record, first taken from the Intent and then overwritten by bindDetail from
	 * the bound record, so delete and reload use the id of what is on screen.
	 */
	private int topicId;
	/**
	 * When true, the operation buttons are hidden and the record is fetched instead of read from
	 * the Intent.
	 */
	private boolean noOperation;

	private void findById() {
		toolbar_iv_left.setVisibility(View.VISIBLE);
		dateText = (TextView) findViewById(R.id.activity_medical_record_detail_date);
		hospitalText = (TextView) findViewById(R.id.activity_medical_record_detail_hospital);
		summaryText = (TextView) findViewById(R.id.activity_medical_record_detail_summary);
		editButton = (TextView) findViewById(R.id.activity_medical_record_detail_edit);
		deleteButton = (TextView) findViewById(R.id.activity_medical_record_detail_operation_delete);
		tagText = (TextView) findViewById(R.id.activity_medical_record_detail_tag);

		indicatorList = (LinearLayoutForListView) findViewById(R.id.activity_medical_record_detail_indicator);

		operationLayout = (LinearLayout) findViewById(R.id.activity_medical_record_detail_operation);
		tagLayout = (LinearLayout) findViewById(R.id.activity_medical_record_detail_tag_layout);
		picsLayout = (LinearLayout) findViewById(R.id.activity_medical_record_detail_pics_layout);
		picsGrid = (MyGridView) findViewById(R.id.activity_medical_record_detail_pics);

		// The indicator adapter starts empty and is attached to the list only in bindDetail, when
		// the record has indicators.
		indicatorAdapter = new IndicatorValueAdapter2(mContext, null);
		picAdapter = new ImageAdapter(mContext, null);
		picsGrid.setAdapter(picAdapter);
	}

	private void deleteRecord() {
		// The token is derived from the user id and this same timestamp, so both must come from
		// one read for the server to accept the pair.
		Long timestamp = AppUtils.getServerTimeMillis();
		Map<String, String> params = new HashMap<>();
		params.put("userid", "" + mUserId);
		params.put("timestamp", "" + timestamp);
		params.put("token", TokenUtil.createToken(mUserId, timestamp));
		params.put("topicid", "" + topicId);

		HttpClient.requestWithBaseUrl(mContext, "AXMDeleteTopic.ashx", params, new HttpCallback() {
			@Override
			public void onResult(String result) {
				String msg = "";
				// -999 survives only if parsing throws, for example on a non-JSON body; a parsed
				// body without "code" counts as 1, which is treated as success.
				int rescode = -999;
				try {
					JSONObject object = new JSONObject(result);
					rescode = object.optInt("code", 1);
					msg = object.optString("des");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// On success the delete broadcast goes out, Rescode 1 tells the caller to drop its
				// row, and the screen finishes; the server message is still toasted afterwards.
				if (rescode > 0) {
                    mContext.sendBroadcast(new Intent("com.calretor.medical.delete.medical"));
					Intent intent = new Intent();
					intent.putExtra("Rescode", 1);
					setResult(RESULT_OK, intent);
					finish();
				}
				if (!TextUtils.isEmpty(msg)) {
					ToastUtils.show(msg);
				}
				if (rescode == -999) {
					ToastUtils.show(R.string.str_network_error);
				}
			}
		});
	}

	private void onClickListener() {
		toolbar_iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds a synthetic back-key press so the toolbar arrow goes through the same
				// onKeyDown handling as the hardware back key.
				KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
				onKeyDown(KeyEvent.KEYCODE_BACK, event);
			}
		});
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Users failing AppUtils.isSignedIn only see a dialog, and nothing else happens.
                if (!AppUtils.isSignedIn(mUserId)) {
                    showNoPermissionDialog();
                    return ;
                }
				Intent intent = new Intent(mContext, AddMedicalRecordActivity.class);
				intent.putExtra("Intent_type", 1);
				intent.putExtra("Intent_medical_record", recordInfo);
				intent.putExtra("Intent_memerid", memberId);
				intent.putExtra("Intent_memername", memberName);
				// Request code 107 is the one onActivityResult checks; the editor returning
				// RESULT_OK triggers a reload.
				startActivityForResult(intent, 107);
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (!AppUtils.isSignedIn(mUserId)) {
                    showNoPermissionDialog();
                    return ;
                }
				showDeleteDialog();
			}
		});
		picsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, GestureImagePagerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("Intent_position", position);

				List<String> items = picAdapter.getItems();
				// The grid shows the stored URLs, while the pager receives them after
				// AppUtils.stripSuffix320; the tapped position is passed so the pager opens on
				// that image.
				String[] images = AppUtils.stripSuffix320(items.toArray(new String[items.size()]));
				bundle.putStringArray("Intent_images", images);

				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
	}

	private void loadDetail() {
		Long timestamp = AppUtils.getServerTimeMillis();
		Map<String, String> params = new HashMap<>();
		params.put("userid", "" + mUserId);
		params.put("timestamp", "" + timestamp);
		params.put("token", TokenUtil.createToken(mUserId, timestamp));
		params.put("topicid", "" + topicId);

		HttpClient.requestWithBaseUrl(mContext, "AXMGetTopicDetail.ashx", params, new HttpCallback() {
			@Override
			public void onStart(Request request) {
				super.onStart(request);
			}

			@Override
			public void onResult(String result) {
				String msg = "";
				// Same sentinel as in deleteRecord: only a parse failure leaves -999 and shows the
				// network error.
				int rescode = -999;
				try {
					JSONObject object = new JSONObject(result);
					rescode = object.optInt("code", 1);
					msg = object.optString("des");
					if (rescode > 0) {
						String resultStr = object.optString("result");
						recordInfo = JSON.parseObject(resultStr, MedicalRecordInfo.class);
						// The previous member id is kept before being overwritten, so a record
						// moved to another member can be detected.
						int oldMemberId = memberId;
						memberName = recordInfo.getMemberName();
						memberId = recordInfo.getMemberID();
						bindDetail();
						Intent intent = new Intent();
						// Same member gives Rescode 2 with the fresh record so the caller can
						// replace its row; a different member gives Rescode 1 so the caller drops
						// it. Example: opened with member 5, edited to member 7, so the result is
						// 1.
						if (oldMemberId == recordInfo.getMemberID()) {
							intent.putExtra("Rescode", 2);
							intent.putExtra("Intent_medical_record", recordInfo);
						} else {
							intent.putExtra("Rescode", 1);
						}
						// This only records the result for the caller; the screen stays open and
						// shows the reloaded record.
						setResult(RESULT_OK, intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!TextUtils.isEmpty(msg)) {
					ToastUtils.show(msg);
				}
				if (rescode == -999) {
					ToastUtils.show(R.string.str_network_error);
				}
			}
		});
	}

	private void bindDetail() {
		// The title is set before the null check, so the member name from the Intent shows even
		// when there is no record to bind.
		toolbar_title.setText(memberName);
		if (recordInfo == null) {
			return;
		}
		// Keeps topicId in step with the bound record for later delete and reload requests.
		topicId = recordInfo.getTopicID();
		String[] pics = recordInfo.getPics();
		if (pics != null && pics.length > 0) {
			List<String> picsList = new ArrayList<String>();
			for (int i = 0; i < pics.length; i++) {
				picsList.add(pics[i]);
			}
			picAdapter.setItems(picsList);
			picsLayout.setVisibility(View.VISIBLE);
		} else {
			picsLayout.setVisibility(View.GONE);
		}
		// Each optional section is hidden when its text is empty, so the layout collapses instead
		// of leaving blank rows.
		if (!TextUtils.isEmpty(recordInfo.getHospital())) {
			hospitalText.setText(recordInfo.getHospital());
			hospitalText.setVisibility(View.VISIBLE);
		} else {
			hospitalText.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(recordInfo.getSummary())) {
			summaryText.setText(recordInfo.getSummary());
			summaryText.setVisibility(View.VISIBLE);
		} else {
			summaryText.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(recordInfo.getTagDes())) {
			tagText.setText(recordInfo.getTagDes());
			tagLayout.setVisibility(View.VISIBLE);
		} else {
			tagLayout.setVisibility(View.GONE);
		}

		String timeStr = recordInfo.getTime();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			date = format.parse(timeStr);
		} catch (Exception e) {
			// an unparseable time leaves date null
		}
		if (date != null) {
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			c.get(Calendar.YEAR);
			c.get(Calendar.MONTH);
			c.get(Calendar.DAY_OF_MONTH);
		}

		// The displayed date is the record's date text exactly as received.
		dateText.setText(recordInfo.getDate());
		if (!TextUtils.isEmpty(recordInfo.getName())) {
			// Name, Value and NameID are parallel comma-separated lists, and the i-th entries form
			// one indicator. Example: "A,B", "1,2", "3,x" gives (A,1,3) and (B,2,0), because a
			// non-numeric id falls back to 0.
			String[] name = recordInfo.getName().split(",");
			String[] value = recordInfo.getValue().split(",");
			String[] nameId = recordInfo.getNameID().split(",");
			List<IndicatorInfo> list = new ArrayList<IndicatorInfo>();
			for (int i = 0; i < name.length; i++) {
				IndicatorInfo indicatorInfo = new IndicatorInfo();
				indicatorInfo.setName(name[i]);
				indicatorInfo.setValue(value[i]);
				int id = 0;
				try {
					id = Integer.parseInt(nameId[i]);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				indicatorInfo.setNameID(id);
				list.add(indicatorInfo);
			}
			indicatorAdapter.setItems(list);
			indicatorList.setAdapter(indicatorAdapter);
		} else {
			// Without indicators the list's rows are removed, so rows from an earlier bind do not
			// stay visible after a reload.
			indicatorList.removeAllViews();
		}

	}

	private void showDeleteDialog() {
		AlertDialog.Builder builder = AppUtils.createAlertDialogBuilder(mContext);
		builder.setMessage(R.string.str_medical_delete_reminder)
				.setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The delete request is sent only from the confirm button; cancel just
						// closes the dialog.
						deleteRecord();
					}
				}).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

    private void showNoPermissionDialog() {
        AlertDialog.Builder builder = AppUtils.createAlertDialogBuilder(mContext);
        builder.setMessage(R.string.str_medical_no_permission_operation)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the edit request returning RESULT_OK reloads, so a cancelled edit leaves the shown
		// data as it was.
		if (resultCode == RESULT_OK && requestCode == 107) {
			loadDetail();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medical_record_detail);

		recordInfo = getIntent().getParcelableExtra("Intent_medical_record");
		memberId = getIntent().getIntExtra("Intent_memerid", 0);
		memberName = getIntent().getStringExtra("Intent_memername");
		noOperation = getIntent().getBooleanExtra("Intent_medical_no_operation", false);
		topicId = getIntent().getIntExtra("Intent_topicid", 0);

		findById();
		onClickListener();
		// In no-operation mode the caller only needs to supply "Intent_topicid", because the
		// record is fetched; otherwise the passed record is shown directly with no request.
		if (noOperation) {
			operationLayout.setVisibility(View.GONE);
			loadDetail();
		} else {
			operationLayout.setVisibility(View.VISIBLE);
			bindDetail();
		}
	}
}
