/*
 * Builds the rows of the account popup from one model that holds two lists, labels and icon
 * resource ids, read by the same position. The label list sets the row count, and the icon list is
 * indexed with each of those positions.
 */
package com.alridex.veda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alridex.shree_bajrabarahi_secondary_school.R;
import com.alridex.veda.model.LoginPopupModel;

/** The rows of the menu's account popup: an icon and a label each. */
public class LoginPopUpAdapter extends BaseAdapter {
    private final Context context;
    private final LoginPopupModel model;

    public LoginPopUpAdapter(Context context, LoginPopupModel model) {
        this.context = context;
        this.model = model;
    }

    @Override
    public int getCount() {
        // A null label list counts as no rows, so the popup shows empty instead of failing.
        return model.getPopupStringList() == null ? 0 : model.getPopupStringList().size();
    }

    @Override
    public Object getItem(int position) {
        return model.getPopupStringList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; both its icon and its text are set again below, so
        // nothing from the earlier position stays.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_login_popup, parent, false);
        ((ImageView) view.findViewById(R.id.ivPopupIcon)).setImageResource(model.getPopupIconList().get(position));
        ((TextView) view.findViewById(R.id.tvPopupText)).setText(model.getPopupStringList().get(position));
        return view;
    }
}
