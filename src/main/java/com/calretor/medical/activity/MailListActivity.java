/*
 * Lists the device contacts that have a phone number and lets the user tick several of them. It
 * then hands their numbers to an SMS app, with a message body taken from the starting intent.
 * onCreate wires the toolbar and list listeners, then asks for READ_CONTACTS. Only when that is
 * granted does showContacts load the contacts through loadContacts, which reads names first and
 * then fills in numbers with fillContactPhones. The contacts list is shared by the adapter, by row
 * taps that call setChecked, and by the next button that builds the recipient string.
 */
package com.calretor.medical.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calretor.medical.R;
import com.calretor.medical.adapter.ContactMemberAdapter;
import com.calretor.medical.bean.ContactMember;
import com.calretor.medical.util.PermissionHelper;
import com.calretor.medical.util.PermissionUtils;
import com.hjq.toast.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MailListActivity extends BaseActivity {
    private ListView contactListView;
    private List<ContactMember> contacts;
    private ContactMemberAdapter contactAdapter;
    /**
     * Text placed as sms_body in the outgoing intent. It is null when the starting intent carries
     * no Intent_smsbody extra.
     */
    private String smsBody;

    /**
     * Queries the contacts provider for id, name, the has-phone flag and sort key, ordered by sort
     * key with localized collation. Only rows whose flag is "1" and whose name is not null are
     * kept. Each kept contact gets its id and name, and one pass of fillContactPhones then adds
     * numbers. The list is empty when no row qualifies.
     */
    public ArrayList<ContactMember> loadContacts(Context context) {
        ArrayList<ContactMember> al = new ArrayList();
        Cursor cur = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{"_id", "display_name", "has_phone_number", "sort_key"}, null, null, "sort_key COLLATE LOCALIZED asc");
        while (cur.moveToNext()) {
            String hasPhoneNumber = cur.getString(cur.getColumnIndex("has_phone_number"));
            if (hasPhoneNumber.equals("1")) {
                String name = cur.getString(cur.getColumnIndex("display_name"));
                if (name != null) {
                    ContactMember cm = new ContactMember();
                    String contactId = cur.getString(cur.getColumnIndex("_id"));
                    cm.setContactId(contactId);
                    cm.setContactName(name);
                    al.add(cm);
                }
            }
        }
        cur.close();
        fillContactPhones(al);
        return al;
    }

    /**
     * For each phone-type data row, searches the list linearly for the contact with the same id,
     * stores the number on the first match and stops. A contact with several numbers ends up with
     * the number from the last row read, since each later row overwrites the earlier one. Rows
     * with no matching contact are ignored, and a null number is stored as an empty string.
     */
    private void fillContactPhones(List<ContactMember> contacts) {
        Cursor cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{"contact_id", "data1"}, "mimetype='vnd.android.cursor.item/phone_v2'", null, null);
        while (cursor.moveToNext()) {
            String contactId = cursor.getString(cursor.getColumnIndex("contact_id"));
            for (ContactMember cm : contacts) {
                if (cm.getContactId().equals(contactId)) {
                    String phonenumber = cursor.getString(cursor.getColumnIndex("data1"));
                    if (phonenumber == null)
                        phonenumber = "";
                    cm.setPhoneNum(phonenumber);
                    break;
                }
            }
        }
        cursor.close();
    }

    private void findById() {
        toolbar_title.setText(getResources().getString(R.string.title_mailist));
        toolbar_iv_left.setVisibility(View.VISIBLE);
        toolbar_tv_right.setText(R.string.to_next);
        toolbar_tv_right.setTextColor(0xff64749b);
        contactListView = (ListView) findViewById(R.id.mail_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maillist);
        smsBody = getIntent().getStringExtra("Intent_smsbody");
        findById();
        onClickListener();
        // the contacts are read once the contacts permission is granted
        PermissionUtils.request(this, new String[]{Manifest.permission.READ_CONTACTS}, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted(List<String> granted, boolean all) {
                showContacts();
            }

            @Override
            public void onDenied(List<String> denied, boolean never) {
                PermissionHelper.handleDenied(this, denied, never);
            }
        });
    }

    /**
     * The next button is made visible only here, when at least one contact was loaded; with an
     * empty result the list gets no adapter.
     */
    private void showContacts() {
        contacts = loadContacts(mContext);
        if (contacts.size() > 0) {
            toolbar_tv_right.setVisibility(View.VISIBLE);
            contactAdapter = new ContactMemberAdapter(mContext, contacts);
            contactListView.setAdapter(contactAdapter);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press closes the screen, not auto-repeats.
        // The toolbar back icon also routes through here.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void onClickListener() {
        toolbar_iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A freshly built KeyEvent has repeat count 0, so passing it to onKeyDown takes
                // the finish path.
                KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                MailListActivity.this.onKeyDown(KeyEvent.KEYCODE_BACK, key);
            }
        });
        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes contacts directly, which lines up with the rows because the
                // adapter was built from this same list.
                ContactMember cm = contacts.get(position);
                cm.setChecked();
                contacts.set(position, cm);
                contactAdapter.notifyDataSetChanged();
            }
        });

        toolbar_tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins the numbers of the checked contacts, each followed by a semicolon: numbers
                // 123 and 456 give "123;456;", sent as smsto:123;456;. Every checked contact adds
                // at least the semicolon, so the warning toast appears only when nothing is
                // checked.
                StringBuffer forSend = new StringBuffer();
                for (ContactMember cm : contacts) {
                    if(cm.isChecked()){
                        forSend.append(cm.getPhoneNum());
                        forSend.append(";");
                    }
                }
                String recipients = forSend.toString();
                if(recipients.trim().equals(""))
                    ToastUtils.show(R.string.mailist_warn);
                else {
                    Uri smsToUri = Uri.parse("smsto:"+recipients);
                    Intent intent = new Intent(Intent.ACTION_SENDTO,smsToUri);
                    intent.putExtra("sms_body",smsBody);
                    mContext.startActivity(intent);
                }
            }
        });
    }
}
