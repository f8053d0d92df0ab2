// Stand-in for GSYVideoPlayer's GSYVideoManager: not the library; written from this app's calls.
// Keeps which player is playing (one at a time) and whether one is in full-screen mode; pause, resume and
// release act on that player. No video is decoded.
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public final class GSYVideoManager {
    private static final GSYVideoManager INSTANCE = new GSYVideoManager();

    private StandardGSYVideoPlayer current;
    private StandardGSYVideoPlayer fullScreen;
    private boolean rawPlay;

    private GSYVideoManager() {
    }

    public static GSYVideoManager instance() {
        return INSTANCE;
    }

    /** Allows playing raw resources; kept as a flag. */
    public void enableRawPlay(Context context) {
        rawPlay = true;
    }

    public boolean isRawPlayEnabled() {
        return rawPlay;
    }

    public static void onPause() {
        if (INSTANCE.current != null) {
            INSTANCE.current.onVideoPause();
        }
    }

    public static void onResume() {
        if (INSTANCE.current != null) {
            INSTANCE.current.onVideoResume();
        }
    }

    public static void releaseAllVideos() {
        StandardGSYVideoPlayer player = INSTANCE.current;
        INSTANCE.current = null;
        INSTANCE.fullScreen = null;
        if (player != null) {
            player.release();
        }
    }

    public static boolean isFullState(Activity activity) {
        return INSTANCE.fullScreen != null;
    }

    /** Leaves full-screen mode; true when a player was in it. */
    public static boolean backFromWindowFull(Context context) {
        StandardGSYVideoPlayer player = INSTANCE.fullScreen;
        INSTANCE.fullScreen = null;
        if (player != null) {
            player.leaveFullscreen();
        }
        return player != null;
    }

    /** Called by a player that starts: the one playing before is released. */
    public void setCurrentPlayer(StandardGSYVideoPlayer player) {
        StandardGSYVideoPlayer previous = current;
        current = player;
        if (previous != null && previous != player) {
            previous.release();
        }
    }

    /** Called by a player that stops: it is no longer the one playing. */
    public void forgetPlayer(StandardGSYVideoPlayer player) {
        if (current == player) {
            current = null;
        }
        if (fullScreen == player) {
            fullScreen = null;
        }
    }

    public StandardGSYVideoPlayer getCurrentPlayer() {
        return current;
    }

    public void setFullScreenPlayer(StandardGSYVideoPlayer player) {
        fullScreen = player;
    }
}
