/*
 * Loads the reading materials for the app user id stored in preferences from the server, grouped
 * by date, and pages through them as the list is scrolled. A subject spinner is filled from a
 * separate subject-list request with "All" on top, and any selection in it reloads the list from
 * offset zero. Each reply is merged into readingMaterialsList: new date groups are appended, and
 * items for a date already shown join that group. The adapter is then handed the list, or a
 * placeholder is shown when the list is empty. The fields offset, counter and reloads are shared
 * by the scroll listener, the request method and its callbacks.
 */
package com.alridex.veda.notes;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.alridex.shree_bajrabarahi_secondary_school.R;
import com.alridex.veda.Constants.AppConstants;
import com.alridex.veda.Utilities.Utilities;
import com.alridex.veda.adapter.AssignmentListAdapterRV;
import com.alridex.veda.adapter.SpinnerAdapter;
import com.alridex.veda.model.AssignmentListOfDataModel;
import com.alridex.veda.retrofit.ApiClient;
import com.alridex.veda.retrofit.RetrofitApiService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotesFragment extends Fragment implements AdapterView.OnItemSelectedListener {
    private String primaryColor;

    private SharedPreferences prefs;
    private Spinner subjectSpinner;

    /**
     * Subject names from the last successful subject-list reply, without the leading "All" entry
     * that prepareCentralizedAdapter adds.
     */
    List<String> subjectList = new ArrayList<>();
    AssignmentListAdapterRV assignmentListAdapterRV;
    /**
     * Date groups currently shown; each element carries a date and its own item list. The merge
     * step may replace this reference with a reply's list.
     */
    List<AssignmentListOfDataModel> readingMaterialsList = new ArrayList<>();

    private RecyclerView rv_noteslist;

    private RelativeLayout no_data_placeholder;
    /**
     * offset counts individual items already received, not date groups. The scroll listener asks
     * for another page only while counter is 0, and both a page request and a reload set it to 1;
     * a reply with items sets it back to 0.
     */
    private int offset = 0;
    private int counter = 0;
    /** Counts reloads, so that replies to requests made before the latest one are dropped. */
    private int reloads = 0;


    public NotesFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The colour is read here, before initializeViews runs in onViewCreated, because the list
        // adapter is built with it.
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        primaryColor = prefs.getString("primaryColor","");

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_notes, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views and the spinner listener are set up first; then the subject request and the first
        // list load are started and run independently, so the list does not wait for the spinner
        // to fill.
        initializeViews(view);
        initializeListeners();

        //for Subject List
        getSubjectList();

        //for readingMaterialsList List
        // The first load resets to offset 0 and sends the lowercase subject "all", before the
        // spinner has any entries.
        getReadingMaterialsList(String.valueOf(offset), "all", true);

    }

    private void initializeViews(View view) {
        subjectSpinner = view.findViewById(R.id.subjectSpinner);
        no_data_placeholder = view.findViewById(R.id.no_data_placeholder);

        rv_noteslist = view.findViewById(R.id.rv_noteslist);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        // Built once with the initially empty list; later content arrives through setData.
        assignmentListAdapterRV = new AssignmentListAdapterRV(getActivity(), readingMaterialsList, primaryColor,"notes");
        rv_noteslist.setAdapter(assignmentListAdapterRV);
        rv_noteslist.setLayoutManager(mLayoutManager);

        rv_noteslist.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The next page is asked for when the last visible position equals the last index
                // of readingMaterialsList and no request is pending. For example, with 4 groups
                // loaded, reaching position 3 while counter is 0 sets counter to 1 and requests
                // more from the current offset.
                int pos = mLayoutManager.findLastVisibleItemPosition();
                int numItems = readingMaterialsList.size();

                if ((pos == numItems - 1) && counter == 0) {
                    counter = 1;
                    //last item reached, load the next page
                    try {
                        // The subject is the spinner's current text and isClear is false, so the
                        // shown list is kept; if the spinner has no selection yet, toString throws
                        // and the catch below prints the trace.
                        getReadingMaterialsList(String.valueOf(offset), subjectSpinner.getSelectedItem().toString(), false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (pos != numItems - 1) {
                        counter = 0;
                    }

                }
            }
        });


    }

    private void initializeListeners() {
        subjectSpinner.setOnItemSelectedListener(this);
    }

    /**
     * Fetches the subject names for the app id and user id and shows a blocking dialog until the
     * reply or failure arrives; on success it rebuilds the spinner. Without a connection only a
     * toast is shown and the spinner keeps whatever adapter it had.
     */
    private void getSubjectList() {
        if (new Utilities(getContext()).hasInternetConnection()) {
            final ProgressDialog dialogBox = ProgressDialog.show(getContext(), "", "Loading. Please wait...", true);
            dialogBox.show();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            String appUserID = prefs.getString("app_user_id", "");
            prefs.getString("publicKey", "");
            String appID = AppConstants.appId;
            ApiClient.getClient().create(RetrofitApiService.class).postSubjectListReadingMaterials
                    ("https://www.school-portal.example/school/userControlJson/subjectList", appID, appUserID).enqueue(new Callback<Object>() {
                @Override
                public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                    dialogBox.dismiss();
                    try {
                        // The body is re-serialised with Gson so org.json can read its "status",
                        // "message" and "data" fields; a missing field or a bad shape ends in the
                        // catch and a parsing toast.
                        JSONObject json = new JSONObject(new Gson().toJson(response.body()));
                        // A status of "false", in any letter case, means the server refused; its
                        // message is shown and the spinner is left unchanged.
                        if (json.getString("status").equalsIgnoreCase("false")) {
                            Utilities.CustomToast.show(json.getString("message"), Utilities.CustomToast.WARNING);
                        } else {
                            JSONArray data = json.getJSONArray("data");
                            subjectList.clear();
                            for (int j = 0; j < data.length(); j++) {
                                JSONObject descData = data.getJSONObject(j);
                                subjectList.add(descData.getString("subject"));
                            }
                            // Once the spinner reports its selected entry from this new adapter,
                            // onItemSelected reloads the list.
                            prepareCentralizedAdapter("All", subjectSpinner, subjectList);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Utilities.CustomToast.parsingErrorToast();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                    dialogBox.dismiss();
                    Utilities.CustomToast.networkErrorToast();
                }
            });
        } else {
            Utilities.CustomToast.noInternetConnectionToast();
        }
    }

    /**
     * Builds a new ArrayAdapter from SpinnerAdapter's factory with head at position 0 and the
     * subjects after it in list order; for example, head "All" with subjects [Maths, Science]
     * gives [All, Maths, Science].
     */
    private void prepareCentralizedAdapter(String head, Spinner spinner, List<String> stringList) {
        SpinnerAdapter adapter = new SpinnerAdapter(getContext());
        ArrayAdapter<String> spinnerAdapter = adapter.spinnerAdapter();
        spinnerAdapter.add(head);
        for (int i = 0; i < stringList.size(); i++) {
            spinnerAdapter.add(stringList.get(i));
        }
        spinner.setAdapter(spinnerAdapter);
    }

    /**
     * Requests one page of reading materials. With isClear true it is a reload: the local offset
     * and list are reset, the request goes out with offset "0" whatever was passed, and the dialog
     * stays up until the reply. Otherwise it asks from the given offset, keeps the list, and
     * closes the dialog at once, so paging does not block the screen.
     */
    private void getReadingMaterialsList(final String offset, final String subject, final boolean isClear) {
        if (new Utilities(getContext()).hasInternetConnection()) {
            try {

                final ProgressDialog dialogBox = ProgressDialog.show(getContext(), "", "Loading. Please wait...", true);
                dialogBox.show();
                Log.e("subject",subject);
                String offsetCount = offset;
                if (isClear) {
                    this.offset = 0;
                    counter = 1;
                    offsetCount = "0";
                    readingMaterialsList.clear();
                    // Bumping reloads marks every earlier request stale; page requests capture the
                    // value without changing it.
                    reloads++;
                } else {dialogBox.dismiss();}
                // Captured per request; for example, a reply to a page asked at reload 2 is
                // ignored once a subject change has made reloads 3.
                final int reload = reloads;
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                String app_user_id = prefs.getString("app_user_id", "");
                prefs.getString("publicKey", "");
                String appId = AppConstants.appId;
                ApiClient.getClient().create(RetrofitApiService.class).postListReadingMaterials("https://www.school-portal.example/school/userControlJson/readingMaterials",
                        appId, app_user_id, offsetCount, subject).enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                        dialogBox.dismiss();
                        // A reply to a request made before the latest reload is for a list no longer shown.
                        if (reload != reloads) return;
                        try {
                            JSONObject jsonObject = new JSONObject(new Gson().toJson(response.body()));
                            if (jsonObject.getString("status").equalsIgnoreCase("false")) {
                                Utilities.CustomToast.show(jsonObject.getString("message"),
                                        Utilities.CustomToast.WARNING);
                            } else {
                                List<AssignmentListOfDataModel> dataList = new ArrayList<>();
                                GsonBuilder gsonBuilder = new GsonBuilder();
                                Gson gson = gsonBuilder.create();
                                dataList = gson.fromJson(jsonObject.getString("data"), new TypeToken<List<AssignmentListOfDataModel>>() {
                                }.getType());
                                // offset advances by the number of items summed over every group
                                // in the reply, not by the group count: groups holding 3 and 2
                                // items move it by 5. An empty reply adds 0 and leaves counter at
                                // 1, so scrolling sends no further page until a reload returns
                                // items.
                                int count = 0;
                                for (int i = 0; i < dataList.size(); i++) {
                                    count += dataList.get(i).getAssignmentAssignmentList().size();
                                }
                                NotesFragment.this.offset += count;
                                if (dataList.size() > 0) {
                                    counter = 0;
                                    // Merge example: shown groups are dated A and B, and the
                                    // reply's groups are dated B and C. B equals the last shown
                                    // date, so its items are added to the existing B group. C
                                    // differs, so it is appended as a new group, giving A, B, C.
                                    if (readingMaterialsList.size() > 0) {
                                        for (AssignmentListOfDataModel dataItem : dataList) {
                                            // compared against the last loaded group only
                                            boolean isDateNew = false;
                                            for (AssignmentListOfDataModel originalListItem : readingMaterialsList) {
                                                isDateNew = !originalListItem.getDate().equalsIgnoreCase(dataItem.getDate());
                                            }
                                            if (isDateNew) {
                                                readingMaterialsList.add(dataItem);
                                            } else {
                                                // Items are appended to every shown group whose date
                                                // matches, ignoring case.
                                                for (AssignmentListOfDataModel originalListitem : readingMaterialsList) {
                                                    if (originalListitem.getDate().equalsIgnoreCase(dataItem.getDate())) {
                                                        originalListitem.getAssignmentAssignmentList().addAll(dataItem.getAssignmentAssignmentList());
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        // With nothing shown yet, the reply list is taken over as
                                        // is and becomes the list later pages merge into.
                                        readingMaterialsList = dataList;
                                    }
                                }

                                // Also reached after a reply with no groups: a reload that returns
                                // nothing shows the placeholder, while a page reply with none
                                // keeps the current, non-empty list.
                                if(readingMaterialsList.isEmpty()){

                                    rv_noteslist.setVisibility(View.GONE);
                                    no_data_placeholder.setVisibility(View.VISIBLE);
                                    ImageView img = no_data_placeholder.findViewById(R.id.no_data_holder_iv);
                                    Glide.with(getContext()).load(R.mipmap.no_notes_placeholder).into(img);

                                    TextView text_header = no_data_placeholder.findViewById(R.id.no_data_header);
                                    text_header.setText("No Reading Materials");

                                    TextView footer_text = no_data_placeholder.findViewById(R.id.no_data_footer);
                                    footer_text.setText("Looks like you don't have anything in your reading materials.");

                                } else {
                                    rv_noteslist.setVisibility(View.VISIBLE);
                                    no_data_placeholder.setVisibility(View.GONE);
                                    // Handing over the current reference after each non-empty
                                    // reply covers the case where it was replaced by a reply's
                                    // list above.
                                    assignmentListAdapterRV.setData(readingMaterialsList);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Utilities.CustomToast.parsingErrorToast();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                        // A network failure closes the dialog and shows a toast; the list and
                        // offset are not touched.
                        dialogBox.dismiss();
                        Utilities.CustomToast.networkErrorToast();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Utilities.CustomToast.noInternetConnectionToast();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Any selection, including the "All" entry at position 0, reloads from offset 0 with that
        // entry's text; the passed offset is ignored because isClear resets it.
        if (adapterView.getId() == R.id.subjectSpinner) {
            getReadingMaterialsList(String.valueOf(offset), subjectSpinner.getSelectedItem().toString(), true);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
