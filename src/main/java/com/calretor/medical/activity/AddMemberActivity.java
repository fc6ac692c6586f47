/*
 * Runs a form screen that adds a family member (mode 0) or edits one passed in the launching
 * intent (mode 1). The entered values live in fields that the click handlers and picker callbacks
 * update, and submitMember later turns them into request parameters. onCreate must bind views,
 * build the pickers and attach listeners before fillEditData runs, because that method writes into
 * the views and fields those steps set up. Choosing an avatar goes through a permission request,
 * the album or camera, and a crop screen whose result becomes selectedPic. On save, a local
 * picture is compressed and uploaded first, and its returned key is sent as the face value; a
 * positive response code broadcasts an add or edit action and closes the screen.
 */
package com.calretor.medical.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.calretor.medical.R;
import com.calretor.medical.application.ImageConfig;
import com.calretor.medical.application.MyApplication;
import com.calretor.medical.bean.MemberInfo;
import com.calretor.medical.bean.PicInfo;
import com.calretor.medical.util.AppUtils;
import com.calretor.medical.util.BitmapUtils;
import com.calretor.medical.util.FileUtils;
import com.calretor.medical.util.HttpCallback;
import com.calretor.medical.util.HttpClient;
import com.calretor.medical.util.PermissionConstants;
import com.calretor.medical.util.PermissionHelper;
import com.calretor.medical.util.PermissionUtils;
import com.calretor.medical.util.TokenUtil;
import com.calretor.medical.view.dialog.ExtendedToggleSheetDialog;
import com.calretor.medical.view.wheel.HospitalPickerPopup;
import com.calretor.medical.view.wheel.WheelBirthdayPicker;
import com.calretor.medical.view.wheel.WheelDatePicker;
import com.hjq.toast.ToastUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Uses toolbar_title, toolbar_iv_left, toolbar_iv_right, mContext and mUserId, none of which are
 * declared in this class.
 */
