/*
 * Renders each contact as a row with its name and a checked or unchecked icon. The icon follows
 * the item's own isChecked flag, so selection state lives in the ContactMember objects rather than
 * in the adapter.
 */
package com.calretor.medical.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretor.medical.R;
import com.calretor.medical.adapter.common.BaseListAdapter;
import com.calretor.medical.adapter.common.ViewHolder;
import com.calretor.medical.bean.ContactMember;

import java.util.List;

public class ContactMemberAdapter extends BaseListAdapter<ContactMember> {
    private int selectedIndex = 0;

    public ContactMemberAdapter(Context ctx, List<ContactMember> data) {
        super(ctx, data);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the list offers none to reuse; otherwise the passed view is
        // refilled.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_select_contact_member, null);
        }
        TextView name = ViewHolder.findViewCached(convertView, R.id.name);
        ImageView checkedImageView = ViewHolder.findViewCached(convertView, R.id.iv_checked);
        // position indexes getItems() directly, so it must lie within the list size.
        ContactMember contactMember = getItems().get(position);
        name.setText(contactMember.getContactName());
        // Each branch sets an icon because a reused row would otherwise keep the icon of the
        // contact it showed before.
        if (contactMember.isChecked()) {
            checkedImageView.setImageResource(R.drawable.ic_checked);
        } else {
            checkedImageView.setImageResource(R.drawable.ic_uncheck);
        }
        return convertView;
    }
}
