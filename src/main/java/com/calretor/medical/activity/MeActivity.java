/*
 * Shows the user's profile tab: a login prompt when signed out, or a row of members plus message,
 * share, rating and settings entries when signed in. loadMeData fills the message count, notices,
 * share popup and members from the server, falling back to a member list cached in preferences.
 * UserActionReceiver reruns loadMeData on login, logout and member add, edit or delete broadcasts.
 * This includes the delete broadcast this screen sends itself, so the list is reloaded from the
 * server after each change. Tapping a member opens an options sheet, and its delete path uses
 * selectedMemberIndex, set by that tap, to pick the member to remove.
 */
package com.calretor.medical.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.calretor.medical.R;
import com.calretor.medical.adapter.MemberAdapter;
import com.calretor.medical.adapter.common.BaseListAdapter;
import com.calretor.medical.bean.MemberInfo;
import com.calretor.medical.bean.MyInfo;
import com.calretor.medical.util.AppUtils;
import com.calretor.medical.util.HttpCallback;
import com.calretor.medical.util.HttpClient;
import com.calretor.medical.util.TokenUtil;
import com.calretor.medical.view.LinearLayoutForListView;
import com.calretor.medical.view.dialog.ShareDialog;
import com.calretor.medical.view.dialog.ToggleSheetDialog;
import com.hjq.toast.ToastUtils;
import com.lzy.okgo.request.base.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的资料
 */

public class MeActivity extends BaseActivity {
    /**
     * 登录按钮
     */
    private TextView loginButton;

    /**
     * 登录框容器
     */
    private LinearLayout loginContainer;

    /**
     * 成员Listview容器
     */
    private LinearLayout memberContainer;


    /**
     * Shows the members held by memberAdapter, including the trailing entry appended in
     * loadMeData.
     */
    private LinearLayoutForListView memberList;

    /**
     * 留言布局
     */
    private RelativeLayout messageLayout;

    /**
     * 分享布局
     */
    private RelativeLayout shareLayout;

    /**
     * 设置布局
     */
    private RelativeLayout settingLayout;

    /**
     * 去评价布局
     */
    private RelativeLayout rateLayout;
    /**
     * 留言数量
     */
    private TextView messageCountText;
    /**
     * 提示消息
     */
    private TextView noticeText;

    /**
     * Receives notic2 from the server reply as it is.
     */
    private TextView footerNoticeText;

    /**
     * Visible only while the stored Safe flag equals 1; updated on each resume.
     */
    private ImageView safeIcon;

    /**
     * Marks the share entry: shown when the server sends a non-empty notic1 and the share entry
     * has never been tapped.
     */
    private ImageView shareRedDot;

    /**
     * The last successful server reply; it stays null until the first load with a positive code.
     */
    private MyInfo myInfo;

    /**
     * A new sheet is built on each member tap and dismissed before its chosen action runs.
     */
    private ToggleSheetDialog memberOptionsDialog;

    /**
     * Null until loadMeData assigns it from the server reply or from the cache.
     */
    private List<MemberInfo> members;

    private MemberAdapter memberAdapter;

    /**
     * Adapter position of the member tapped last; deleteMember reads the member at this index.
     */
    private int selectedMemberIndex;

    /**
     * Built by loadMeData after a successful reply; until then, tapping share does nothing.
     */
    private ShareDialog sharePopup;

