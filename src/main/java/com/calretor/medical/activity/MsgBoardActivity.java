/*
 * Displays a paged message board fetched from the server, lets the user post new messages through
 * an edit dialog and, when the server allows it, delete a message by long-pressing it. Every
 * request signs the user id with a token derived from the server-aligned timestamp. Each reply is
 * read as JSON with code, des and result fields, where a positive code means success. The
 * pull-to-refresh and load-more callbacks drive loadMessages through the shared pageNum, whose
 * value decides whether results replace or extend the adapter's list. deleteMode and position
 * carry state from the long-press to the confirm dialog and on to deleteMessage.
 */
package com.calretor.medical.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.calretor.medical.R;
import com.calretor.medical.adapter.MsgBoardAdapter;
import com.calretor.medical.bean.MsgBoardInfo;
import com.calretor.medical.openudid.DeviceIdHelper;
import com.calretor.medical.util.AppUtils;
import com.calretor.medical.util.HttpCallback;
import com.calretor.medical.util.HttpClient;
import com.calretor.medical.util.TokenUtil;
import com.calretor.medical.view.dialog.EditFragment;
import com.calretor.medical.view.xlist.XListViewByAutoLoad;
import com.hjq.toast.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.lzy.okgo.request.base.Request;

public class MsgBoardActivity extends BaseActivity implements XListViewByAutoLoad.XListViewListener{

    private XListViewByAutoLoad listView;
    private MsgBoardAdapter adapter;
    /**
     * Latest page parsed by loadMessages; still null when findById hands it to the adapter.
     */
    private List<MsgBoardInfo> msgList;
    /**
     * Zero-based page requested next; 0 means a full reload, and higher values append.
     */
    private int pageNum = 0;
    /**
     * Adapter index of the message chosen for deletion, set on long-press and read both when
     * building the delete request and when its reply arrives.
     */
    private int position;
    /**
     * Set from the list reply's ext field; only the value 1 enables long-press deletion.
     */
    private int deleteMode = 0;
    /**
     * Message total from the list reply's ext1 field, returned to the caller as Intent_msgcount.
     */
    private int msgCount;

    private void findById(){

        toolbar_title.setText(R.string.msgboard);
        toolbar_iv_right.setImageResource(R.drawable.msgboard_reply);
        toolbar_iv_right.setVisibility(View.VISIBLE);
        toolbar_iv_left.setVisibility(View.VISIBLE);

        listView = (XListViewByAutoLoad)findViewById(R.id.listView);
        // This activity receives the refresh and load-more callbacks.
        listView.setXListViewListener(this);
        // Load-more stays off until a page has loaded successfully.
        listView.setPullLoadEnable(false);

        adapter = new MsgBoardAdapter(mContext,msgList);

        listView.setAdapter(adapter);
    }

