/*
 * Shows the menu rows built from MenuModel items and opens a screen when a row is tapped. addMenu
 * appends items and redraws the whole list. Binding fills the icon, title and detail from resource
 * ids and sets a click listener. That listener maps the row's access code to an activity class
 * through screenOf and starts it with the adapter's context. A code with no mapping gives a row
 * that does nothing when tapped.
 */
package com.alridex.veda.menu.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alridex.shree_bajrabarahi_secondary_school.R;
import com.alridex.veda.about_us.AboutUsActivity;
import com.alridex.veda.activities.AbsentNote;
import com.alridex.veda.activities.Album;
import com.alridex.veda.activities.Appreciation;
import com.alridex.veda.activities.BusGpsLocations;
import com.alridex.veda.activities.Complain;
import com.alridex.veda.activities.Events;
import com.alridex.veda.activities.Homework;
import com.alridex.veda.activities.Videos;
import com.alridex.veda.assignments.AssignmentActivity;
import com.alridex.veda.menu.model.MenuModel;
import com.alridex.veda.notes.NotesActivity;
import com.alridex.veda.online_classs.OnlineClassActivity;
import com.alridex.veda.records.RecordsActivity;

import java.util.ArrayList;
import java.util.List;

/** The menu's rows; a row opens the screen of its access code where the app has one. */
public class MenuRecycleViewAdapter extends RecyclerView.Adapter<MenuRecycleViewAdapter.ViewHolder> {
    /**
     * This context inflates the rows and also starts the screens without FLAG_ACTIVITY_NEW_TASK,
     * so it should be an Activity context.
     */
    private final Context context;
    private final List<MenuModel> menuList = new ArrayList<>();

    public MenuRecycleViewAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends rather than replaces: calling it twice with the same list shows every row twice.
     */
    public void addMenu(List<MenuModel> list) {
        menuList.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MenuModel menu = menuList.get(position);
        holder.icon.setImageResource(menu.getIconRes());
        holder.title.setText(menu.getTitleRes());
        holder.detail.setText(menu.getDetailRes());
        // The listener is set again on every bind, so a recycled view always opens the screen of
        // the row it now shows, not the row it showed before.
        holder.itemView.setOnClickListener(v -> {
            Class<?> screen = screenOf(menu.getAccess_code());
            if (screen != null) context.startActivity(new Intent(context, screen));
        });
    }

    @Override
    public int getItemCount() {
        return menuList.size();
    }

    /**
     * Maps an access code to its screen and returns null for an unknown code. A null code throws
     * NullPointerException, because the switch is on a String.
     */
    private static Class<?> screenOf(String accessCode) {
        switch (accessCode) {
            case "leave_note": return AbsentNote.class;
            case "gallery": return Album.class;
            case "video": return Videos.class;
            case "appreciation": return Appreciation.class;
            case "live_bus_tracking": return BusGpsLocations.class;
            case "notes": return NotesActivity.class;
            case "homework": return Homework.class;
            case "event": return Events.class;
            case "suggestion": return Complain.class;
            case "records": return RecordsActivity.class;
            case "online_class": return OnlineClassActivity.class;
            case "assignments_project_work": return AssignmentActivity.class;
            case "about": return AboutUsActivity.class;
            default: return null;
        }
    }

    /**
     * Looks up the three child views once per inflated row, so binding a recycled row needs no
     * further view lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView detail;

        ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.ivMenuIcon);
            title = view.findViewById(R.id.tvMenuTitle);
            detail = view.findViewById(R.id.tvMenuDetail);
        }
    }
}
