/*
 * Shows the sicknesses the server matches to one member, symptom and set of item ids, all read
 * from the launching intent. An expandable list holds a header (face, member name, description)
 * and a footer (care text). loadSickness fills these from a SelfDiagnosisResultInfo parsed from
 * the reply. Clicking any child opens SelfDiagnosisSicknessExploreActivity for its group's
 * sickness. The right toolbar icon returns RESULT_OK to the caller and closes the screen.
 */
package com.calretor.medical.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.lzy.okgo.request.base.Request;

import com.alibaba.fastjson.JSON;
import com.calretor.medical.R;
import com.calretor.medical.adapter.SelfDiagnosisAdapter;
import com.calretor.medical.bean.SelfDiagnosisResultInfo;
import com.calretor.medical.bean.SelfDiagnosisSicknessInfo;
import com.calretor.medical.util.AppUtils;
import com.calretor.medical.util.HttpCallback;
import com.calretor.medical.util.HttpClient;
import com.calretor.medical.util.TokenUtil;
import com.hjq.toast.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SelfDiagnosisResultActivity extends BaseActivity {

    /**
     * The header and footer views are part of this list, so hiding the list hides them too.
     */
    private ExpandableListView sicknessList;
    private SelfDiagnosisAdapter adapter;
    /**
     * Holds the last parsed reply, or null until a successful one arrives.
     */
    private SelfDiagnosisResultInfo resultInfo;
    private View header;
    private View footer;
    private ImageView faceImage;
    private TextView memberNameText;
    private TextView desText;
    private TextView careText;
    private LinearLayout careLayout;

    /**
     * These four values are filled from intent extras in onCreate before findById runs, because
     * findById uses symptomName for the toolbar title.
     */
    private int memberId;
    private int symptomId;
    private String symptomName;
    private String itemIds;

    private void findById() {
        toolbar_title.setText(symptomName);
        toolbar_iv_left.setVisibility(View.VISIBLE);
        toolbar_iv_right.setImageResource(R.mipmap.icon_complete);
        toolbar_iv_right.setVisibility(View.VISIBLE);

        // Inflated with no parent; the view is attached later as a list header.
        header = LayoutInflater.from(mContext).inflate(R.layout.header_self_diagnosis_result, null);
        faceImage = (ImageView) header.findViewById(R.id.iv_face);
        memberNameText = (TextView) header.findViewById(R.id.tv_membername);
        desText = (TextView) header.findViewById(R.id.tv_des);

        footer = LayoutInflater.from(mContext).inflate(R.layout.footer_self_diagnosis_result, null);
        careText = (TextView) footer.findViewById(R.id.tv_care);
        careLayout = (LinearLayout) footer.findViewById(R.id.layout_care);

        sicknessList = (ExpandableListView) findViewById(R.id.exlistView);
        // The header is added before setAdapter, which older platform versions require for
        // ListView headers.
        sicknessList.addHeaderView(header);
        // The adapter starts with no sickness data; loadSickness later supplies the list through
        // setSicknesses.
        adapter = new SelfDiagnosisAdapter(mContext, null);
        sicknessList.setAdapter(adapter);
        sicknessList.addFooterView(footer);
    }

    /**
     * Requests AXMGetSickness.ashx with auth fields plus member, symptom and item ids, then fills
     * header, list and footer from the reply.
     */
    private void loadSickness() {
        Long timestamp = AppUtils.getServerTimeMillis();
        Map<String, String> param = new HashMap();
        param.put("userid", mUserId + "");
        param.put("timestamp", timestamp + "");
        param.put("token", TokenUtil.createToken(mUserId, timestamp));
        param.put("memberid", memberId + "");
        param.put("symptomid", symptomId + "");
        // If the extra was absent, itemIds is null, and the concatenation sends the text "null".
        param.put("itemids", itemIds + "");

        HttpClient.requestWithBaseUrl(mContext, "AXMGetSickness.ashx", param, new HttpCallback() {

            @Override
            public void onStart(Request request) {
                super.onStart(request);
            }

            @Override
            public void onResult(String res) {
                // -999 survives only when the reply cannot be parsed as a JSON object, because
                // optInt then never runs. That case triggers the network toast below.
                int code = -999;
                String des = "";
                try {
                    JSONObject object = new JSONObject(res);
                    // A missing "code" defaults to 1 and counts as success.
                    code = object.optInt("code", 1);
                    des = object.optString("des");
                    if (code > 0) {
                        String result = object.optString("result");
                        resultInfo = JSON.parseObject(result, SelfDiagnosisResultInfo.class);
                        // An empty list hides the whole ExpandableListView, including its header
                        // and footer. A null list throws, and the catch skips the remaining
                        // updates.
                        if (resultInfo.getSicknesses().size() > 0) {
                            sicknessList.setVisibility(View.VISIBLE);
                            adapter.setSicknesses(resultInfo.getSicknesses());
                        } else {
                            sicknessList.setVisibility(View.GONE);
                        }
                        // The placeholder image shows while Glide loads the face URL, cropped to
                        // fill faceImage.
                        Glide.with(mContext).load(resultInfo.getFace()).asBitmap().centerCrop().dontAnimate().placeholder(R.mipmap.image_default).into(faceImage);
                        memberNameText.setText(resultInfo.getMemberName());
                        desText.setText(resultInfo.getDes());

                        // The footer care block appears only when the care text is non-empty.
                        if (!TextUtils.isEmpty(resultInfo.getCare())) {
                            careLayout.setVisibility(View.VISIBLE);
                            careText.setText(resultInfo.getCare());
                        } else {
                            careLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A non-empty "des" is toasted on both success and failure codes, so a failed
                // reply still reaches the user.
                if (!TextUtils.isEmpty(des)) {
                    ToastUtils.show(des);
                }
                if (code == -999) {
                    ToastUtils.show(R.string.not_network);
                }
            }
        });
    }

    private void onClickListener() {
        toolbar_iv_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Builds a synthetic back key-down so the toolbar arrow takes the same onKeyDown
                // path as the hardware back key.
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
            }
        });
        toolbar_iv_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // RESULT_OK tells the launching activity that the user finished the diagnosis
                // flow.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        sicknessList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(
                    ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The sickness comes from the group at groupPosition, so every child of a group
                // opens the same sickness.
                SelfDiagnosisSicknessInfo item = (SelfDiagnosisSicknessInfo) adapter.getGroup(groupPosition);
                Intent intent = new Intent(mContext, SelfDiagnosisSicknessExploreActivity.class);
                intent.putExtra("Intent_memerid", memberId);
                intent.putExtra("Intent_sicknessid", item.getSicknessID());
                intent.putExtra("Intent_sicknessname", item.getSickness());
                startActivity(intent);
                // Returning false reports the click as not handled to the ExpandableListView.
                return false;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_diagnosis_result);
        // Missing int extras default to 0, and missing string extras are null.
        memberId = getIntent().getIntExtra("Intent_memerid", 0);
        symptomId = getIntent().getIntExtra("Intent_symptomid", 0);
        symptomName = getIntent().getStringExtra("Intent_symptomnamw");
        itemIds = getIntent().getStringExtra("Intent_itemids");
        findById();
        onClickListener();

        loadSickness();
    }
}
