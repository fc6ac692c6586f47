/*
 * Shows the symptom categories for the selected family member, under a header that shows the
 * member's face, name and description and opens a member picker. Members and categories are
 * fetched in that order: loadMembers picks the first member and then calls loadSymptomClasses,
 * which sends memberId. A receiver registered in onCreate handles login, logout and member edits,
 * mostly by setting needReloadMembers and needReloadSymptoms. onResume consumes those flags by
 * restoring the member from the cached list and reloading the categories. Picking another member
 * in SelectMemberActivity (request 110) reloads the categories for that member.
 */
package com.calretor.medical.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lzy.okgo.request.base.Request;

import com.alibaba.fastjson.JSON;
import com.calretor.medical.R;
import com.calretor.medical.adapter.SymptomAdapter;
import com.calretor.medical.bean.MemberInfo;
import com.calretor.medical.bean.SymptomClassInfo;
import com.calretor.medical.util.AppUtils;
import com.calretor.medical.util.HttpCallback;
import com.calretor.medical.util.HttpClient;
import com.calretor.medical.util.TokenUtil;
import com.hjq.toast.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SelfDiagnosisClassificationActivity extends BaseActivity {

    /**
     * Member whose categories are shown. It is set from the server's member list, from the cache,
     * or from the picker's result.
     */
    private int memberId;
    /**
     * Set by onCreate and the receiver and cleared by onResume when acted on, so each change
     * causes one reload on the next resume.
     */
    private boolean needReloadMembers;
    private boolean needReloadSymptoms;

    private ListView classList;
    private View headerView;

    private RelativeLayout memberSelector;

    private ImageView faceImage;
    private ImageView memberArrow;
    private TextView memberNameText;
    private TextView desText;

    private SymptomAdapter classAdapter;

    private SymptomClassInfo classInfo;
    /**
     * Replaced by the server list in loadMembers or by the cached list in restoreSelectedMember.
     */
    private List<MemberInfo> members=new ArrayList<>();

    private AccountChangeReceiver receiver;

    /**
     * Registered without a handler, so it runs on the main thread while the activity exists,
     * including in the background. Most cases therefore only set flags and leave the loading to
     * onResume.
     */
    private class AccountChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()){
                case "com.calretor.medical.login":
                    // Login rereads the user id from preferences (1 if absent) and defers both
                    // reloads to the next onResume.
                    mUserId=mPreferences_userinfo.getInt("userid",1);
                    needReloadMembers=true;
                    needReloadSymptoms=true;
                    break;
                case "com.calretor.medical.logout":
                    // Logout rereads the user id and fetches the member list at once. That fetch
                    // goes on to reload the categories.
                    mUserId=mPreferences_userinfo.getInt("userid",1);
                    loadMembers();
                    break;
                case "com.calretor.medical.edit.member":
                    // Edits and deletions queue the same reloads as login without changing the
                    // user id.
                    needReloadMembers=true;
                    needReloadSymptoms=true;
                    break;
                case "com.calretor.medical.delete.member":
                    needReloadMembers=true;
                    needReloadSymptoms=true;
                    break;
                default:
                    break;
            }
        }
    }


    /* 设置相关操作的函数-----------------------------------------------------------------------------------*/

    private void findById() {
        toolbar_title.setText(R.string.title_activity_prediagnosis);
        toolbar_iv_left.setVisibility(View.VISIBLE);

        headerView= LayoutInflater.from(mContext).inflate(R.layout.layout_list_header_premember,null);
        memberSelector=headerView.findViewById(R.id.layout_premember_select);
        faceImage=headerView.findViewById(R.id.image_premember_face);
        memberArrow=headerView.findViewById(R.id.image_premember_arrow);
        memberArrow.setVisibility(View.VISIBLE);
        memberNameText=headerView.findViewById(R.id.tv_premember_membername);
        desText=headerView.findViewById(R.id.tv_premember_des);

        classList=findViewById(R.id.list_prediagnosis_classification);
        classList.addHeaderView(headerView);
        // Starts empty. loadSymptomClasses fills it.
        classAdapter=new SymptomAdapter(mContext,null);
        classList.setAdapter(classAdapter);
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

        // The picker gets the current memberId under "Intent_memerid", and its result is read
        // under the same key as request 110.
        memberSelector.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext,SelectMemberActivity.class);
                intent.putExtra("Intent_memerid",memberId);
                startActivityForResult(intent,110);
            }
        });
    }

    /**
     * Fetches the user's members, caches them, selects the first one and only then requests the
     * categories, so the category request carries the new memberId. If the list comes back empty,
     * memberId keeps its previous value. Failures follow the same rule as the other requests: -999
     * means the body was not parsable JSON, and otherwise "des" is toasted.
     */
    private void loadMembers(){
        final Long timemillis=AppUtils.getServerTimeMillis();
        Map<String,String> stringMap=new HashMap<>();
        stringMap.put("userid",mUserId+"");
        stringMap.put("timestamp",timemillis+"");
        stringMap.put("token", TokenUtil.getToken(mUserId,timemillis));
        HttpClient.requestWithBaseUrl(mContext, "XMGetMemberListTest.ashx", stringMap, new HttpCallback() {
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
                        members= JSON.parseArray(response.optString("result"),MemberInfo.class);
                        String strMembers= JSON.toJSONString(members);
                        // The member list is cached as JSON. restoreSelectedMember reads it back
                        // for isSignedIn users instead of asking the server. commit writes
                        // synchronously.
                        mPreferences_userinfo.edit().putString("json_memberinfo",strMembers).commit();

                        if(members.size()>0){
                            // The server's first member replaces any earlier selection, unlike
                            // restoreSelectedMember, which keeps a member that is still in the
                            // list.
                            memberId=members.get(0).getMemberID();
                        }
                        loadSymptomClasses();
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

    /**
     * Requests the categories for the current memberId, so callers set memberId before calling.
     * The adapter is given memberId before its new items.
     */
    private void loadSymptomClasses(){
        final Long timemillis=AppUtils.getServerTimeMillis();
        Map<String,String> stringMap=new HashMap<>();
        stringMap.put("userid",mUserId+"");
        stringMap.put("timestamp",timemillis+"");
        stringMap.put("token",TokenUtil.getToken(mUserId,timemillis));
        stringMap.put("memberid",memberId+"");
        HttpClient.requestWithBaseUrl(mContext, "AXMGetSymptom.ashx", stringMap, new HttpCallback() {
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
                        classInfo= JSON.parseObject(response.optString("result"),SymptomClassInfo.class);
                        // When there are no categories the list is hidden, and with it the member
                        // header that belongs to it.
                        if(classInfo.getContents().size()>0){
                            classList.setVisibility(View.VISIBLE);
                            classAdapter.setMemberId(memberId);
                            classAdapter.setItems(classInfo.getContents());
                        }else{
                            classList.setVisibility(View.GONE);
                        }

                        // The face loads center-cropped with no animation, and the default face
                        // shows while it loads.
                        Glide.with(mContext)
                                .load(classInfo.getFace())
                                .asBitmap()
                                .centerCrop()
                                .dontAnimate()
                                .placeholder(R.drawable.icon_face_default)
                                .into(faceImage);
                        memberNameText.setText(classInfo.getMemberName());
                        desText.setText(classInfo.getDes());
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

    /**
     * For isSignedIn users, members come from the cached JSON. The current memberId is kept if it
     * is still in the list, otherwise the first member is used. For example, members [5, 8] with
     * memberId 9 give 5. An empty or null list leaves memberId as it is.
     */
    private void restoreSelectedMember(){
        // Users who are not isSignedIn keep the in-memory list from the last loadMembers
        // unchanged.
        if(AppUtils.isSignedIn(mUserId)){
            String strMembers=mPreferences_userinfo.getString("json_memberinfo","");
            members=JSON.parseArray(strMembers,MemberInfo.class);
        }

        if(members!=null&&members.size()>0){
            int index=0;
            for(int i=0;i<members.size();i++){
                MemberInfo info=members.get(i);
                if(memberId==info.getMemberID()){
                    index=i;
                    break;
                }
            }
            memberId=members.get(index).getMemberID();
        }
    }

    /* 以下是生命周期函数-----------------------------------------------------------------------------------*/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode==RESULT_OK){
            switch (requestCode){
                case 110:
                    if(data!=null){
                        // A missing extra gives 0, which is then sent as the member id.
                        memberId=data.getIntExtra("Intent_memerid",0);
                        loadSymptomClasses();
                    }
                    break;
                case 115:
                    // An OK result for request 115 closes this screen too.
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
        setContentView(R.layout.activity_self_diagnosis_classification);

        receiver=new AccountChangeReceiver();
        IntentFilter filter=new IntentFilter();
        filter.addAction("com.calretor.medical.login");
        filter.addAction("com.calretor.medical.logout");
        filter.addAction("com.calretor.medical.edit.member");
        filter.addAction("com.calretor.medical.delete.member");
        // Registered here and unregistered in onDestroy, so the receiver lives as long as this
        // activity instance.
        this.registerReceiver(receiver,filter);

        findById();
        onClickListener();

        // isSignedIn users defer both loads to the first onResume, which restores members from
        // cache. Other users load members from the server now. Their flags stay false so onResume
        // doesn't load twice.
        if(AppUtils.isSignedIn(mUserId)){
            needReloadMembers=true;
            needReloadSymptoms=true;
        }else{
            needReloadMembers=false;
            needReloadSymptoms=false;
            loadMembers();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Members are restored before the categories load because loadSymptomClasses sends
        // memberId.
        if(needReloadMembers){
            // Each flag is cleared before its work runs, so the next resume does nothing unless a
            // broadcast sets it again.
            needReloadMembers=false;
            restoreSelectedMember();
        }
        if(needReloadSymptoms){
            needReloadSymptoms=false;
            loadSymptomClasses();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate. Without it the receiver would stay registered
        // after this activity is destroyed.
        unregisterReceiver(receiver);
    }
}
