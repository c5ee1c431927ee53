/*
 * Four GET requests that differ only in one path segment. Each goes through request(), which
 * builds a Volley StringRequest for base URL + segment + "/" + app id and adds it to
 * AppController's shared queue. The holder's method is the success listener, so it receives the
 * reply body unchanged. It is never called on failure.
 */
package com.alridex.veda.json;

import com.alridex.veda.Constants.AppConstants;
import com.alridex.veda.Utilities.Utilities;
import com.alridex.veda.helper.AppController;
import com.alridex.veda.interfaces.CalendarDataHolder;
import com.alridex.veda.interfaces.GalleryDataHolder;
import com.alridex.veda.interfaces.StaffDataHolder;
import com.alridex.veda.interfaces.TimelineDataHolder;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * The school's data that every student shares: GET www.school-app.example/school/json/<what>/<appId>; the reply
 * is handed on raw (a JSON array), the callers cache it as it is. A failed request only shows a toast.
 */
public class BasicDataJson {
    /**
     * Ends with a slash, so request() only appends the segment, a slash and the app id.
     */
    private static final String URL = "https://www.school-app.example/school/json/";

    public void galleryJsonRequest(GalleryDataHolder holder) {
        request("gallery", holder::setGalleryDataHolder);
    }

    public void timelineJsonRequest(TimelineDataHolder holder) {
        request("timeline", holder::setTimelineDataHolder);
    }

    public void staffJsonRequest(StaffDataHolder holder) {
        request("staff", holder::setStaffDataHolder);
    }

    /** The calendar categories whose notifications the school has turned on. */
    public void calendarJsonSettingsRequest(CalendarDataHolder holder) {
        request("calendarSettings", holder::setCalendarDataHolder);
    }

    /**
     * Volley calls both listeners on the main thread, so the holders may update views directly.
     */
    private void request(String what, Response.Listener<String> listener) {
        StringRequest stringRequest = new StringRequest(URL + what + "/" + AppConstants.appId, listener,
                error -> Utilities.CustomToast.networkErrorToast());
        AppController.getInstance().addToRequestQueue(stringRequest);
    }
}
