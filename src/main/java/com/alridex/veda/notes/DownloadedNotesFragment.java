/*
 * Shows the reading materials already saved on the device in a list, and swaps the list for a
 * placeholder when there is nothing to show. The list content comes from
 * RVDownloadedAssignmentAdapter built for the "notes" kind. The fragment asks the adapter to
 * refresh on every resume. It answers the adapter's no-data and data callbacks by toggling which
 * of the two views is visible.
 */
package com.alridex.veda.notes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alridex.shree_bajrabarahi_secondary_school.R;
import com.alridex.veda.Utilities.EqualSpacingRecyclerViewItemDecorationLinearLayout;
import com.alridex.veda.assignments.RVDownloadedAssignmentAdapter;
import com.alridex.veda.school_meridian.interfaces.OnCustomClickListener;

public class DownloadedNotesFragment extends Fragment implements OnCustomClickListener, RVDownloadedAssignmentAdapter.NoDataCallback {

    private RecyclerView rvDownloadAssignments;
    private RVDownloadedAssignmentAdapter adapter;
    private RelativeLayout no_data_placeholder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fragment_downloaded_assignment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeViews(view);
    }

    private void initializeViews(View view){
        rvDownloadAssignments = view.findViewById(R.id.rvDownloadAssignments);
        no_data_placeholder = view.findViewById(R.id.no_data_placeholder);

        EqualSpacingRecyclerViewItemDecorationLinearLayout decoration = new EqualSpacingRecyclerViewItemDecorationLinearLayout();
        rvDownloadAssignments.addItemDecoration(decoration);
        // This fragment is passed as the listener argument, and it implements both
        // OnCustomClickListener and NoDataCallback, so the adapter can report back through
        // onNoDataFound and onDataFound.
        adapter = new RVDownloadedAssignmentAdapter(getContext(), this,"notes");
        rvDownloadAssignments.setAdapter(adapter);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each return to the fragment so the list reflects the current downloads;
        // onViewCreated always precedes onResume, so adapter is already set here.
        adapter.updateData();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void OnCustomClick(View view, int position) {


    }

    @Override
    public void onNoDataFound() {

        // The image and both texts are set on every call, then the list is hidden so only the
        // placeholder shows.
        no_data_placeholder.setVisibility(View.VISIBLE);
        ImageView img = no_data_placeholder.findViewById(R.id.no_data_holder_iv);
        Glide.with(getContext()).load(R.mipmap.no_files_found_placeholder).into(img);

        TextView text_header = no_data_placeholder.findViewById(R.id.no_data_header);
        text_header.setText("No Reading Materials Downloads");

        TextView footer_text = no_data_placeholder.findViewById(R.id.no_data_footer);
        footer_text.setText("Looks like you dont have anything in your reading materials downloads.");

        rvDownloadAssignments.setVisibility(View.GONE);

    }

    @Override
    public void onDataFound() {
        // Reverses onNoDataFound; the placeholder texts are left as they were, since they are
        // hidden.
        no_data_placeholder.setVisibility(View.GONE);
        rvDownloadAssignments.setVisibility(View.VISIBLE);
    }
}
