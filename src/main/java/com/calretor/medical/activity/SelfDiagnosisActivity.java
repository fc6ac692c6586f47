/*
 * Shows the questions for one symptom of one member, lets the user tick answers, and passes the
 * ticked answer ids on to SelfDiagnosisResultActivity. onCreate reads the member id, symptom id
 * and symptom name from the Intent. findById builds a list with an inflated header (face, name,
 * description) and footer (submit button, care note), and loadSymptomItems fills both from the
 * server. The parsed SelfDiagnosisInfo is kept in diagnosisInfo and is read again when submit is
 * pressed. When the result screen returns RESULT_OK for request 115, this screen passes RESULT_OK
 * to its own caller and finishes.
 */
package com.calretor.medical.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lzy.okgo.request.base.Request;

import com.alibaba.fastjson.JSON;
import com.calretor.medical.R;
import com.calretor.medical.adapter.SelfDiagnosisContentAdapter;
import com.calretor.medical.bean.SelfDiagnosisAnswerInfo;
import com.calretor.medical.bean.SelfDiagnosisContentInfo;
import com.calretor.medical.bean.SelfDiagnosisInfo;
import com.calretor.medical.util.AppUtils;
import com.calretor.medical.util.HttpCallback;
import com.calretor.medical.util.HttpClient;
import com.calretor.medical.util.TokenUtil;
import com.hjq.toast.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SelfDiagnosisActivity extends BaseActivity{
    /**
     * These three come from the extras "Intent_memerid", "Intent_symptomid" and
     * "Intent_symptomnamw". Submit forwards them to the result screen under the same keys.
     */
    private int memberId;
    private int symptomId;
    private String symptomName;

    private ListView symptomList;
    private View headerView;
    private View footerView;

    private Button submitButton;
    private ImageView faceImage;
    private TextView memberNameText;
    private TextView desText;
    private TextView careText;
    private LinearLayout careLayout;

    private SelfDiagnosisContentAdapter itemAdapter;

    /**
     * Last successful server response. It is null until loadSymptomItems succeeds, and submit uses
     * its description as the fallback message.
     */
    private SelfDiagnosisInfo diagnosisInfo;

    private void findById() {
        // The title is the symptom name passed in, not a fixed string. getStringExtra gives null
        // if that extra was missing.
        toolbar_title.setText(symptomName);
        toolbar_iv_left.setVisibility(View.VISIBLE);

        headerView= LayoutInflater.from(mContext).inflate(R.layout.layout_list_header_premember,null);
        faceImage=headerView.findViewById(R.id.image_premember_face);
        memberNameText=headerView.findViewById(R.id.tv_premember_membername);
        desText=headerView.findViewById(R.id.tv_premember_des);

        footerView= LayoutInflater.from(mContext).inflate(R.layout.layout_list_footer_premember,null);
        submitButton=footerView.findViewById(R.id.btn_premember_submit);
        careText=footerView.findViewById(R.id.tv_premember_care);
        careLayout=footerView.findViewById(R.id.layout_premember_care);


        symptomList=findViewById(R.id.list_prediagnosis_item);
        symptomList.addHeaderView(headerView);
        // The adapter starts with no items. loadSymptomItems supplies them once the response
        // arrives.
        itemAdapter=new SelfDiagnosisContentAdapter(mContext,null);
        symptomList.setAdapter(itemAdapter);
        symptomList.addFooterView(footerView);
    }

    private void onClickListener() {

        toolbar_iv_left.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                //虚拟出back键按下
                KeyEvent backEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                onKeyDown(KeyEvent.KEYCODE_BACK, backEvent);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Collects the id of every answer whose isChecked is 1, across all questions, each
                // followed by a comma. For example, ticked answers 3 and 7 build "3,7,", and the
                // substring below cuts it to "3,7".
                StringBuffer sbItemids=new StringBuffer();
                List<SelfDiagnosisContentInfo>items=itemAdapter.getItems();
                for(int i=0;i<items.size();i++){
                    SelfDiagnosisContentInfo item=items.get(i);
                    List<SelfDiagnosisAnswerInfo>answers=item.getAnswers();
                    for(int j=0;j<answers.size();j++){
                        SelfDiagnosisAnswerInfo answer=answers.get(j);
                        if(answer.getIsChecked()==1){
                            sbItemids.append(answer.getItemID());
                            sbItemids.append(",");
                        }
                    }
                }

                // With nothing ticked, the server's description is shown as a hint and the user
                // stays on this screen.
                if(sbItemids.length()==0){
                    if(!TextUtils.isEmpty(diagnosisInfo.getDes())){
                        ToastUtils.show(diagnosisInfo.getDes());
                    }
                    return;
                }

                // The buffer is non-empty here and ends with a comma, so dropping the last
                // character removes only that separator.
                String itemids=sbItemids.substring(0,sbItemids.length()-1);
                Intent intent=new Intent(mContext,SelfDiagnosisResultActivity.class);
                intent.putExtra("Intent_memerid",memberId);
                intent.putExtra("Intent_symptomid",symptomId);
                intent.putExtra("Intent_symptomnamw",symptomName);
                intent.putExtra("Intent_itemids",itemids);
                // Request code 115 is matched in onActivityResult to close this screen when the
                // result screen returns OK.
                startActivityForResult(intent,115);
            }
        });
    }

    /**
     * Asks for the symptom's questions for this member, signed like the other requests with the
     * user id, a server timestamp and a token. The -999 sentinel separates a body that can't be
     * parsed (generic error toast) from a reply the server sent, whose "des" is toasted. A missing
     * "code" counts as 1, which is success.
     */
    private void loadSymptomItems(){
        final Long timemillis=AppUtils.getServerTimeMillis();
        Map<String,String>stringMap=new HashMap<>();
        stringMap.put("userid",mUserId+"");
        stringMap.put("timestamp",timemillis+"");
        stringMap.put("token", TokenUtil.getToken(mUserId,timemillis));
        stringMap.put("memberid",memberId+"");
        stringMap.put("symptomid",symptomId+"");
        HttpClient.requestWithBaseUrl(mContext, "AXMGetSymptomItem.ashx", stringMap, new HttpCallback() {
            @Override
            public void onStart(Request request) {
                super.onStart(request);
            }

            @Override
            public void onResult(String resultStr) {
                int code=-999;
                String des="";
                try {
                    JSONObject response=new JSONObject(resultStr);
                    code=response.optInt("code",1);
                    des=response.optString("des");
                    if(code>0){
                        diagnosisInfo= JSON.parseObject(response.optString("result"),SelfDiagnosisInfo.class);

                        // When there are no questions the whole list is hidden, header and footer
                        // included, because both belong to the ListView.
                        if(diagnosisInfo.getContents().size()>0){
                            symptomList.setVisibility(View.VISIBLE);
                            itemAdapter.setItems(diagnosisInfo.getContents());
                        }else{
                            symptomList.setVisibility(View.GONE);
                        }

                        // The face loads as a center-cropped bitmap with no animation, and the
                        // default face shows while it loads.
                        Glide.with(mContext)
                                .load(diagnosisInfo.getFace())
                                .asBitmap()
                                .centerCrop()
                                .dontAnimate().placeholder(R.drawable.icon_face_default)
                                .into(faceImage);
                        memberNameText.setText(diagnosisInfo.getMemberName());
                        desText.setText(diagnosisInfo.getDes());
                        // The care row is shown only when the server sends non-empty care text.
                        if(!TextUtils.isEmpty(diagnosisInfo.getCare())){
                            careLayout.setVisibility(View.VISIBLE);
                            careText.setText(diagnosisInfo.getCare());
                        }else{
                            careLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(!TextUtils.isEmpty(des)){
                    ToastUtils.show(des);
                }
                if(code==-999){
                    ToastUtils.show(R.string.toast_srvice_error);
                }
            }
        });
    }

    /* 以下是生命周期函数-----------------------------------------------------------------------------------*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode==RESULT_OK){
            switch (requestCode){
                case 115:
                    // Passes success up to whoever started this screen, with no data attached.
                    setResult(RESULT_OK);
                    finish();
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_diagnosis);

        Intent intent=getIntent();
        memberId=intent.getIntExtra("Intent_memerid",0);
        symptomId=intent.getIntExtra("Intent_symptomid",0);
        symptomName=intent.getStringExtra("Intent_symptomnamw");

        findById();
        onClickListener();

        loadSymptomItems();
    }


}
