/*
 * Lets the user pick a tag for a member, either by typing a new one or by tapping one from a grid
 * fetched from the server, and returns it to the caller as a TagInfo under "Intent_tag" with
 * RESULT_OK. onCreate reads the member id from the starting Intent. Then findById binds the views
 * and the adapter, onClickListener wires the input and the clicks, and loadTags fills the grid.
 * That order matters because the listeners and the network callback both use views and the adapter
 * created in findById. The toolbar's right icon works as the confirm button.
 */
package com.calretor.medical.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.lzy.okgo.request.base.Request;

import com.alibaba.fastjson.JSON;
import com.calretor.medical.R;
import com.calretor.medical.adapter.TagAdapter;
import com.calretor.medical.bean.TagInfo;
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

public class SelectTagActivity extends BaseActivity{
    private EditText tagInput;
    private GridView tagGrid;
    private LinearLayout tagContainer;
    /**
     * Member whose tags are requested. It is read from "Intent_memerid" in onCreate and is 0 if
     * the extra is absent.
     */
    private int memberId;

    private TagAdapter tagAdapter;
    /**
     * Backing list handed to the adapter in findById. loadTags replaces it with the parsed server
     * list and passes that new list to the adapter through setItems.
     */
    private List<TagInfo>tags=new ArrayList<>();

    private void findById() {
        toolbar_title.setText(R.string.title_activity_select_tag);
        toolbar_iv_left.setVisibility(View.VISIBLE);
        toolbar_iv_right.setImageResource(R.drawable.icon_tag_sure);
        // Confirm starts disabled. The TextWatcher in onClickListener enables it once the input
        // holds any text.
        toolbar_iv_right.setEnabled(false);
        toolbar_iv_right.setVisibility(View.VISIBLE);

        tagGrid=findViewById(R.id.tag_grid);
        tagInput=findViewById(R.id.tag_input);
        tagContainer=findViewById(R.id.tag_container);

        tagAdapter=new TagAdapter(mContext,tags);
        tagGrid.setAdapter(tagAdapter);
    }


    /**
     * Requests the member's tags, signed with the user id, a server-time timestamp and a token
     * derived from both. In the callback, code starts at -999, so a body that fails to parse as
     * JSON leaves it there and shows the generic service error. A body without "code" is read as 1
     * and treated as success. Any non-empty "des" is toasted whether or not the call succeeded.
     */
    private void loadTags(){
        final Long timemillis= AppUtils.getServerTimeMillis();
        Map<String,String>stringMap=new HashMap<>();
        stringMap.put("userid",mUserId+"");
        stringMap.put("timestamp",timemillis+"");
        stringMap.put("token",TokenUtil.getToken(mUserId,timemillis));
        stringMap.put("memberid",memberId+"");
        HttpClient.requestWithBaseUrl(mContext, "AXMGetTag.ashx", stringMap, new HttpCallback() {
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
                        tags= JSON.parseArray(response.optString("result"),TagInfo.class);
                        // An empty list hides the tag container instead of showing an empty grid.
                        if(tags.size()>0){
                            tagContainer.setVisibility(View.VISIBLE);
                            tagAdapter.setItems(tags);
                        }else{
                            tagContainer.setVisibility(View.GONE);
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

    private void onClickListener() {
        tagInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
               // The check uses the untrimmed text. Input of only spaces enables the button, but
               // the click handler's trim then gives an empty string and nothing is returned.
               if(!TextUtils.isEmpty(s.toString())){
                   toolbar_iv_right.setEnabled(true);
               }else{
                   toolbar_iv_right.setEnabled(false);
               }
            }
        });

        toolbar_iv_left.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                //虚拟出back键按下
                KeyEvent backEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                // Sends the toolbar back icon through onKeyDown, so it acts like the hardware back
                // key and finishes without setting a result, which the caller sees as
                // RESULT_CANCELED.
                onKeyDown(KeyEvent.KEYCODE_BACK, backEvent);
            }
        });

        toolbar_iv_right.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                String tag=tagInput.getText().toString().trim();
                if(!TextUtils.isEmpty(tag)){
                    Intent data=new Intent();
                    // A new TagInfo built from the trimmed text. The caller reads it back from the
                    // "Intent_tag" extra.
                    data.putExtra("Intent_tag",new TagInfo(tag));
                    setResult(RESULT_OK,data);
                    finish();
                }
            }
        });

        tagGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data=new Intent();
                // The grid has no header, so position indexes the adapter's items directly. Only
                // the tapped item's tag text is copied into a new TagInfo.
                data.putExtra("Intent_tag",new TagInfo(tagAdapter.getItems().get(position).getTag()));
                setResult(RESULT_OK,data);
                finish();
            }
        });
    }



    /* 以下是生命周期函数-----------------------------------------------------------------------------------*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_tag);

        Intent intent=getIntent();
        memberId=intent.getIntExtra("Intent_memerid",0);

        findById();
        onClickListener();

        loadTags();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of a back press finishes the screen. Repeats from a held key
        // don't finish it here, but every event is still passed to super.
        if((keyCode==KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount()==0)){
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
