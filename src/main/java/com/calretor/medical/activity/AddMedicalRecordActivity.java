/*
 * An Android screen that creates a new medical record or edits an existing one, chosen by the
 * "Intent_type" extra (0 add, 1 edit). onCreate binds the views, builds the date picker, picture
 * adapter and click handlers, then initData fills the fields either from today's date or from a
 * MedicalRecordInfo parcel. Child screens for member, hospital, indicators, tags, album, camera
 * and image preview report back through onActivityResult. It updates the shared lists pics,
 * indicators and tags and keeps their views in the same order. Tapping done copies pics into
 * pendingPics, and uploadNextPic works through them one at a time, uploading local images with the
 * Qiniu UploadManager and collecting keys in picKeys. After the last picture, saveRecord posts the
 * form to the add or edit endpoint and broadcasts the outcome.
 */
package com.calretor.medical.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calretor.medical.R;
import com.calretor.medical.adapter.PicAdapter;
import com.calretor.medical.application.ImageConfig;
import com.calretor.medical.application.MyApplication;
import com.calretor.medical.bean.IndicatorInfo;
import com.calretor.medical.bean.MedicalRecordInfo;
import com.calretor.medical.bean.PicInfo;
import com.calretor.medical.bean.TagInfo;
import com.calretor.medical.util.AppUtils;
import com.calretor.medical.util.BitmapUtils;
import com.calretor.medical.util.FileUtils;
import com.calretor.medical.util.HttpCallback;
import com.calretor.medical.util.HttpClient;
import com.calretor.medical.util.PermissionConstants;
import com.calretor.medical.util.PermissionHelper;
import com.calretor.medical.util.PermissionUtils;
import com.calretor.medical.util.TokenUtil;
import com.calretor.medical.view.HorizontalListView;
import com.calretor.medical.view.dialog.InputFragment;
import com.calretor.medical.view.dialog.PhotoPickerPopup;
import com.calretor.medical.view.wheel.DatePopupWindow;
import com.hjq.toast.ToastUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 *这个页面其实有两个功能 一个用来添加新的医疗记录，一个用来编辑已经存在的医疗记录
 */
@SuppressLint({"NewApi", "ClickableViewAccessibility", "Wakelock"})
public class AddMedicalRecordActivity extends BaseActivity {

	/**
	 * 拍照图片路径
	 */
	private String cameraPicPath = "";
	// 用户选择的图片列表
	private ArrayList<PicInfo> pics = new ArrayList<PicInfo>();

	// Assigned near the end of onClickListener and handed to each new PhotoPickerPopup; it reacts
	// to the camera and album buttons. The add-photo handler reads the field only when tapped, so
	// the later assignment is in place by then.
	private View.OnClickListener photoOptionListener;

	private String title;

	private ProgressDialog progressDialog;

	// Read from "Intent_type" with 0 as default. It picks the endpoint in saveRecord, decides
	// whether done starts disabled, and decides whether back asks before discarding.
	private int type;// 0,添加模式，1,编辑模式

	// Starts from the intent, is replaced by the SelectMemberActivity result, goes to every child
	// screen as "Intent_memerid" and is sent as memberid.
	private int memberId;

	private String memberName;

	// 添加图片的选择器
	private PhotoPickerPopup photoSheet;

	// Shows pics through picAdapter; tapping an item opens the preview under request 101.
	private HorizontalListView picListView;

	private PicAdapter picAdapter;

	// Built in setupDatePicker, which onCreate runs before any click can reach the date row.
	private DatePopupWindow datePopup;

	private TextView dateText, hospitalText, indicatorCountText,
			tagCountText, memberNameText;

	private TextView summaryText;

	private RelativeLayout memberLayout, dateLayout, hospitalLayout,
			tagsHeaderLayout;
	
	//Add new picture to medical Record
	private ImageView addPhotoButton;
	
	private ScrollView scrollView;

	private ImageView hospitalArrow, summaryArrow, hospitalClear,
			indicatorButton;

	private HorizontalScrollView indicatorScroll, tagScroll;

	// 一句话概述
	private String summary = "";
	// 就医日期 和 医院
	private String date = "", hospital = "";
	// 主题参数
	private int topicId;
	// 就医日期的年月日
	private int year, month, day;
	// 指标
	private List<IndicatorInfo> indicators = new ArrayList<IndicatorInfo>();

	// Holds the bundle sent to the preview and, in case 101, the returned extras. When a 101
	// result has no data, the earlier bundle is read again.
	private Bundle extras;

	// Recreated on each done tap. It holds the comma-joined picture keys in the order of pics and
	// is sent as key2.
	private StringBuffer picKeys;

	private LinearLayout indicatorContainer;

	private LinearLayout tagContainer;

	private LinearLayout addTagLayout, remarkLayout;

	// Set by tapping an indicator chip and read when confirmRemoveIndicator's positive button
	// removes it.
	private IndicatorInfo selectedIndicator;

