/*
 * Hosts the app's four main screens as activities inside a TabHost, with switching driven by four
 * custom tab buttons from the layout. currentTab is the shared index: onClick changes it, tells
 * the TabHost and has updateTabSelection highlight the matching button, so indexes 0 to 3 must
 * mean the same screen in all three places. onCreate also starts an update check and the push SDK,
 * and creates the static MessageHandler. That handler passes a JSON string to showPushDialog on
 * whichever MainActivity instance is current, and the dialog can open a web page for one message
 * type.
 */
package com.calretor.medical.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.calretor.medical.R;
import com.calretor.medical.application.ImageConfig;
import com.calretor.medical.application.MyApplication;
import com.calretor.medical.service.GetuiIntentService;
import com.calretor.medical.service.GetuiPushService;
import com.calretor.medical.util.AppUtils;
import com.calretor.medical.util.UpdateChecker;
import com.igexin.sdk.PushManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面
 */

public class MainActivity extends TabActivity implements View.OnClickListener {
    /**
     * 当前选择的分页
     */
    private int currentTab = 0;

    private static MainActivity instance;

    private TabHost tabHost;
    private View recordTab;//病历
    private View indicatorTab;//体征
    private View selfDiagnosisTab;//自检
    private View memberTab;//我的
    /**
     * The same object as this, kept for use inside the dialog's anonymous listeners.
     */
    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Stored statically so MessageHandler and the tab screens can reach this activity. It is
        // set again on resume and cleared when this instance is destroyed.
        instance = this;
        context = this;
        initTabButtons();
        initTabs();
        //检测更新、推送服务、消息处理
        new UpdateChecker(false,this).checkUpdate();
        PushManager.getInstance().initialize(context, GetuiPushService.class);
        PushManager.getInstance().registerPushIntentService(context, GetuiIntentService.class);
        // The handler is static and created only once, on the main thread where onCreate runs, so
        // later instances reuse it. It holds no activity and looks up the current one through
        // getInstance when a message arrives.
        if(messageHandler == null)
            messageHandler = new MessageHandler();
    }

    // While this window is in front, GetuiIntentService hands pushes to messageHandler (the dialog below)
    @Override
    protected void onResume() {
        super.onResume();
        instance = this;
        ImageConfig.mainWindowInFront = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        ImageConfig.mainWindowInFront = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the instance that is still registered clears the field, so destroying an old
        // instance after a newer one was created keeps the newer reference.
        if (instance == this)
            instance = null;
    }

    /**
     * Expects msg.obj to be the JSON text of a push; when no MainActivity exists, the message is
     * dropped.
     */
    public static class MessageHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            if(MainActivity.getInstance()!=null) {
                String json = (String) msg.obj;
                MainActivity.getInstance().showPushDialog(json);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * The four buttons share one layout with an img_tab icon and a tv_tab_title label. Each is
     * filled with the same icon and title as its matching tab in initTabs, and all four report
     * clicks to this activity's onClick.
     */
    private void initTabButtons() {
        recordTab = findViewById(R.id.tab_record);
        indicatorTab = findViewById(R.id.tab_indicator);
        selfDiagnosisTab = findViewById(R.id.tab_self_diagnosis);
        memberTab = findViewById(R.id.tab_member);

        ImageView img_record = (ImageView) recordTab.findViewById(R.id.img_tab);
        img_record.setImageResource(R.drawable.zl_bg);
        TextView title_record = (TextView) recordTab.findViewById(R.id.tv_tab_title);
        title_record.setText(R.string.tab_record);

        ImageView img_indicator = (ImageView) indicatorTab.findViewById(R.id.img_tab);
        img_indicator.setImageResource(R.drawable.zzz_bg);
        TextView title_indicator = (TextView) indicatorTab.findViewById(R.id.tv_tab_title);
        title_indicator.setText(R.string.tab_indicator);

        ImageView img_diagnosis = (ImageView) selfDiagnosisTab.findViewById(R.id.img_tab);
        img_diagnosis.setImageResource(R.drawable.jc_bg);
        TextView title_diagnosis = (TextView) selfDiagnosisTab.findViewById(R.id.tv_tab_title);
        title_diagnosis.setText(R.string.title_self);

        ImageView img_me = (ImageView) memberTab.findViewById(R.id.img_tab);
        img_me.setImageResource(R.drawable.wd_bg);
        TextView title_me = (TextView) memberTab.findViewById(R.id.tv_tab_title);
        title_me.setText(R.string.tab_property);

        recordTab.setOnClickListener(this);
        indicatorTab.setOnClickListener(this);
        selfDiagnosisTab.setOnClickListener(this);
        memberTab.setOnClickListener(this);

        // Highlights the button for the starting tab, index 0.
        updateTabSelection(currentTab);
    }

    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * Tabs are indexed in the order they are added, so this order defines the indexes 0 to 3 used
     * by updateTabSelection and onClick. Reordering these calls without changing those indexes
     * would show one screen while highlighting another.
     */
    private void initTabs() {
        tabHost = getTabHost();

        addTab("medical_record", R.string.tab_record, new Intent().setClass(this, MedicalRecordActivity.class), R.drawable.zl_bg);
        addTab("indicator", R.string.tab_indicator, new Intent().setClass(this, IndicatorActivity.class), R.drawable.zzz_bg);
        addTab("selfdiagnosis", R.string.title_self, new Intent().setClass(this, SelfDiagnosisHomeActivity.class), R.drawable.jc_bg);
        addTab("member", R.string.tab_property, new Intent().setClass(this, MeActivity.class), R.drawable.wd_bg);

        tabHost.setCurrentTab(currentTab);
    }

    /**
     * Marks exactly one button selected for indexes 0 to 3; any other index leaves the selection
     * unchanged.
     */
    private void updateTabSelection(int index) {
        if (index == 0) {
            recordTab.setSelected(true);
            indicatorTab.setSelected(false);
            selfDiagnosisTab.setSelected(false);
            memberTab.setSelected(false);
        } else if (index == 1) {
            recordTab.setSelected(false);
            indicatorTab.setSelected(true);
            selfDiagnosisTab.setSelected(false);
            memberTab.setSelected(false);
        } else if (index == 2) {
            recordTab.setSelected(false);
            indicatorTab.setSelected(false);
            selfDiagnosisTab.setSelected(true);
            memberTab.setSelected(false);
        } else if (index == 3) {
            recordTab.setSelected(false);
            indicatorTab.setSelected(false);
            selfDiagnosisTab.setSelected(false);
            memberTab.setSelected(true);
        }
    }

    private void addTab(String tag, int labelRes, Intent intent, int iconId) {
        addTabWithView(tag, getResources().getString(labelRes), intent, iconId);
    }

    /**
     * Inflates a new tab_indicator view for each tab with the given icon and label, and uses the
     * intent to launch that tab's activity as its content.
     */
    private void addTabWithView(String tag, String label, Intent intent, int iconId) {
        View indicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
        ImageView img = (ImageView) indicator.findViewById(R.id.img_tab);
        img.setImageResource(iconId);
        TextView textView = (TextView) indicator.findViewById(R.id.tv_tab_title);
        textView.setText(label);
        TabHost.TabSpec spec = tabHost.newTabSpec(tag).setIndicator(indicator).setContent(intent);
        tabHost.addTab(spec);
    }

    /**
     * 显示push消息提示框
     */
    public void showPushDialog(String json){
        // Malformed JSON is only logged, and the method returns without showing a dialog. Missing
        // keys yield an empty string, or 0 for typeid, so such a message gets a Look button that
        // opens nothing.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(jsonObject == null)
            return;
        final String pushMsg, itemId;
        final int typeId;
        String title;
        pushMsg = jsonObject.optString("message");
        typeId = jsonObject.optInt("typeid");
        itemId = jsonObject.optString("itemid");
        title = jsonObject.optString("title");

        AlertDialog.Builder builder = AppUtils.createAlertDialogBuilder(context);
        // The dialog cannot be closed by back or by an outside tap, so one of its two buttons must
        // close it.
        builder.setMessage(pushMsg)
                .setCancelable(false)
                .setPositiveButton(R.string.look, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        // Only typeid 1 opens a page, using the URL itemid, then an ampersand,
                        // then the user id: itemid "abc" for user 42 gives "abc&42". For any other
                        // type, the Look button only closes the dialog.
                        if(typeId == 1){
                            intent.setClass(context,WebViewActivity.class);
                            intent.putExtra("Intent_url",itemId +"&" + MyApplication.getInstance().getUserId());
                            startActivity(intent);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_record:
                // Tapping the tab already shown returns early and leaves the TabHost and
                // highlights as they are.
                if (currentTab == 0) {
                    return;
                }
                currentTab = 0;
                tabHost.setCurrentTab(0);
                updateTabSelection(currentTab);
                break;
            case R.id.tab_indicator:
                if (currentTab == 1) {
                    return;
                }
                currentTab = 1;
                tabHost.setCurrentTab(1);
                updateTabSelection(currentTab);
                break;
            case R.id.tab_self_diagnosis:
                if (currentTab == 2) {
                    return;
                }
                currentTab = 2;
                tabHost.setCurrentTab(2);
                updateTabSelection(currentTab);
                break;
            case R.id.tab_member:
                if (currentTab == 3) {
                    return;
                }
                currentTab = 3;
                tabHost.setCurrentTab(3);
                updateTabSelection(currentTab);

                break;
            default:
                break;
        }
    }

    /**
     * Created in onCreate when still null; nothing in this class clears it afterwards.
     */
    public static MessageHandler messageHandler;
}