    /**
     * Registered in onCreate for five actions and unregistered in onDestroy, so its reloads run
     * only while this activity exists.
     */
    private UserActionReceiver receiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me);
        receiver = new UserActionReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.calretor.medical.login");
        intentFilter.addAction("com.calretor.medical.logout");
        intentFilter.addAction("com.calretor.medical.add.member");
        intentFilter.addAction("com.calretor.medical.edit.member");
        intentFilter.addAction("com.calretor.medical.delete.member");
        registerReceiver(receiver, intentFilter);
        findById();
        onClickListener();
        // The initial load comes after the views and the adapter are set up, since the reply
        // handler writes to them.
        loadMeData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mUserId is reread on each resume, so later checks and requests use the stored id. The
        // value 1 is the default when no id is stored.
        mUserId = mPreferences_userinfo.getInt("userid", 1);
        if(mPreferences_userinfo.getInt("Safe", 0)==1){
            safeIcon.setVisibility(View.VISIBLE);
        }else{
            safeIcon.setVisibility(View.GONE);
        }
    }

    private void findById() {
        toolbar_title.setText(R.string.tab_property);
        loginContainer = (LinearLayout) findViewById(R.id.container_login);
        memberContainer = (LinearLayout) findViewById(R.id.container_memberinfo);

        loginButton = (TextView) findViewById(R.id.btn_login);
        memberList = (LinearLayoutForListView) findViewById(R.id.listview_member_avatar);
        safeIcon = (ImageView) findViewById(R.id.iv_user_safe);
        shareRedDot = (ImageView) findViewById(R.id.img_red_dot);

        messageLayout = (RelativeLayout) findViewById(R.id.ll_item_message);
        shareLayout = (RelativeLayout) findViewById(R.id.ll_item_share);
        rateLayout = (RelativeLayout) findViewById(R.id.ll_item_rate);
        settingLayout = (RelativeLayout) findViewById(R.id.ll_item_setting);

        messageCountText = (TextView) findViewById(R.id.tv_liuyan_counts);
        noticeText = (TextView) findViewById(R.id.tv_notice1);
        footerNoticeText = (TextView) findViewById(R.id.tv_notice2);

        // members is still null here; loadMeData later supplies the real list through setItems.
        memberAdapter = new MemberAdapter(mContext, members);

        // Signing out hides the member block; when signed in, the block keeps its layout state
        // until loadMeData finds members and shows it.
        if(AppUtils.isSignedIn(mUserId)){
            loginContainer.setVisibility(View.GONE);
        }else{
            loginContainer.setVisibility(View.VISIBLE);
            memberContainer.setVisibility(View.GONE);
        }
    }

    private void onClickListener() {
        loginContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole container acts as the login button.
                loginButton.performClick();
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, LoginOrRegisterActivity.class);
                startActivity(intent);
            }
        });
        messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MsgBoardActivity.class);
                // Request code 112 is the one onActivityResult checks before reading back the
                // message count.
                startActivityForResult(intent, 112);
            }
        });

        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store page for this package. Any exception, such as no app handling
                // the market scheme, is only logged.
                try {
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SettingActivity.class);
                startActivity(intent);
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sharePopup == null)
                    return;
                sharePopup.showAtLocation(v,
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                // Saving the tap keeps the red dot hidden on later loads, since loadMeData shows
                // it only while this flag is false.
                mPreferences_setting.edit().putBoolean("shared_keyshare_click", true).commit();
                shareRedDot.setVisibility(View.GONE);
            }
        });

        memberAdapter.setItemClickListener(R.id.member_add, new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, View parent, Integer position, Object dataBean) {
                Intent intent = new Intent(mContext, AddMemberActivity.class);
                // Intent_type 0 opens the add form; the edit option below passes 1 together with
                // the member.
                intent.putExtra("Intent_type", 0);
                startActivity(intent);
            }
        });

        memberAdapter.setItemClickListener(R.id.ll_member_item, new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view,
                                final View parent, Integer position,  Object dataBean) {
                final MemberInfo member = memberAdapter.getItems().get(position);
                // Saved for deleteMember, which runs later, after the confirm dialog.
                selectedMemberIndex  =position;
                boolean notSelf = false;
                boolean hasFace = false;
                // notSelf is true when isAdmin is anything but 1. hasFace is true when face is
                // non-empty.
                if(member.getIsAdmin() != 1)
                    notSelf = true;
                if(!TextUtils.isEmpty(member.getFace()))
                    hasFace = true;
                // Built with MainActivity's instance as its context and given notSelf and hasFace.
                // The ids handled below are delete, edit and image preview.
                memberOptionsDialog = new ToggleSheetDialog(MainActivity.getInstance(), notSelf, hasFace, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The sheet is closed before any action, so it does not stay over the next
                        // dialog or screen.
                        if (memberOptionsDialog != null) {
                            memberOptionsDialog.dismiss();

                        }
                        switch (v.getId()) {
                            case R.id.tv_del:
                                showDeleteConfirm();
                                break;
                            case R.id.tv_edit:
                                Intent editIntent = new Intent(mContext, AddMemberActivity.class);
                                editIntent.putExtra("Intent_type", 1);
                                editIntent.putExtra("Intent_memerinfo", member);
                                mContext.startActivity(editIntent);
                                break;
                            case R.id.tv_preview_img:
                                // The full image URL is the face URL with "_120" removed, so
                                // "a_120.jpg" becomes "a.jpg".
                                String img = member.getFace().replace("_120", "");
                                Intent previewIntent = new Intent(mContext, GestureImagePicActivity.class);
                                previewIntent.putExtra("Intent_imageurl", img);
                                startActivity(previewIntent);
                                break;
                            default:
                                break;
                        }
                    }
                });
                memberOptionsDialog.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the message board result is handled, and without data the count display is left as
        // it is. A missing count reads as 0, which hides the text.
        if(resultCode == Activity.RESULT_OK && requestCode == 112){
            if(data != null){
                int count = data.getIntExtra("Intent_msgcount", 0);
                messageCountText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                messageCountText.setText(mContext.getResources().getString(R.string.tips_liuyan_count, count));
            }
        }
    }

    /**
     * Fetches the message count, notices, share data and member list. A reply without code counts
     * as 1, and any code above 0 is success. On failure, myInfo keeps the value from an earlier
     * successful load, and the member step below reads the cached list instead.
     */
    private void loadMeData(){
        // Each request carries the user id, a timestamp from AppUtils.getServerTimeMillis and a
        // token from TokenUtil computed over both.
        Long timestamp = AppUtils.getServerTimeMillis();
        Map<String, String> map = new HashMap<>();
        map.put("userid", "" + mUserId);
        map.put("timestamp", "" + timestamp);
        map.put("token", TokenUtil.getToken(mUserId, timestamp));
        HttpClient.requestWithBaseUrl(mContext, "XMGetMeCount.ashx", map, new HttpCallback(){
            @Override
            public void onStart(Request request) {

                super.onStart(request);
            }

            @Override
            public void onResult(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    int code = jo.optInt("code", 1);
                    if(code > 0){
                        myInfo = JSON.parseObject(jo.optString("result"), MyInfo.class);
                        // A positive count shows the formatted count text; zero or less hides it.
                        if(myInfo.getCount() > 0){
                            messageCountText.setVisibility(View.VISIBLE);
                            messageCountText.setText(mContext.getResources().getString(R.string.tips_liuyan_count, myInfo.getCount()));
                        }else
                            messageCountText.setVisibility(View.GONE);
                        footerNoticeText.setText(myInfo.getNotic2());
                        // A non-empty notic1 is shown, and the red dot appears until share is
                        // tapped. An empty notic1 leaves noticeText unchanged and hides the dot.
                        if(!TextUtils.isEmpty(myInfo.getNotic1())){
                            noticeText.setText(myInfo.getNotic1());
                            if(!mPreferences_setting.getBoolean("shared_keyshare_click", false))
                                shareRedDot.setVisibility(View.VISIBLE);
                            else
                                shareRedDot.setVisibility(View.GONE);
                        }else
                            shareRedDot.setVisibility(View.GONE);
                        // The share popup is rebuilt from the latest reply on each successful
                        // load, using MainActivity's instance as its context.
                        sharePopup = new ShareDialog(MainActivity.getInstance(), myInfo.getShareDes(), myInfo.getShareUrl(), myInfo.getSharePic());
                    }
                    // Runs only when AppUtils.isSignedIn holds for the user. Server members are
                    // cached as JSON under "json_memberinfo". When the server gives none or the
                    // load fails, the cached list is used instead.
                    if(AppUtils.isSignedIn(mUserId)){
                        if(code > 0){
                            members = myInfo.getMembers();
                            // The cache is written before the extra entry is appended below, so it
                            // holds only real members.
                            String json = JSON.toJSONString(members);
                            mPreferences_userinfo.edit().putString("json_memberinfo", json).commit();
                        }
                        // For example, a failed request and a success with no members both take
                        // the cached list, while a success with two members keeps those two.
                        if(code <= 0 || members == null || members.size() == 0){//本地缓存读取
                            members = JSON.parseArray(mPreferences_userinfo.getString("json_memberinfo", ""), MemberInfo.class);
                        }
                        // A placeholder member named "add" goes at the end of a non-empty list,
                        // and only then is the block shown and the adapter set. An empty or null
                        // list leaves the block as it was.
                        if(members != null && members.size() > 0){
                            MemberInfo member = new MemberInfo();
                            member.setMemberName("add");
                            members.add(member);
                            memberContainer.setVisibility(View.VISIBLE);
                            memberAdapter.setItems(members);
                            memberList.setAdapter(memberAdapter);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void deleteMember(){
        Long timestamp = AppUtils.getServerTimeMillis();
        Map<String, String> map = new HashMap<>();
        map.put("userid", "" + mUserId);
        map.put("timestamp", "" + timestamp);
        map.put("token", TokenUtil.getToken(mUserId, timestamp));
        // The id comes from the adapter item at the saved index, so the list must not change
        // between the tap and the confirmation.
        map.put("memberid", "" + memberAdapter.getItems().get(selectedMemberIndex).getMemberID());
        HttpClient.requestWithBaseUrl(mContext, "XMDeleteMember.ashx", map, new HttpCallback(){

            @Override
            public void onResult(String result) {
                String des = "";
                // The value -999 survives only when the reply cannot be parsed, and then selects
                // the generic failure toast. A reply without code counts as 1, which is success.
                int code = -999;
                try {
                    JSONObject jo = new JSONObject(result);
                    code = jo.optInt("code", 1);
                    des = jo.optString("des");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // On success, the row is removed locally, and the delete broadcast makes
                // UserActionReceiver reload everything through loadMeData.
                if(code > 0){
                    memberAdapter.removeItem(selectedMemberIndex);
                    memberList.setAdapter(memberAdapter);
                    mContext.sendBroadcast(new Intent("com.calretor.medical.delete.member"));
                }
                // The server's des text is shown whenever present, for success and failure alike.
                if(!TextUtils.isEmpty(des))
                    ToastUtils.show(des);
                if(code == -999)
                    ToastUtils.show(R.string.del_failed);
            }
        });
    }

    /**
     * Asks for confirmation; only OK goes on to deleteMember.
     */
    private void showDeleteConfirm(){
        AlertDialog.Builder builder = AppUtils
                .createAlertDialogBuilder(mContext);
        builder.setMessage(R.string.are_you_sure_del_member)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        deleteMember();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private class UserActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rereads the stored user id first, so the sign-in check and the reload use the
            // current stored value.
            mUserId = mPreferences_userinfo.getInt("userid", 1);
            String action = intent.getAction();
            switch (action){
                case "com.calretor.medical.login":
                case "com.calretor.medical.logout":
                    // On sign-out, the member block is hidden here, and only loadMeData shows it
                    // again, once it finds members.
                    if(AppUtils.isSignedIn(mUserId))
                        loginContainer.setVisibility(View.GONE);
                    else{
                        loginContainer.setVisibility(View.VISIBLE);
                        memberContainer.setVisibility(View.GONE);
                    }
                    loadMeData();
                    break;
                case "com.calretor.medical.add.member":
                case "com.calretor.medical.edit.member":
                case "com.calretor.medical.delete.member":
                    loadMeData();
                    break;
                default:
                    break;
            }

        }
    }
}