    private void onClickListener(){

        toolbar_iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes the toolbar back arrow through the same key handling as the hardware back
                // key.
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK);
                onKeyDown(KeyEvent.KEYCODE_BACK,keyEvent);
            }
        });

        toolbar_iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditFragment editFragment = new EditFragment();
                // Opens an empty editor; the confirmed text is posted by sendMessage.
                editFragment.setData(mContext,"", new EditFragment.OnEditListener() {
                    @Override
                    public void onConfirm(String content) {
                        sendMessage(content);
                    }
                });
                editFragment.show(getSupportFragmentManager(),"reply");
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the list header, so item indexes are shifted by one
                if(deleteMode == 1 && position > 0) {
                    MsgBoardActivity.this.position = position - 1;
                    showDeleteConfirm();
                }
                // Returning true consumes the long-press in every case, so no normal item click
                // follows it.
                return true;
            }
        });
    }

    private void sendMessage(String content){

        // The token is derived from the same user id and timestamp that are sent alongside it.
        Long timestamp = AppUtils.getServerTimeMillis();

        Map<String,String> params = new HashMap<>();
        params.put("userid",""+ mUserId);
        params.put("timestamp",""+timestamp);
        params.put("token", TokenUtil.getToken(mUserId,timestamp));

        params.put("content",content);

        // A fixed client id, the device model, the maker and the device id from DeviceIdHelper are
        // sent with each post.
        params.put("clientid","2");
        params.put("clientModel", Build.MODEL);
        params.put("clientBrand", Build.MANUFACTURER);
        params.put("imei", DeviceIdHelper.getDeviceId());

        HttpClient.requestWithBaseUrl(mContext,"XMAddMessage.ashx",params,new HttpCallback() {
            @Override
            public void onStart(Request request) {
                super.onStart(request);
            }

            @Override
            public void onResult(String result) {
                String des = "";
                int code = -999;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A reply with no code counts as success (default 1); -999 survives only if
                    // parsing fails before this line.
                    code = jsonObject.optInt("code",1);
                    des = jsonObject.optString("des");
                    if(code > 0) {
                        MsgBoardInfo msgInfo = JSON.parseObject(jsonObject.optString("result"), MsgBoardInfo.class);
                        // The created message comes back in result and is inserted at index 0, so
                        // the newest appears first.
                        adapter.addItem(0,msgInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Errors show the server's des text if there is any; a parse failure leaves code
                // at -999 and des empty, so only the generic network error appears.
                if(code <= 0) {
                    if (!TextUtils.isEmpty(des)) {
                        ToastUtils.show(des);
                    }
                    if (code == -999) {
                        ToastUtils.show(R.string.net_unknow_error);
                    }
                }
            }
        });
    }

    private void deleteMessage(){

        Long timestamp = AppUtils.getServerTimeMillis();

        Map<String,String> params = new HashMap<>();
        params.put("userid",""+ mUserId);
        params.put("timestamp",""+timestamp);
        params.put("token", TokenUtil.getToken(mUserId,timestamp));

        // The message is identified by the RecID of the item at the long-pressed index.
        params.put("recid",""+adapter.getItems().get(position).getRecID());

        HttpClient.requestWithBaseUrl(mContext,"XMDelMessageAdmin.ashx",params,new HttpCallback() {

            @Override
            public void onResult(String result) {
                String des = "";
                int code = -999;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    code = jsonObject.optInt("code",1);
                    des = jsonObject.optString("des");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // On success the same stored index is removed locally, keeping the list in step
                // without a reload.
                if(code > 0) {
                    adapter.removeItem(position);
                }
                // Unlike in sendMessage, des is shown on success as well as on failure.
                if(!TextUtils.isEmpty(des)){
                    ToastUtils.show(des);
                }
                if(code == -999){
                    ToastUtils.show(R.string.net_unknow_error);
                }
            }
        });
    }

    private void loadMessages(){
        Long timestamp = AppUtils.getServerTimeMillis();

        Map<String,String> params = new HashMap<>();
        params.put("userid",""+ mUserId);
        params.put("timestamp",""+timestamp);
        params.put("token", TokenUtil.getToken(mUserId,timestamp));

        params.put("pagenum",""+pageNum);

        HttpClient.requestWithBaseUrl(mContext,"XMGetMessageList.ashx",params,new HttpCallback() {
            @Override
            public void onStart(Request request) {
                super.onStart(request);
            }

            @Override
            public void onResult(String result) {
                String des = "";
                int code = -999;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    code = jsonObject.optInt("code",1);
                    des = jsonObject.optString("des");
                    // Delete permission is taken from the first reply that carries a nonzero ext
                    // and is then kept, even if later pages report otherwise.
                    if(deleteMode == 0){
                        deleteMode = jsonObject.optInt("ext");
                    }
                    // The count is sent back as the activity result on every successful page, so
                    // the caller gets the latest value.
                    msgCount = jsonObject.optInt("ext1");
                    if(code > 0){
                        msgList = JSON.parseArray(jsonObject.optString("result"),MsgBoardInfo.class);
                        Intent intent = new Intent();
                        intent.putExtra("Intent_msgcount",msgCount);
                        setResult(RESULT_OK,intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Page 0 replaces the list and ends the refresh animation; later pages append and
                // end the load-more animation.
                if(code > 0) {
                    if(pageNum == 0){
                        adapter.setItems(msgList);
                        listView.stopRefresh();
                    } else {
                        adapter.addAll(msgList);
                        listView.stopLoadMore();
                    }
                    listView.setPullLoadEnable(true);
                } else {
                    if (!TextUtils.isEmpty(des)) {
                        ToastUtils.show(des);
                    }
                    if (code == -999) {
                        ToastUtils.show(R.string.net_unknow_error);
                    }
                    listView.setPullLoadEnable(false);
                    // A failed load-more steps pageNum back, so the next load-more asks for the
                    // same page again; for example, failing on page 3 leaves pageNum at 2. On page
                    // 0 a code of exactly 0 clears the list, while other failures keep what is
                    // shown.
                    if(pageNum > 0) pageNum--;
                    else if(code == 0 ){
                        adapter.setItems(null);
                    }
                    // Both indicators are stopped because a failure can come from either gesture.
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
            }
        });
    }

    private void showDeleteConfirm(){
        AlertDialog.Builder builder = AppUtils.createAlertDialogBuilder(mContext);
        builder.setMessage(R.string.msgboard_delete).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Sends the delete for the index stored by the long-press handler.
                deleteMessage();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onRefresh() {
        // Load-more is disabled during a refresh and turned back on only once the page arrives.
        listView.setPullLoadEnable(false);
        pageNum = 0;
        loadMessages();
    }

    @Override
    public void onLoadMore() {
        // Advanced before the request; loadMessages undoes this if the page fails.
        pageNum++;
        loadMessages();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msgboard);

        // Views are set up before listeners attach to them, and the first page loads last with
        // pageNum still 0.
        findById();
        onClickListener();
        loadMessages();
    }
}
