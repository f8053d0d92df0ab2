// Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer: not the library; written from this app's calls.
// A FrameLayout that inflates getLayoutId() and keeps the URL, title, looping flag, options and play
// state; it draws no video. startPlayLogic() goes through startPrepare() to PLAYING, onVideoPause() and
// onVideoResume() toggle PLAYING and PAUSE, and the position counts the time spent playing. The duration
// is read (off the main thread) from the MP4 movie header (mvhd) at the start of the URL's file. The views the
// callers reach (fullscreen, back, title, thumb) are looked up in the layout by those id names, and are
// null when the layout has no such id.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYStateUiListener;

public class StandardGSYVideoPlayer extends FrameLayout {
    public static final int CURRENT_STATE_NONE = -1;
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    protected int mCurrentState = CURRENT_STATE_NONE;
    protected boolean mChangePosition;
    protected boolean mChangeVolume;
    protected boolean mBrightness;
    protected boolean mIfCurrentIsFullscreen;

    private String url = "";
    private String title = "";
    private boolean looping;
    private boolean showFullAnimation = true;
    private boolean autoFullWithSize;
    private boolean releaseWhenLossAudio = true;
    private boolean touchWiget = true;
    private View thumbImageView;
    private GSYStateUiListener stateUiListener;
    private long playedMs;
    private long playingSince;
    private volatile int durationMs;

    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag != null && fullFlag;
        init();
    }

    public StandardGSYVideoPlayer(Context context) {
        super(context);
        init();
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        if (getLayoutId() != 0) {
            View.inflate(getContext(), getLayoutId(), this);
        }
    }

    /** The layout of the player's controls; 0 for none. */
    public int getLayoutId() {
        return 0;
    }

    private View findByName(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    public View getFullscreenButton() {
        return findByName("fullscreen");
    }

    public View getBackButton() {
        return findByName("back");
    }

    public TextView getTitleTextView() {
        View view = findByName("title");
        return view instanceof TextView ? (TextView) view : null;
    }

    public View getThumbImageView() {
        return thumbImageView;
    }

    /** Shown (in the layout's "thumb" container when it has one) while the player is not playing. */
    public void setThumbImageView(View view) {
        if (thumbImageView != null && thumbImageView.getParent() instanceof ViewGroup) {
            ((ViewGroup) thumbImageView.getParent()).removeView(thumbImageView);
        }
        thumbImageView = view;
        if (view == null) {
            return;
        }
        View container = findByName("thumb");
        ViewGroup parent = container instanceof ViewGroup ? (ViewGroup) container : this;
        parent.addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (view instanceof ImageView) {
            ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        updateThumb();
    }

    /** Sets what to play; the player goes back to CURRENT_STATE_NORMAL. */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE) {
            stopClock();
        }
        this.url = url == null ? "" : url;
        this.title = title == null ? "" : title;
        playedMs = 0;
        TextView titleView = getTitleTextView();
        if (titleView != null) {
            titleView.setText(this.title);
        }
        setState(CURRENT_STATE_NORMAL);
        return true;
    }

    public String getUrl() {
        return url;
    }

    /** Starts playing the URL given to setUp: CURRENT_STATE_ERROR when there is none. */
    public void startPlayLogic() {
        if (url.isEmpty()) {
            setState(CURRENT_STATE_ERROR);
            return;
        }
        GSYVideoManager.instance().setCurrentPlayer(this);
        playedMs = 0;
        readDuration(url);
        setState(CURRENT_STATE_PREPAREING);
        startPrepare();
        playingSince = SystemClock.elapsedRealtime();
        setState(CURRENT_STATE_PLAYING);
    }

    /** Called while the player gets ready to play. */
    protected void startPrepare() {
    }

    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            stopClock();
            setState(CURRENT_STATE_PAUSE);
        }
    }

    public void onVideoResume() {
        if (mCurrentState == CURRENT_STATE_PAUSE) {
            playingSince = SystemClock.elapsedRealtime();
            setState(CURRENT_STATE_PLAYING);
        }
    }

    /** Stops playing and goes back to CURRENT_STATE_NORMAL. */
    public void release() {
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            stopClock();
        }
        GSYVideoManager.instance().forgetPlayer(this);
        if (mCurrentState != CURRENT_STATE_NONE) {
            setState(CURRENT_STATE_NORMAL);
        }
    }

    private void stopClock() {
        playedMs += SystemClock.elapsedRealtime() - playingSince;
    }

    public int getCurrentPositionWhenPlaying() {
        long ms = playedMs;
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            ms += SystemClock.elapsedRealtime() - playingSince;
        }
        return (int) ms;
    }

    /** The length of the video from its movie header; 0 while unknown or when the file has none. */
    public int getDuration() {
        return durationMs;
    }

    private void readDuration(String from) {
        durationMs = 0;
        Thread reader = new Thread(() -> {
            try (java.io.InputStream in = from.contains("://") ? new java.net.URL(from).openStream() : new java.io.FileInputStream(from)) {
                byte[] head = new byte[65536];
                int n = 0;
                for (int r; n < head.length && (r = in.read(head, n, head.length - n)) > 0; ) n += r;
                java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(head, 0, n);
                for (int i = 4; i + 32 <= n; i++) {
                    if (head[i] != 'm' || head[i + 1] != 'v' || head[i + 2] != 'h' || head[i + 3] != 'd') continue;
                    boolean v1 = head[i + 4] == 1;
                    long scale = b.getInt(i + (v1 ? 24 : 16)) & 0xffffffffL;
                    long units = v1 ? b.getLong(i + 28) : b.getInt(i + 20) & 0xffffffffL;
                    if (from.equals(url) && scale > 0) durationMs = (int) (units * 1000 / scale);
                    return;
                }
            } catch (java.io.IOException | RuntimeException ignored) {
                // No header, no duration.
            }
        }, "gsy-duration");
        reader.setDaemon(true);
        reader.start();
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    private void setState(int state) {
        mCurrentState = state;
        updateThumb();
        if (stateUiListener != null) {
            stateUiListener.onStateChanged(state);
        }
    }

    private void updateThumb() {
        if (thumbImageView != null) {
            boolean playing = mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE;
            thumbImageView.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
    }

    public void setGSYStateUiListener(GSYStateUiListener listener) {
        stateUiListener = listener;
    }

    /** Marks this player as shown full screen until GSYVideoManager.backFromWindowFull. */
    public StandardGSYVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        mIfCurrentIsFullscreen = true;
        GSYVideoManager.instance().setFullScreenPlayer(this);
        return this;
    }

    public void leaveFullscreen() {
        mIfCurrentIsFullscreen = false;
    }

    public boolean isIfCurrentIsFullscreen() {
        return mIfCurrentIsFullscreen;
    }

    /** Called when a video frame is drawn; never, here, as no video is drawn. */
    protected void onSurfaceUpdated(Surface surface) {
    }

    /** Decides what a drag over the full-screen video changes: position when sideways, else volume. */
    protected void touchSurfaceMoveFullLogic(float absDeltaX, float absDeltaY) {
        mChangePosition = absDeltaX >= absDeltaY;
        mChangeVolume = !mChangePosition;
        mBrightness = false;
    }

    public boolean isLooping() {
        return looping;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setShowFullAnimation(boolean showFullAnimation) {
        this.showFullAnimation = showFullAnimation;
    }

    public boolean isShowFullAnimation() {
        return showFullAnimation;
    }

    public void setAutoFullWithSize(boolean autoFullWithSize) {
        this.autoFullWithSize = autoFullWithSize;
    }

    public boolean isAutoFullWithSize() {
        return autoFullWithSize;
    }

    public void setReleaseWhenLossAudio(boolean releaseWhenLossAudio) {
        this.releaseWhenLossAudio = releaseWhenLossAudio;
    }

    public boolean isReleaseWhenLossAudio() {
        return releaseWhenLossAudio;
    }

    public void setIsTouchWiget(boolean touchWiget) {
        this.touchWiget = touchWiget;
    }

    public boolean isTouchWiget() {
        return touchWiget;
    }
}