public class AddMemberActivity extends BaseActivity {
    private int memberMode; // 0：添加家庭成员页面，1：编辑家庭成员页面
    private ImageView faceImage;
    private RelativeLayout sexRow;
    private RelativeLayout birthdayRow;
    private RelativeLayout heightRow;
    private RelativeLayout weightRow;
    private EditText nameEdit;
    private TextView nameHint;
    private TextView birthdayText;
    private TextView heightText;
    private TextView weightText;
    private TextView sexText;
    private ImageView sexIcon;
    private LinearLayout pregnancySection;
    private LinearLayout pregnantDetailSection;
    private RelativeLayout pregnantRow;
    private RelativeLayout childBirthdayRow;
    private ImageView pregnantIcon;
    private ImageView childBirthdayArrow;
    private ImageView notPregnantIcon;
    private TextView childBirthdayText;
    private TextView dueDateRow;
    private HospitalPickerPopup heightPicker;
    private HospitalPickerPopup weightPicker;
    private WheelBirthdayPicker birthdayPicker;
    private WheelDatePicker childBirthdayPicker;
    private WheelDatePicker dueDatePicker;
    private ProgressDialog progressDialog;
    /**
     * The name is fixed, so every capture overwrites the same file. onActivityResult rebuilds the
     * path by joining ImageConfig.imageDir and this name as plain strings, while the capture uses
     * new File(dir, name), so both match only if imageDir ends with a separator.
     */
    private String cameraFileName = "Camera_face.jpg";
    /**
     * Rebuilt on every avatar tap so its two flags reflect whether a picture is selected at that
     * moment.
     */
    private ExtendedToggleSheetDialog avatarPopup;
    /**
     * Assigned at the end of onClickListener(); the avatar tap handler reads it at click time, so
     * it is already set by then.
     */
    private View.OnClickListener pickerClickListener;
    private int sex = 1; // 1：男，2：女
    private int pregnant = 0;//0没孕，1怀孕
    private String faceUrl = ""; // 以Key形式存在
    private String memberName = "";
    private String height = "";
    private String weight = "";
    /**
     * Birth fields use 0 to mean unset; they are sent as numbers even when still 0.
     */
    private int birthYear = 0;
    private int birthMonth = 0;
    private int birthDay = 0;
    /**
     * Set by edit data, by childBirthdayPicker, or by dueDatePicker. Turning pregnancy off clears
     * only the shown text and keeps these values, so turning it back on can restore the text.
     */
    private int childBirthYear = 0;
    private int childBirthMonth = 0;
    private int childBirthDay = 0;
    /**
     * Only assigned in edit mode, and only sent to the server when positive.
     */
    private int memberId;
    /**
     * Null means no avatar. Flag 0 marks an existing remote face from edit data, which is reused
     * as is; flag 1 marks a local cropped file that is uploaded on save.
     */
    private PicInfo selectedPic;
    /**
     * Created last in onCreate and used only when saving a local picture.
     */
    private UploadManager uploadManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_family_member);

        // A missing extra gives 0, so the screen opens in add mode.
        memberMode = getIntent().getIntExtra("Intent_type", 0);

        findById();
        initPickers();
        onClickListener();

        // Runs after the listeners are attached, so setting the name text in edit mode fires the
        // TextWatcher and enables the done button for a non-empty name.
        fillEditData();

        uploadManager = new UploadManager();
    }

    private void fillEditData() {
        if (memberMode == 1) {
            // Edit mode requires a MemberInfo under this key; without it getParcelableExtra
            // returns null and the next line throws.
            final MemberInfo memberInfo = (MemberInfo) getIntent().getParcelableExtra("Intent_memerinfo");
            memberId = memberInfo.getMemberID();

            if (!TextUtils.isEmpty(memberInfo.getFace())) {
                // Wrapped with flag 0 so a save without a new picture sends this same value as the
                // face, with no upload.
                selectedPic = new PicInfo(memberInfo.getFace(), 0);
                Glide.with(mContext).load(memberInfo.getFace()).asBitmap().centerCrop().dontAnimate()
                        .placeholder(R.drawable.family_face_default).into(faceImage);
            }
            nameEdit.setText(memberInfo.getMemberName());
            // Moves the cursor to the end of the prefilled name.
            nameEdit.setSelection(nameEdit.length());
            birthYear = memberInfo.getBirthYear();
            birthMonth = memberInfo.getBirthMonth();
            birthDay = memberInfo.getBirthDay();
            // Text appears only when year and month are non-zero. The age shown here comes from
            // MemberInfo, whereas the birthday picker callback computes it from the current year.
            if (birthYear != 0 && birthMonth != 0) {
                birthdayText.setText(getResources().getString(R.string.birthday_format, birthYear, birthMonth, memberInfo.getAge()));
            }

            if (memberInfo.getHeight() > 0) {
                // Height and weight are kept as strings because they are sent as is and handed to
                // the pickers; a value of 0 or less leaves the empty string, so the picker falls
                // back to its default.
                height = "" + memberInfo.getHeight();
                heightText.setText(height);
            }

            if (memberInfo.getWeight() > 0) {
                weight = "" + memberInfo.getWeight();
                weightText.setText(weight);
            }
            // Any value other than 2 is treated as 1 by the else branch below, which also rewrites
            // the field.
            sex = memberInfo.getSex();
            if (sex == 2) {
                sexIcon.setImageResource(R.drawable.icon_gender_male);
                sexText.setText(R.string.female);
                pregnancySection.setVisibility(View.VISIBLE);
                pregnant = memberInfo.getIsPregnant();
                if (pregnant == 1) {
                    pregnantIcon.setImageResource(R.drawable.icon_gender_man);
                    pregnantDetailSection.setVisibility(View.VISIBLE);
                    notPregnantIcon.setVisibility(View.GONE);
                    childBirthdayArrow.setVisibility(View.VISIBLE);

                    // Expects the child birthday as year-month-day. A null or unparseable value is
                    // caught and leaves birthday null, so the child fields stay 0 and the text
                    // stays blank.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Date birthday = null;
                    try {
                        birthday = dateFormat.parse(memberInfo.getChildBirthDay());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (birthday != null) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(birthday);
                        childBirthYear = calendar.get(Calendar.YEAR);
                        // Calendar.MONTH counts from 0, so a parsed March reads 2 and is stored as
                        // 3.
                        childBirthMonth = calendar.get(Calendar.MONTH) + 1;
                        childBirthDay = calendar.get(Calendar.DATE);
                        childBirthdayText.setText(getResources().getString(R.string.childBirthday_format, childBirthYear, childBirthMonth, childBirthDay));
                    }

                } else {
                    pregnantIcon.setImageResource(R.drawable.icon_gender_male);
                    pregnantDetailSection.setVisibility(View.GONE);
                    notPregnantIcon.setVisibility(View.VISIBLE);
                    childBirthdayArrow.setVisibility(View.GONE);
                }
            } else {
                sex = 1;
                sexIcon.setImageResource(R.drawable.icon_gender_man);
                sexText.setText(R.string.man);
                pregnancySection.setVisibility(View.GONE);
            }
        }
    }

    private void findById() {
        // Any mode other than 0 or 1 leaves the toolbar title untouched.
        if (memberMode == 0) {
            toolbar_title.setText(R.string.addFamilyMember);
        } else if (memberMode == 1) {
            toolbar_title.setText(R.string.editFamilyMember);
        }

        toolbar_iv_left.setVisibility(View.VISIBLE);
        toolbar_iv_right.setImageResource(R.drawable.icon_complete_default);
        // The done button starts disabled; only the name TextWatcher enables it.
        toolbar_iv_right.setEnabled(false);
        toolbar_iv_right.setVisibility(View.VISIBLE);

        faceImage = findViewById(R.id.addfmember_face);
        sexRow = findViewById(R.id.addfmember_sex);
        birthdayRow = findViewById(R.id.addfmember_birthday);
        heightRow = findViewById(R.id.addfmember_height);
        weightRow = findViewById(R.id.addfmember_weight);
        nameEdit = findViewById(R.id.addfmember_name);
        nameHint = findViewById(R.id.addfmember_namehint);
        birthdayText = findViewById(R.id.addfmember_birthdaytext);
        heightText = findViewById(R.id.addfmember_heighttext);
        weightText = findViewById(R.id.addfmember_weighttext);
        sexText = findViewById(R.id.addfmember_gendertext);
        sexIcon = findViewById(R.id.addfmember_gender);
        pregnancySection = findViewById(R.id.addfmember_pregnancy_section);
        pregnantDetailSection = findViewById(R.id.addfmember_pregnancy_detail_section);
        pregnantRow = findViewById(R.id.addfmember_pregnant);
        childBirthdayRow = findViewById(R.id.addfmember_child_birthday);
        pregnantIcon = findViewById(R.id.addfmember_pregnancy);
        childBirthdayArrow = findViewById(R.id.addfmember_child_birthday_arrow);
        notPregnantIcon = findViewById(R.id.addfmember_not_pregnant);
        childBirthdayText = findViewById(R.id.addfmember_child_birthday_text);
        dueDateRow = findViewById(R.id.addfmember_duedate);
    }

    private void onClickListener() {
        toolbar_iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a synthetic back key through onKeyDown so the toolbar arrow behaves like
                // the hardware back key.
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                onKeyDown(KeyEvent.KEYCODE_BACK, event);
            }
        });

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The hint shows only while the name is empty.
                if (TextUtils.isEmpty(s)) {
                    nameHint.setVisibility(View.VISIBLE);
                } else {
                    nameHint.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The name is the only field that gates saving; the other fields may still be 0 or
                // empty when submitted.
                if (!TextUtils.isEmpty(s.toString())) {
                    toolbar_iv_right.setEnabled(true);
                } else {
                    toolbar_iv_right.setEnabled(false);
                }
            }
        });

        faceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both boolean arguments are whether a picture is currently selected.
                avatarPopup = new ExtendedToggleSheetDialog(AddMemberActivity.this,
                        selectedPic != null,
                        selectedPic != null,
                        pickerClickListener);
                avatarPopup.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        sexRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches between 1 and 2. Switching to 1 hides the pregnancy section but keeps
                // the pregnant value; submitMember then sends ispregnant as 0 for any sex other
                // than 2.
                if (sex == 1) {
                    sex = 2;
                    sexIcon.setImageResource(R.drawable.icon_gender_male);
                    sexText.setText(R.string.female);
                    pregnancySection.setVisibility(View.VISIBLE);
                } else if (sex == 2) {
                    sex = 1;
                    sexIcon.setImageResource(R.drawable.icon_gender_man);
                    sexText.setText(R.string.man);
                    pregnancySection.setVisibility(View.GONE);
                }
            }
        });

        birthdayRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens at the stored birthday, which is 0,0,0 when nothing has been picked yet.
                birthdayPicker.setSelectedDate(birthYear, birthMonth, birthDay);
                birthdayPicker.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        heightRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 135 is the value preselected when no height is set
                heightPicker.setSelectedValue(height, 135);
                heightPicker.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        weightRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 64 is the value preselected when no weight is set
                weightPicker.setSelectedValue(weight, 64);
                weightPicker.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        pregnantRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips pregnant between 0 and 1 and swaps the matching icons and detail section.
                if (pregnant == 1) {
                    pregnant = 0;
                    pregnantIcon.setImageResource(R.drawable.icon_gender_male);
                    pregnantDetailSection.setVisibility(View.GONE);
                    notPregnantIcon.setVisibility(View.VISIBLE);
                    childBirthdayArrow.setVisibility(View.GONE);
                    // Clears only the shown text. Since submitMember sends this text as
                    // childbirthday, turning pregnancy off also drops the date from the request.
                    childBirthdayText.setText("");
                } else {
                    pregnant = 1;
                    pregnantIcon.setImageResource(R.drawable.icon_gender_man);
                    pregnantDetailSection.setVisibility(View.VISIBLE);
                    notPregnantIcon.setVisibility(View.GONE);
                    childBirthdayArrow.setVisibility(View.VISIBLE);
                    // Restores the text only when all three child date parts are set.
                    if ((childBirthYear != 0) && (childBirthMonth != 0) && (childBirthDay != 0)) {
                        childBirthdayText.setText(getResources().getString(R.string.childBirthday_format, childBirthYear, childBirthMonth, childBirthDay));
                    }
                }
            }
        });

        childBirthdayRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                childBirthdayPicker.setSelectedDate(childBirthYear, childBirthMonth, childBirthDay);
                childBirthdayPicker.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        dueDateRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Always opens with 0,0,0, because the picked date itself is not stored; only the
                // derived child birthday is kept.
                dueDatePicker.setSelectedDate(0, 0, 0);
                dueDatePicker.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        toolbar_iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name is read at save time. The progress dialog shown here is dismissed
                // either by a failed upload or when the server responds.
                memberName = nameEdit.getText().toString();
                progressDialog = AppUtils.showProgressDialogWithMessage(mContext, AddMemberActivity.this.getString(R.string.Processing), false);
                // A selected picture goes through uploadAndSubmit, which still skips the upload
                // for a remote face. With no picture, faceUrl keeps its current value: empty
                // unless an earlier save attempt in this screen set it.
                if (selectedPic != null) {
                    uploadAndSubmit();
                } else {
                    submitMember();
                }
            }
        });

        pickerClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the sheet first so the chosen action's screen is not covered.
                if (avatarPopup != null) {
                    avatarPopup.dismiss();
                }
                switch (v.getId()) {
                    case R.id.dialog_sysalbum_button:
                        // 相册图片
                        PermissionUtils.requestPermissions(AddMemberActivity.this, PermissionConstants.storagePermissions, new PermissionUtils.PermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissionsGranted, boolean isAll) {
                                Intent intent = new Intent(mContext,
                                        AlbumImageGridActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("Intent_isSelectPic", true);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 101);
                            }

                            @Override
                            public void onDenied(List<String> permissionsDeniedForever, boolean isAny) {
                                PermissionHelper.handleDenied(this, permissionsDeniedForever, isAny);
                            }
                        });
                        break;

                    case R.id.dialog_camera_pic_button:
                        // 拍照
                        PermissionUtils.requestPermissions(AddMemberActivity.this, PermissionConstants.cameraPermissions, new PermissionUtils.PermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissionsGranted, boolean isAll) {
                                // Creates the image directory if needed before the camera writes
                                // into it.
                                File dirFile = new File(ImageConfig.imageDir);
                                if (!dirFile.exists()) {
                                    dirFile.mkdirs();
                                }
                                File cameraFile = new File(dirFile,
                                        cameraFileName);
                                Intent intent = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                // The capture result is written to cameraFile through the URI from
                                // FileUtils, so onActivityResult reads that file rather than the
                                // returned intent data.
                                intent.putExtra(
                                        "android.intent.extras.CAMERA_FACING",
                                        1);
                                intent.putExtra("orientation", 0);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                        FileUtils.getFileUri(mContext, cameraFile));
                                startActivityForResult(intent, 102);
                            }

                            @Override
                            public void onDenied(List<String> permissionsDeniedForever, boolean isAny) {
                                PermissionHelper.handleDenied(this, permissionsDeniedForever, isAny);
                            }
                        });
                        break;
                    case R.id.dialog_show_pic_button:
                        // Removes "_120" from the stored path to get the URL for the viewer, so a
                        // path like face_120.jpg becomes face.jpg.
                        String imgUrl = selectedPic.getPath().replace("_120", "");
                        Intent intent = new Intent(mContext, GestureImagePicActivity.class);
                        intent.putExtra("Intent_imageurl", imgUrl);
                        startActivity(intent);
                        break;
                    case R.id.dialog_delete_pic_button:
                        // Clears the selection and the image but not faceUrl.
                        selectedPic = null;
                        faceImage.setImageResource(R.drawable.family_face_default);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void initPickers() {
        // 201 entries, from i = 0 giving "30" to i = 200 giving "230"; the default of 135 falls
        // inside this range.
        String[] heightValues = new String[201];
        for (int i = 0; i <= 200; i++) {
            heightValues[i] = "" + (i + 30);
        }
        heightPicker = new HospitalPickerPopup(AddMemberActivity.this,
                heightValues, "", new HospitalPickerPopup.HospitalPickListener() {
            @Override
            public void onPicked(String value) {
                height = value;
                heightText.setText(height);
            }
        });

        // 150 entries, from "1" to "150".
        String[] weightValues = new String[150];
        for (int i = 0; i <= 149; i++) {
            weightValues[i] = "" + (i + 1);
        }
        weightPicker = new HospitalPickerPopup(AddMemberActivity.this,
                weightValues, "", new HospitalPickerPopup.HospitalPickListener() {
            @Override
            public void onPicked(String value) {
                weight = value;
                weightText.setText(weight);
            }
        });

        birthdayPicker = new WheelBirthdayPicker(AddMemberActivity.this, new WheelBirthdayPicker.OnBirthdaySelectedListener() {
            @Override
            public void onBirthdaySelected(int year, int m, int d) {
                birthYear = year;
                birthMonth = m;
                birthDay = d;
                // Age is the current year minus the birth year, ignoring month and day, so someone
                // born 30 calendar years ago shows 30 all year, even before their birthday.
                int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                int age = currentYear - birthYear;
                birthdayText.setText(getResources().getString(R.string.birthday_format, birthYear, birthMonth, age));
            }
        });

        Calendar calendar = Calendar.getInstance();
        Date currentTime = new Date();
        calendar.setTime(currentTime);
        // Both date pickers below use this year for their ranges.
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // The child birthday can be picked only in the current or the next year.
        childBirthdayPicker = new WheelDatePicker(AddMemberActivity.this, currentYear, currentYear + 1, getResources().getString(R.string.confirmdate), new WheelDatePicker.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int year, int m, int d) {
                childBirthYear = year;
                childBirthMonth = m;
                childBirthDay = d;
                childBirthdayText.setText(getResources().getString(R.string.childBirthday_format, childBirthYear, childBirthMonth, childBirthDay));
            }
        });

        // The picked date may fall in the previous or the current year; only the shifted result is
        // stored, in the child birthday fields.
        dueDatePicker = new WheelDatePicker(AddMemberActivity.this, currentYear - 1, currentYear, getResources().getString(R.string.birthday), new WheelDatePicker.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int year, int m, int d) {
                // the expected birth date is 280 days after the picked date
                Calendar dueCal = Calendar.getInstance();
                dueCal.set(Calendar.YEAR, year);
                // The picker month is 1-based and Calendar's is 0-based, hence m - 1.
                dueCal.set(Calendar.MONTH, m - 1);
                dueCal.set(Calendar.DATE, d);
                // Adding to DAY_OF_YEAR rolls the month and year over; for example, day 1 of a
                // year becomes day 281, and a date late in the year moves into the next year.
                dueCal.add(Calendar.DAY_OF_YEAR, 280);
                childBirthYear = dueCal.get(Calendar.YEAR);
                childBirthMonth = dueCal.get(Calendar.MONTH) + 1;
                childBirthDay = dueCal.get(Calendar.DATE);
                childBirthdayText.setText(getResources().getString(R.string.childBirthday_format, childBirthYear, childBirthMonth, childBirthDay));
            }
        });
    }

    private void uploadAndSubmit() {
        // Flag 0 reuses the existing remote face value and submits straight away.
        if (selectedPic.getUrlOrFile() == 0) {
            faceUrl = selectedPic.getPath();
            submitMember();
        } else {
            // Decodes the local file, compresses it as JPEG at the quality from the app setting,
            // and uploads the bytes under a name built from the user id plus ".jpg".
            final Bitmap bitmap = BitmapUtils.decodeFile(selectedPic.getPath());
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, AppUtils.getPicPressSetting(MyApplication.getInstance().getApplicationContext()), output);
            byte[] datas = output.toByteArray();

            uploadManager.put(datas, TokenUtil.getAvatarFileName(mUserId) + ".jpg", TokenUtil.getUploadToken(mContext), new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    // On success the returned key becomes faceUrl and the member is submitted. On
                    // failure the error is shown and the dialog closed without submitting, so the
                    // user can tap done again.
                    if (info.isOK()) {
                        faceUrl = key;

                        submitMember();
                    } else {
                        ToastUtils.show(info.error);

                        try {
                            AppUtils.dismissDialogIfAlive(progressDialog, AddMemberActivity.this);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }, null);
        }
    }

    private void submitMember() {
        // The request is signed with a token derived from the user id and a server-based
        // timestamp, and both are sent with it.
        Long timeStamp = AppUtils.getServerTimeMillis();
        String token = TokenUtil.generateToken(mUserId, timeStamp);
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userid", "" + mUserId); // 用户Id
        paramsMap.put("timestamp", "" + timeStamp); // 时间戳
        paramsMap.put("token", token);
        paramsMap.put("membername", memberName);
        paramsMap.put("birthyear", "" + birthYear);
        paramsMap.put("birthmonth", "" + birthMonth);
        paramsMap.put("birthday", "" + birthDay);
        paramsMap.put("sex", "" + sex);
        // Height and weight are sent as empty strings when never set.
        paramsMap.put("height", height);
        paramsMap.put("weight", weight);
        paramsMap.put("face", faceUrl);
        // Pregnancy data is sent only for sex 2. childbirthday is the displayed formatted text, so
        // it is empty when no date was set or the toggle cleared it.
        if (sex == 2) {
            paramsMap.put("ispregnant", "" + pregnant);
            paramsMap.put("childbirthday", childBirthdayText.getText().toString());
        } else {
            paramsMap.put("ispregnant", "0");
        }

        String url;
        // memberid is sent only in edit mode and only when positive.
        if (memberMode == 1) {
            if (memberId > 0) {
                paramsMap.put("memberid", "" + memberId);
            }
            url = "XMEditMember.ashx";
        } else {
            url = "XMAddMember.ashx";
        }

        HttpClient.requestWithBaseUrl(mContext, url, paramsMap, new HttpCallback() {
            @Override
            public void onResult(String result) {
                try {
                    // Closes the dialog before parsing, whatever the outcome.
                    AppUtils.dismissDialogIfAlive(progressDialog, AddMemberActivity.this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // -999 stays only if the result is not valid JSON. A JSON object without "code"
                // reads as 1, which counts as success.
                int success = -999;
                String msg = "";
                try {
                    JSONObject object = new JSONObject(result);
                    success = object.optInt("code", 1);
                    msg = object.optString("des");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Any positive code broadcasts the add or edit action and closes the screen.
                if (success > 0) {
                    Intent intent = new Intent();
                    if (memberMode == 0) {// 添加家庭成员
                        intent.setAction("com.calretor.medical.add.member");
                    } else if (memberMode == 1) {// 编辑家庭成员
                        intent.setAction("com.calretor.medical.edit.member");
                    }
                    sendBroadcast(intent);
                    finish();
                }

                // The server's "des" message is shown on success and failure alike.
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.show(msg);
                }

                // An unparseable response shows the access-denied string instead.
                if (success == -999) {
                    ToastUtils.show(R.string.httpaccessdenied);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // One Intent is reused for whichever crop launch the request code leads to.
        Intent intent = new Intent();
        // Results other than RESULT_OK are ignored, so a cancelled pick or capture keeps the
        // previous selection.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 101:// 本地图册
                        // The album returns the chosen path under "Intent_images", which goes to
                        // the crop screen as request 109.
                        if (data != null && data.getExtras() != null) {
                            String imgPath = data.getExtras().getString(
                                    "Intent_images");
                            intent.setClass(mContext, ImageFilterCropActivity.class);
                            intent.putExtra("path", imgPath);
                            startActivityForResult(intent, 109);
                        }
                        break;
                    case 102: // 照相
                        // Rebuilds the capture path and scans it so the photo becomes visible to
                        // media apps, while the crop screen opens on the same file.
                        String filePath = ImageConfig.imageDir + cameraFileName;
                        intent.setClass(mContext, ImageFilterCropActivity.class);
                        intent.putExtra("path", filePath);
                        startActivityForResult(intent, 109);

                        MediaScannerConnection.scanFile(mContext, new String[]{filePath}, null,
                                null);
                        break;
                    case 109: // 拍照后编辑返回
                        // The crop screen returns the edited file path; flag 1 marks it as a local
                        // file to upload on save.
                        String picPath = data.getStringExtra("path");
                        selectedPic = new PicInfo(picPath, 1);
                        Glide.with(mContext).load(picPath).asBitmap().centerCrop().dontAnimate()
                                .placeholder(R.drawable.family_face_default).into(faceImage);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }
}
