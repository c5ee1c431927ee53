/*
 * Callback that receives the whole list of video codes in one call.
 */
package com.alridex.veda.interfaces;

import java.util.List;

/** Receives the YouTube ids of the school's videos, in the server's order. */
public interface VideoDataHolder {
    void setVideoDataHolder(List<String> videoCodeList);
}
