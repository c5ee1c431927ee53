/*
 * Callback that BasicDataJson calls with the timeline reply, on success only.
 */
package com.alridex.veda.interfaces;

/** Receives the school's timeline: the raw JSON array of posts. */
public interface TimelineDataHolder {
    void setTimelineDataHolder(String jsonResponse);
}