	// Set by tapping a tag chip and read by confirmRemoveTag.
	private TagInfo selectedTag;

	// tag
	private ArrayList<TagInfo> tags = new ArrayList<TagInfo>();

	// Created at the end of onCreate and used only from uploadNextPic, which runs only after a
	// done tap.
	private UploadManager uploadManager;

	// Binds views and configures the toolbar. It must run after setContentView and before the
	// listeners and initData, which use these fields. The member name goes to both the toolbar
	// title and the member row.
	private void findById() {
		// 确认的按钮
		toolbar_tv_right.setText(R.string.done);
		toolbar_tv_right.setVisibility(View.VISIBLE);
		toolbar_iv_left.setVisibility(View.VISIBLE);

		// 在用户名的右边的一个小图标
		Drawable rightDrawable = mContext.getResources().getDrawable(R.mipmap.topbar_text_down);
		// setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to its
		// minimum size first; otherwise the down arrow would have no size.
		rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(),
				rightDrawable.getMinimumHeight());
		toolbar_title.setCompoundDrawables(null, null, rightDrawable, null);
		//获得ScrollView
		scrollView = (ScrollView) findViewById(R.id.scroll);
		
		summaryText = (TextView) findViewById(R.id.summaryText);
		// 指标数量
		indicatorCountText = (TextView) findViewById(R.id.indicatorCountText);
		// 添加标签的数目显示
		tagCountText = (TextView) findViewById(R.id.tagCountText);
		//点击此图标进入添加照片界面
		addPhotoButton = (ImageView) findViewById(R.id.addImage);
		picListView = (HorizontalListView) findViewById(R.id.pictureListView);
		picListView.setVisibility(View.VISIBLE);
		//点击就医时间 进入日期选择界面
		dateLayout = (RelativeLayout) findViewById(R.id.dateLayout);
		//进入选择家庭成员的界面
		memberLayout = (RelativeLayout) findViewById(R.id.memberLayout);
		//选择医院
		hospitalLayout = (RelativeLayout) findViewById(R.id.hospitalLayout);
		//标签标题布局
		tagsHeaderLayout = (RelativeLayout) findViewById(R.id.tagsHeaderLayout);
		//添加标签布局
		addTagLayout = (LinearLayout) findViewById(R.id.addTagLayout);

		// 异常指标的添加按钮
		indicatorButton = (ImageView) findViewById(R.id.addIndicator);
		// 指标栏的滚动条
		indicatorScroll = (HorizontalScrollView) findViewById(R.id.indicatorScroll);
		// tag栏的滚动条
		tagScroll = (HorizontalScrollView) findViewById(R.id.tagScroll);
		// 概述布局
		remarkLayout = (LinearLayout) findViewById(R.id.remarkLayout);

		memberNameText = (TextView) findViewById(R.id.memberNameText);
		// 填写就医时间
		dateText = (TextView) findViewById(R.id.dateText);
		// 填写医院
		hospitalText = (TextView) findViewById(R.id.hospitalText);
		// 医院右边的小箭头
		hospitalArrow = (ImageView) findViewById(R.id.hospitalArrow);
		// 句子概述的小箭头
		summaryArrow = (ImageView) findViewById(R.id.summaryArrow);
		// 清除输入的医院
		hospitalClear = (ImageView) findViewById(R.id.hospitalClear);
		// 指标的整个布局
		indicatorContainer = (LinearLayout) findViewById(R.id.indicatorLayout);

