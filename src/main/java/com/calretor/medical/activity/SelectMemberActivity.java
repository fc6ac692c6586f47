/*
 * Lists the members stored as JSON under json_memberinfo in the user preferences, marks the one
 * whose id came in Intent_memerid, and returns the tapped member's id and name. findById must run
 * before loadMembers, because it creates the adapter that loadMembers fills. Tapping the member
 * already passed in closes the screen without setting a result, so the caller receives the default
 * cancelled result.
 */
package com.calretor.medical.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.calretor.medical.R;
import com.calretor.medical.adapter.MemberSelectAdapter;
import com.calretor.medical.bean.MemberInfo;

import java.util.List;

/**
 * 选择体检人
 */

public class SelectMemberActivity extends BaseActivity {

    private ListView lvMember;

    private List<MemberInfo> memberInfos;

    private MemberSelectAdapter memberSelectAdapter;

    private int memberId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectmember);

        memberId = getIntent().getIntExtra("Intent_memerid",0);
        findById();
        onClickListener();
        loadMembers();

    }


    /**
     * 加载体检人
     */
    private void loadMembers() {
        String memberInfoJson = mPreferences_userinfo.getString("json_memberinfo", "");
        // If the stored string yields null, the adapter gets null, the loop condition stops at
        // once and no row is marked.
        memberInfos = JSON.parseArray(memberInfoJson, MemberInfo.class);
        memberSelectAdapter.setItems(memberInfos);


        // Stops at the first member whose id matches; if none matches, nothing is marked.
        for (int i = 0; memberInfos != null && i < memberInfos.size(); i++) {
            if (memberId == memberInfos.get(i).getMemberID()) {
                memberSelectAdapter.setSelectedPosition(i);
                break;
            }
        }
    }

    private void findById(){
        toolbar_title.setText(R.string.member_title);
        toolbar_iv_left.setVisibility(View.VISIBLE);
        lvMember = (ListView) findViewById(R.id.lvMember);
        // memberInfos is still null here; loadMembers sets the real list afterwards.
        memberSelectAdapter = new MemberSelectAdapter(mContext, memberInfos);
        lvMember.setAdapter(memberSelectAdapter);

    }

    private void onClickListener(){
        toolbar_iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                onKeyDown(KeyEvent.KEYCODE_BACK, event);

            }
        });

        lvMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MemberInfo memberInfo = memberSelectAdapter.getItems().get(position);
                memberSelectAdapter.setSelectedPosition(position);
                // Only a member different from the one passed in is returned; the row is marked
                // either way just before the screen closes.
                if(memberId != memberInfo.getMemberID()){
                    Intent intent = new Intent();
                    intent.putExtra("Intent_memerid",memberInfo.getMemberID());
                    intent.putExtra("Intent_memername",memberInfo.getMemberName());
                    setResult(RESULT_OK,intent);
                }
                finish();
            }
        });
    }
}
