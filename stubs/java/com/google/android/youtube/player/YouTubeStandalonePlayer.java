/*
 * Stand-in, not part of the app: YouTubeStandalonePlayer of the YouTube Android Player API, which hands a video to
 * the YouTube app's own player (a host program, not on this machine). This one only builds the Intent for that
 * player: an explicit action addressed to the YouTube app, carrying the video id and the developer key as extras.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;

public final class YouTubeStandalonePlayer {
    private YouTubeStandalonePlayer() {
    }

    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId) {
        return new Intent("com.google.android.youtube.player.action.PLAY_VIDEO")
                .setPackage("com.google.android.youtube")
                .putExtra("video_id", videoId)
                .putExtra("developer_key", developerKey);
    }
}