		tagContainer = (LinearLayout) findViewById(R.id.tagLayout);
		memberNameText.setText(memberName);
		toolbar_title.setText(memberName);
	}

	// 保存用户的记录
	private void saveRecord() {
		// Builds the form from the current fields and picKeys, so picKeys must already be rebuilt
		// by the done handler and filled by uploadNextPic. The token is derived from the user id
		// and the same server-clock timestamp sent beside it.
		Long timestamp = AppUtils.getServerTimeMillis();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", mUserId + "");// 用户id
		params.put("timestamp", timestamp + "");////时间戳
		params.put("token", TokenUtil.createToken(mUserId, timestamp));////token
		params.put("summary", summary);////概述
		params.put("date", date);////日期
		params.put("hospital", hospital);////医院
		params.put("memberid", memberId + "");////家庭成员id
		params.put("membername", memberName);////家庭成员名字 
		
		//<--------指标--------->
		StringBuffer name = new StringBuffer();//指标名
		// The three buffers are parallel comma-joined lists with one entry per indicator in list
		// order. For example, two indicators give "name1,name2" in name and their ids and codes
		// likewise.
		StringBuffer nameid = new StringBuffer();//指标id
		StringBuffer value = new StringBuffer();//指标值
		
		//indicators是记录指标信息类的集合
		for (int x = 0; x < indicators.size(); x++) {//遍历所有的指标信息类
			// The value column maps fixed display strings to codes. The first two resource strings
			// map to 0. value_3 alone, or value_3 followed by value_4 or value_5, maps to 1.
			// value_3 followed by value_6, value_8 or value_10 maps to 2, 3 or 4. Any other text,
			// such as a typed number, is sent unchanged.
			IndicatorInfo indicator = indicators.get(x);
			name.append(indicator.getName());//记录指标名
			nameid.append(indicator.getNameID());//记录指标ID
			//根据指标对应的值来分配value
			if (indicator.getValue().equals(
					mContext.getResources().getString(R.string.indicator_value_1))
					|| indicator.getValue().equals(mContext.getResources().getString(R.string.indicator_value_2))) {
				value.append(0);
			} else if (indicator.getValue().equals(
					mContext.getResources().getString(R.string.indicator_value_3))) {
				value.append(1);
			} else if (indicator.getValue().equals(
					mContext.getResources().getString(R.string.indicator_value_3)
							+ mContext.getResources().getString(R.string.indicator_value_4))
					|| indicator.getValue().equals(
							mContext.getResources().getString(R.string.indicator_value_3)
									+ mContext.getResources().getString(R.string.indicator_value_5))) {
				value.append(1);
			} else if (indicator.getValue().equals(
					mContext.getResources().getString(R.string.indicator_value_3)
							+ mContext.getResources().getString(R.string.indicator_value_6))) {
				value.append(2);
			} else if (indicator.getValue().equals(
					mContext.getResources().getString(R.string.indicator_value_3)
							+ mContext.getResources().getString(R.string.indicator_value_8))) {
				value.append(3);
			} else if (indicator.getValue().equals(
					mContext.getResources().getString(R.string.indicator_value_3)
							+ mContext.getResources().getString(R.string.indicator_value_10))) {
				value.append(4);
			} else {
				value.append(indicator.getValue());
			}
			
			//当不是遍历到最后一个的时候，才在value后追加 （,）
			if (x != indicators.size() - 1) {
				// Separators go only between entries, so n indicators give n-1 commas and an empty
				// list sends three empty strings.
				name.append(",");
				nameid.append(",");
				value.append(",");
			}
		}
		params.put("name", name.toString());
		params.put("nameid", nameid.toString());
		params.put("value", value.toString());
		
		//------<图片KEY>-------

		params.put("key2", picKeys.toString());
		
		//------<添加标签>-------
		//每个记录最多 3 个标签
		if (tags.size() > 0) {
			// The tag picker is limited to three, so only tag1 to tag3 exist. Keys for tags that
			// are absent are left out of the params instead of being sent empty.
			params.put("tag1", tags.get(0).getTag());
		}
		if (tags.size() > 1) {
			params.put("tag2", tags.get(1).getTag());
		}
		if (tags.size() > 2) {
			params.put("tag3", tags.get(2).getTag());
		}

		// A relative endpoint name handed to HttpClient.requestWithBaseUrl; edit mode uses the
		// edit endpoint and add mode the add endpoint.
		String url = "";
		if (type == 1) {// 编辑模式
			// topicId stays 0 when edit mode received no record parcel, and then the topicid
			// parameter is left out.
			if (topicId > 0) {
				params.put("topicid", topicId + "");
			}
			url = "AXMEditTopic.ashx";
		} else {// 添加模式
			url = "AXMAddTopic.ashx";
		}
		HttpClient.requestWithBaseUrl(mContext, url, params,
				new HttpCallback() {

					@Override
					public void onResult(String result) {
						try {
							// The progress dialog is dismissed before parsing, so it closes on
							// every response whatever the outcome.
							AppUtils.dismissDialogIfAlive(
									AddMedicalRecordActivity.this.progressDialog, AddMedicalRecordActivity.this);
						} catch (Exception e1) {
							e1.printStackTrace();
						}

						// -999 survives only if parsing throws, for example when the result is not
						// JSON, and that triggers the timeout toast. A JSON reply without "code"
						// gets 1 and counts as success.
						int code = -999;
						String des = "";
						try {
							JSONObject object = new JSONObject(result);
							code = object.optInt("code", 1);
							des = object.optString("des");
						} catch (Exception e) {
							e.printStackTrace();
						}
						// On success, add mode only broadcasts the add action. Edit mode also puts
						// the topic id into the activity result before broadcasting the edit
						// action. Both then finish.
						if (code > 0) {
							Intent intent = new Intent();
							if (type == 0) {
								intent.setAction("com.calretor.medical.add.medical");
							} else if (type == 1) {
								intent.setAction("com.calretor.medical.edit.medical");
								intent.putExtra("Intent_topicid", topicId);
								setResult(RESULT_OK, intent);
							}
							sendBroadcast(intent);
							finish();
						}
						// The server text is shown on success and failure alike. A code of 0 or
						// below other than -999 with no des shows nothing and leaves the screen
						// open.
						if (!TextUtils.isEmpty(des)) {
							ToastUtils.show(des);
						}
						if (code == -999) {
							ToastUtils.show(R.string.timeout);
						}
					}
				});
	}

	// 用户主动返回的确认框
	private void showDiscardDialog() {
		// Reached only from onKeyDown in add mode when there is unsaved content; yes finishes the
		// screen and cancel keeps editing.
		Builder builder = AppUtils.createAlertDialogBuilder(mContext);
		builder.setMessage(getResources().getString(R.string.confirm_discard_msg));
		builder.setPositiveButton(getResources().getString(
				R.string.yes), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
				finish();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.cancel();
					}
				});
		Dialog alertDialog = builder.create();
		alertDialog.show();

	}

	/**
	 * 创建异常指标的显示view
	 * @param indicator
	 * @return View
	 */
	private View createIndicatorView(final IndicatorInfo indicator) {
		// Inflates a chip reading "name:value". Chips are added to indicatorContainer in the same
		// order as indicators, and case 104 relies on that order by index.
		View view = LayoutInflater.from(mContext).inflate(R.layout.indicator_tag_layout, null);
		
		//显示指标名和指标值
		TextView indicatorText = (TextView) view.findViewById(R.id.indicatorText);
		indicatorText.setText(indicator.getName() + ":"
				+ indicator.getValue());
		
		indicatorText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedIndicator = indicator;
				confirmRemoveIndicator();//点击删除异常指标

			}
		});
		return view;

	}
	
	/**
	 * 创建标签view
	 * @param tag
	 * @return
	 */
	private View createTagView(final TagInfo tag) {
		
		// Tag chips follow the same rule: the child index in tagContainer equals the index in
		// tags, which case 114 uses when replacing a duplicate.
		final View view = LayoutInflater.from(mContext).inflate(
				R.layout.tag_layout, null);
		TextView tagText = (TextView) view.findViewById(R.id.tagText);
		tagText.setText(tag.getTag());
		
		//删除标签
		tagText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				selectedTag = tag;
				confirmRemoveTag();
			}
		});
		return view;

	}

	// 图片适配器
	private void setupAdapter() {

		// The adapter receives the current pics list. Because case 101 later points pics at a new
		// list, every change goes through setItems.
		picAdapter = new PicAdapter(mContext, pics);
		picListView.setAdapter(picAdapter);

	}

	// 点击监听事件
	private void onClickListener() {
		//跳转到选择家庭成员的界面(SelectMemberActivity)
		toolbar_title.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) { 
				// Same request code 110 as the member row, so both routes share one result branch.
				Intent intent = new Intent(mContext,
						SelectMemberActivity.class);
				intent.putExtra("Intent_memerid", memberId);
				startActivityForResult(intent, 110);
			}
		});

		// 编辑一句话概述
		summaryText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps the done button in step with the summary and shows the arrow only while
				// the summary is empty.
				updateSaveState();
				if (TextUtils.isEmpty(s)) {
					summaryArrow.setVisibility(View.VISIBLE);
				} else {
					summaryArrow.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});
		
		//点击remarkLayout布局，进行概述输入
		remarkLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The summary is read back first so the input dialog opens with the current text.
				// Confirming writes to summaryText, which fires the watcher above.
				InputFragment inputFragment=new InputFragment();
				summary = summaryText.getText().toString();
				inputFragment.setData(mContext,mContext.getResources().getString(R.string.label_summary),summary, new InputFragment.OnInputListener() {
					
					@Override
					public void onConfirm(String content) {
						summaryText.setText(content);						
					}
				});
				inputFragment.show(getSupportFragmentManager(), "remark");
			}
		});

		hospitalText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button and the arrow swap places depending on whether a hospital is
				// present.
				if (!TextUtils.isEmpty(s.toString())) {
					hospitalClear.setVisibility(View.VISIBLE);
					hospitalArrow.setVisibility(View.GONE);
				} else {
					hospitalClear.setVisibility(View.GONE);
					hospitalArrow.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});
		
		//点击hospitalClear布局进行清除
		hospitalClear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the field and the view in one statement; the assignment yields the empty
				// string that is then shown.
				hospitalText.setText(hospital = "");
			}
		});
		
		//跳转到选择家庭成员
		memberLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						SelectMemberActivity.class);
				intent.putExtra("Intent_memerid", memberId);
				startActivityForResult(intent, 110);
			}
		});

		addPhotoButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The cap of 12 pictures matches the "Intent_picCount" limit given to the album.
				if (picAdapter.getCount() >= 12) {
					ToastUtils.show(mContext.getResources().getString(R.string.add_pictue_hit, 12));
					return;
				}
				AppUtils.hideKeyboard(AddMedicalRecordActivity.this);
				// A new popup is built on each tap and kept in photoSheet so photoOptionListener
				// can dismiss it.
				photoSheet = new PhotoPickerPopup(AddMedicalRecordActivity.this, photoOptionListener);
				photoSheet.showAtLocation(arg0, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			}
		});

		picListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Intent intent = new Intent(mContext,
						PreviewImagePagerActivity.class);
				// The preview receives the position and the whole list. It returns under 101 like
				// the album, so its list replaces pics in the same branch.
				extras = new Bundle();
				extras.putInt("Intent_position", arg2);
				extras.putParcelableArrayList("Intent_images", pics);
				intent.putExtras(extras);
				startActivityForResult(intent, 101);
			}
		});

		toolbar_iv_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A synthetic back press with a repeat count of 0 sends the toolbar arrow through
				// onKeyDown, giving it the same discard check as the hardware key.
				KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_BACK);
				onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
			}
		});

		dateLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens at the last chosen or loaded date, not always at today.
				datePopup.setDate(year, month, day);
				datePopup.showAtLocation(arg0, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});

		hospitalLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, HospitalActivity.class);
				intent.putExtra("Intent_hospital", hospital);
				intent.putExtra("Intent_memerid", memberId);
				// Passes the current hospital to the picker; the choice returns under request 103.
				startActivityForResult(intent, 103);
			}
		});
		
		//异常指标添加
		indicatorButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						IndicatorLibraryActivity.class);
				intent.putExtra("Intent_memerid", memberId);
				// The indicator library returns a list under request 104, which is merged by name.
				startActivityForResult(intent, 104);
			}
		});

		addTagLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// At most three tags, matching the tag1 to tag3 fields that saveRecord sends.
				if (tags.size() >= 3) {
					ToastUtils.show(R.string.tag_limition);
					return;
				}
				Intent intent = new Intent(mContext, SelectTagActivity.class);
				intent.putExtra("Intent_memerid", memberId);
				startActivityForResult(intent, 114);
			}
		});

		//拍照或相册的选择
		photoOptionListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The sheet is closed before the permission request starts.
				if (photoSheet != null)
					photoSheet.dismiss();
				switch (v.getId()) {
				case R.id.cameraButton:
					PermissionUtils.requestPermissions(AddMedicalRecordActivity.this, PermissionConstants.cameraPermissions, new PermissionUtils.PermissionCallback() {

						@Override
						public void onGranted(List<String> permissionsGranted, boolean isAllGranted) {
							//拍照
							File dir = new File(ImageConfig.imageDir);
							// The picture directory is created if needed. The photo path is
							// imageDir joined directly with a random UUID .png name and is stored
							// in cameraPicPath before launch, so case 102 can add that same path
							// when the camera returns.
							if (!dir.exists()) {
								dir.mkdirs();
							}
							String picName = UUID.randomUUID().toString() + ".png";
							cameraPicPath = (ImageConfig.imageDir + picName);
							File picFile = new File(cameraPicPath);

							Intent cameraIntent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
									FileUtils.getFileUri(mContext, picFile));
							startActivityForResult(cameraIntent, 102);
						}

						@Override
						public void onDenied(List<String> permissionsDenied, boolean isNeverAsk) {
							PermissionHelper.handleDenied(this, permissionsDenied, isNeverAsk);
						}
					});
					break;
				case R.id.albumButton:
					PermissionUtils.requestPermissions(AddMedicalRecordActivity.this, PermissionConstants.storagePermissions, new PermissionUtils.PermissionCallback() {

						@Override
						public void onGranted(List<String> permissionsGranted, boolean isAllGranted) {
							Intent intent = new Intent(mContext,
									AlbumImageGridActivity.class);
							// max pic count is 12;
							Bundle bundle = new Bundle();
							// The album gets the limit and the current pictures, so its 101 result
							// carries the full selection rather than only new picks.
							bundle.putInt("Intent_picCount", 12);
							bundle.putParcelableArrayList("Intent_images", pics);
							intent.putExtras(bundle);
							startActivityForResult(intent, 101);
						}

						@Override
						public void onDenied(List<String> permissionsDenied, boolean isNeverAsk) {
							PermissionHelper.handleDenied(this, permissionsDenied, isNeverAsk);
						}
					});
					break;
				}
			}
		};

		//确认保存
		toolbar_tv_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The summary is refreshed from the view. pics is copied into pendingPics so
				// uploadNextPic can use it up without touching pics. The key and size buffers are
				// reset, so a new tap after a failed upload starts from nothing. With no pictures,
				// saveRecord runs at once and key2 is empty.
				summary = summaryText.getText().toString();
				progressDialog = AppUtils
						.showProgressDialogWithMessage(mContext,
								getString(R.string.save_action), false);
				pendingPics = new ArrayList<PicInfo>();
				pendingPics.addAll(pics);
				picKeys = new StringBuffer();
				heightsBuf = new StringBuffer();
				widthsBuf = new StringBuffer();
				if (pendingPics.size() > 0) {
					uploadNextPic();
				} else {
					saveRecord();
				}
			}
		});
	}

	// Filled together with picKeys, one entry per uploaded local picture, in upload order.
	private StringBuffer heightsBuf;

	private StringBuffer widthsBuf;

	// A queue that uploadNextPic takes from the front until it is empty.
	private ArrayList<PicInfo> pendingPics;

	private void setupDatePicker() {
		// Stores the chosen values and builds date as year-month-day with plain integers, so
		// single-digit months and days are not zero-padded.
		datePopup = new DatePopupWindow(this, new DatePopupWindow.OnDateSelectListener() {

			@Override
			public void onDateSelected(int year, int month, int day) {
				
				AddMedicalRecordActivity.this.day = day;
				AddMedicalRecordActivity.this.month = month;
				AddMedicalRecordActivity.this.year = year;
				date = AddMedicalRecordActivity.this.year + "-" + AddMedicalRecordActivity.this.month + "-" + AddMedicalRecordActivity.this.day;
				dateText.setText(getResources().getString(R.string.date_str_add, AddMedicalRecordActivity.this.year,
						AddMedicalRecordActivity.this.month, AddMedicalRecordActivity.this.day));

			}
		});
	}

	/**
	 * 初始化日期，编辑模式下显示已有记录的数据
	 */
	private void initData() {
		//获得日期
		year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
		// Calendar.MONTH counts from zero, so adding 1 gives 1 to 12 as the popup and date string
		// expect.
		month = java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1;
		day = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH);
		
		if (this.type == 0) {//添加模式
		
			// Add mode starts with done disabled until updateSaveState sees an indicator, picture
			// or summary; the date defaults to today.
			toolbar_tv_right.setEnabled(false);
			date = year + "-" + month + "-" + day;//获得当前日期
			dateText.setText(getResources().getString(R.string.date_str_add, year, month, day));
		} else if (this.type == 1) {// 编辑模式
			
			//Parcelable: 当需要实现Intent之间中传输自定义类的对象时使用这个实现Parcelable接口
			MedicalRecordInfo record = getIntent().getParcelableExtra(
					"Intent_medical_record");
			// Without a parcel, edit mode keeps today's values for the picker, but date stays
			// empty and the other fields stay blank.
			if (record == null)
				return;
			
			topicId = record.getTopicID();
			
			String[] picsArray = record.getPics();//记录对应的图片
			if (picsArray != null && picsArray.length > 0) {
				for (int x = 0; x < picsArray.length; x++) {
					// Server pictures are marked PIC_URL so uploadNextPic reuses their path
					// instead of uploading them again.
					pics.add(new PicInfo(picsArray[x], PicInfo.PIC_URL));//0表明是服务器的图片，而非本地图片
				}
				// picAdapter already exists because onCreate runs setupAdapter before initData.
				picAdapter.setItems(pics);
			}
			
			//医院名
			hospital = record.getHospital();
			hospitalText.setText(hospital);
			//就医时间
			date = record.getTime();
			// Expects yyyy-MM-dd. If parsing fails, date keeps the raw text for saving, while
			// dateText is left unchanged and year, month and day keep today's values.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Date tempDate = null;
			try {
				tempDate = format.parse(date);
			} catch (Exception e) {
			}
			if (tempDate != null) {
				java.util.Calendar calendar = java.util.Calendar.getInstance();
				calendar.setTime(tempDate);
				year = calendar.get(java.util.Calendar.YEAR);
				month = calendar.get(java.util.Calendar.MONTH) + 1;
				day = calendar.get(java.util.Calendar.DAY_OF_MONTH);
				dateText.setText(getResources().getString(R.string.date_str_add,
						year, month, day));
			}
			
			if (!TextUtils.isEmpty(record.getName())) {
				//分割各个指标
				String[] names = record.getName().split(",");
				String[] values = record.getValue().split(",");
				String[] nameids = record.getNameID().split(",");

				// indicators是记录指标信息类的集合
				for (int x = 0; x < names.length; x++) {
					IndicatorInfo indicatorInfo = new IndicatorInfo();
					indicatorInfo.setName(names[x]);
					indicatorInfo.setValue(values[x]);
					int nameId = 0;
					try {
						nameId = Integer.parseInt(nameids[x]);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					indicatorInfo.setNameID(nameId);
					
					indicators.add(indicatorInfo);

					// Chips are added in list order so that each view index matches its list
					// index.
					indicatorContainer.addView(createIndicatorView(indicatorInfo));
				}
				
				updateIndicatorCount();
			}

				// Stored tags are loaded in tag1 to tag3 order, and empty ones are skipped.
				if(!TextUtils.isEmpty(record.getTag1())){
					
					TagInfo tagInfo= new TagInfo(record.getTag1());
					tags.add(tagInfo);
					tagContainer.addView(createTagView(tagInfo));
				}
				
				if(!TextUtils.isEmpty(record.getTag2())){
					
					TagInfo tagInfo= new TagInfo(record.getTag2());
					tags.add(tagInfo);
					tagContainer.addView(createTagView(tagInfo));
				}
				
				if(!TextUtils.isEmpty(record.getTag3())){					
					TagInfo tagInfo= new TagInfo(record.getTag3());
					tags.add(tagInfo);
					tagContainer.addView(createTagView(tagInfo));
				}
				
				// Setting the summary text afterwards fires its watcher, which runs
				// updateSaveState so the done button reflects the loaded content.
				updateTagCount();

			// 句子概述
			summaryText.setText(record.getSummary());

		}
	}
	

	/**
	 * 根据已填写的内容更新“确认”按钮是否可用
	 */
	private void updateSaveState() {
		//获得“句子概述” 
		summary = summaryText.getText().toString();
		//若已经添加了指标 或者 添加了的图片 或者 概述不为空，则”确认“按钮可用
		if (indicators.size() <= 0 && pics.size() <= 0
				&& TextUtils.isEmpty(summary)) {
			// Tags, hospital and date never enable saving by themselves. For example, one tag with
			// no summary, pictures or indicators leaves done disabled.
			toolbar_tv_right.setEnabled(false);
		} else {
			toolbar_tv_right.setEnabled(true);
		}
	}

	private void updateIndicatorCount() {
		// The counter is hidden at zero instead of showing "0".
		if (indicators.size() > 0) {
			indicatorCountText.setVisibility(View.VISIBLE);
			indicatorCountText.setText(indicators.size() + "");//显示指标的个数
		} else {
			indicatorCountText.setVisibility(View.GONE);
		}
	}

	private void updateTagCount() {
		if (tags.size() > 0) {
			tagCountText.setVisibility(View.VISIBLE);
			tagCountText.setText(tags.size() + "");
		} else {
			tagCountText.setVisibility(View.GONE);
		}
	}

	/**
	 * 确认删除选中的指标
	 */
	private void confirmRemoveIndicator() {
		Builder builder = AppUtils.createAlertDialogBuilder(mContext);
		builder.setMessage(R.string.confirm_remove_indicator)//
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								dialog.dismiss();
								// Removes by object, then rebuilds every chip from the list, which
								// restores the rule that view order equals list order.
								indicators.remove(selectedIndicator);
								indicatorContainer.removeAllViews();
								
								for (IndicatorInfo indicator : indicators) {
									indicatorContainer.addView(createIndicatorView(indicator));
								}

								updateIndicatorCount();
								updateSaveState();

							}
						}).setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								dialog.dismiss();
							}
						});
		builder.create().show();

	}

	/**
	 * 确认删除选中的标签
	 */
	private void confirmRemoveTag() {
		Builder builder = AppUtils.createAlertDialogBuilder(mContext);
		builder.setMessage(R.string.confirm_remove_tag)//
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								dialog.dismiss();
								// Same rebuild for tags; the done state is not recomputed because
								// tags play no part in it.
								tags.remove(selectedTag);
								tagContainer.removeAllViews();
								for (TagInfo tag : tags) {
									tagContainer.addView(createTagView(tag));
								}
								updateTagCount();
							}
						}).setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								dialog.dismiss();
							}
						});
		builder.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only RESULT_OK results are handled; every result is also passed on to super at the end.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 110://选择家庭成员
				// 修改为选择后的member信息
				if (data != null) {
					// A reply without an id gives member 0.
					memberId = data.getIntExtra("Intent_memerid", 0);
					memberName = data.getStringExtra("Intent_memername");
					memberNameText.setText(memberName);
					toolbar_title.setText(memberName);
				}
				break;
			case 101:
				if (data != null) {
					// The returned list replaces pics entirely. A missing list becomes an empty
					// one, which can clear every picture.
					extras = data.getExtras();
				}
				if (extras != null) {
					pics = extras.getParcelableArrayList("Intent_images");
					
				}
				if(pics == null)
					pics = new ArrayList<PicInfo>();
				picAdapter.setItems(pics);
				updateSaveState();
				break;
			case 102:
				// Adds the path saved before the camera launched, as a local file that needs
				// uploading.
				pics.add(new PicInfo(cameraPicPath, PicInfo.PIC_SDFILE));//1本地图片
				picAdapter.setItems(pics);
				updateSaveState();
				break;

			case 103:
				if (data != null) {
					// The hospital field and its view are both replaced by the picker's choice.
					hospital = data.getStringExtra("Intent_hospital");
					hospitalText.setText(hospital);
				}
				break;

			case 104://添加了指标后返回
				
				if (data != null) {
					// For each returned indicator, an existing one with the same name is removed
					// from the list and the container at the same index, then the new one is
					// appended. For example, [A, B] plus a returned A gives [B, A] with A's new
					// value. A null list returns at once, which skips the count refresh and the
					// super call.
					ArrayList<IndicatorInfo> newIndicators = data
							.getParcelableArrayListExtra("Intent_indicatorinfos");
					if (newIndicators == null) {
						return;
					}
					for(int x =0; x < newIndicators.size(); x++){
						IndicatorInfo  indicator = newIndicators.get(x);
						//查找是否已经包含了此指标
						for(int i = 0; i < indicators.size(); i++){
							IndicatorInfo  tmp = indicators.get(i);
							if(tmp.getName().equals(indicator.getName())){
								indicatorContainer.removeViewAt(i);
								indicators.remove(i);
								break;
							}
						}
						indicators.add(indicator);
						indicatorContainer.addView(createIndicatorView(indicators.get(indicators.size() -1)));
					}

					// Posting waits for layout, so the scroll reaches the newly added chips.
					indicatorScroll.post(new Runnable() {
						public void run() {
							indicatorScroll.fullScroll(ScrollView.FOCUS_RIGHT);
						}
					});
					
				}
				
				updateIndicatorCount();
				updateSaveState();

				break;
				
			case 114:
				if (data != null) {
					// A tag with the same text as an existing one replaces it and moves to the
					// end, so a duplicate does not grow the list.
					TagInfo tag = data.getParcelableExtra("Intent_tag");
					for (int x = 0; x < tags.size(); x++) {
						TagInfo t = tags.get(x);
						if (t.getTag().equals(tag.getTag())) {
							tagContainer.removeViewAt(x);
							tags.remove(x);
							break;
						}
					}
					tags.add(tag);
					tagContainer.addView(createTagView(tags.get(tags
							.size() - 1)));
					tagScroll.post(new Runnable() {
						public void run() {
							tagScroll.fullScroll(ScrollView.FOCUS_RIGHT);
						}
					});
				}
				updateTagCount();
				break;
			
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: the layout comes before findById, setupAdapter before initData, which
		// calls picAdapter.setItems, and listeners before initData, so the loaded text fires the
		// watchers.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_medical_record);
		title = getIntent().getStringExtra("Intent_title");
		// A missing extra means add mode.
		type = getIntent().getIntExtra("Intent_type", 0);

		memberId = getIntent().getIntExtra("Intent_memerid", 0);
		memberName = getIntent().getStringExtra("Intent_memername");

		findById();

		setupDatePicker();
		setupAdapter();
		onClickListener();
		initData();

		uploadManager = new UploadManager();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	/**
	 * 抓取Back的的响应动作
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Only the first event of a press is handled. Add mode with indicators, pictures or a
		// summary asks before discarding; edit mode, or an empty add form, finishes at once.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			
				summary = summaryText.getText().toString();

			//添加时按照返回
			if (this.type == 0
					&& (indicators.size() > 0 || pics.size() > 0 || !TextUtils
							.isEmpty(summary))) {

				showDiscardDialog();

			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	

	/**
	 * 上传下一张图片
	 */
	private void uploadNextPic() {
		
		// Called only while pendingPics is non-empty. Each call takes the head, and each
		// completion calls it again until the queue is empty, then saveRecord runs once, so keys
		// keep the order of pics.
		PicInfo picInfo = pendingPics.remove(0);//按顺序每次取出第一个
		if (picInfo.getUrlOrFile() == PicInfo.PIC_URL) {//0服务器图片，无需上传，直接使用原路径
			if (pendingPics.size() > 0) {
				// Server pictures reuse their path with "_320" removed as the key; only the last
				// entry has no trailing comma, so three pictures give "k1,k2,k3".
				picKeys.append(picInfo.getPath().replace("_320", "")).append(
						",");
				uploadNextPic();
			} else {
				picKeys.append(picInfo.getPath().replace("_320", ""));
				saveRecord();
			}
			return;
		}

		// Local pictures are decoded at the configured size and compressed to JPEG with the
		// configured quality before upload.
		final Bitmap bitmap = BitmapUtils.decodeBitmap(picInfo.getPath(),
				AppUtils.getPicSizeSetting(MyApplication.getInstance()
						.getApplicationContext()));
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(CompressFormat.JPEG,
				AppUtils.getPicPressSetting(MyApplication.getInstance()
						.getApplicationContext()), baos);// 质量压缩，把压缩后的数据存放到baos中


		// Uploaded under a per-user prefix with a .jpg name. The callback decides whether this was
		// the last picture from the queue size, records the returned key and the bitmap size, and
		// continues. On failure it shows the error and closes the dialog; the remaining queue is
		// left as is until the next done tap rebuilds it.
		uploadManager.put(
				baos.toByteArray(),
				TokenUtil.getUploadPrefix(mUserId) + ".jpg",
				TokenUtil.getUploadToken(mContext), new UpCompletionHandler() {

					@Override
					public void complete(String key, ResponseInfo info,
							JSONObject response) {
						if (info.isOK()) {
							if (pendingPics.size() > 0) {
								picKeys.append(key).append(",");
								widthsBuf.append(bitmap.getWidth()).append(",");
								heightsBuf.append(bitmap.getHeight()).append(",");
								uploadNextPic();
							} else {
								picKeys.append(key);
								widthsBuf.append(bitmap.getWidth());
								heightsBuf.append(bitmap.getHeight());
								saveRecord();
							}
						} else {
							ToastUtils.show(info.error);
							
							try {
								AppUtils.dismissDialogIfAlive(AddMedicalRecordActivity.this.progressDialog, AddMedicalRecordActivity.this);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}, null);
	}

}
