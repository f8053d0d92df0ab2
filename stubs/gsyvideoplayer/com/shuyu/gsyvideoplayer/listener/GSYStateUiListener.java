// Stand-in for GSYVideoPlayer's GSYStateUiListener: not the library; written from this app's calls.
// Told each new play state (the CURRENT_STATE_* values of StandardGSYVideoPlayer).
package com.shuyu.gsyvideoplayer.listener;

public interface GSYStateUiListener {
    void onStateChanged(int state);
}
