package renbetix.Controller;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import org.webrtc.PeerConnection;
import org.webrtc.SurfaceViewRenderer;

/**
 * A view that shows one stream: it holds the SurfaceViewRenderer that EnxStream.attachRenderer
 * gives the stream's video track.
 */
public class EnxPlayerView extends FrameLayout {

    public enum ScalingType {
        SCALE_ASPECT_FIT, SCALE_ASPECT_FILL
    }

    private final SurfaceViewRenderer mSurfaceViewRenderer;
    private ScalingType mScalingType = ScalingType.SCALE_ASPECT_FIT;
    private String mPlayerId;
    private PeerConnection mPeerConnection;
    private boolean isAudioOnlyPlayer;

    public EnxPlayerView(Context context) {
        super(context);
        mSurfaceViewRenderer = new SurfaceViewRenderer(context);
        addView(mSurfaceViewRenderer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public SurfaceViewRenderer getSurfaceViewRenderer() {
        return mSurfaceViewRenderer;
    }

    public void setScalingType(ScalingType scalingType) {
        mScalingType = scalingType;
    }

    public void setPlayerId(String playerId) {
        mPlayerId = playerId;
    }

    public void setPeerConnection(PeerConnection peerConnection) {
        mPeerConnection = peerConnection;
    }

    /**
     * An audio-only player hides its video surface.
     */
    public void setIsAudioOnlyPlayer(boolean audioOnlyPlayer) {
        isAudioOnlyPlayer = audioOnlyPlayer;
        mSurfaceViewRenderer.setVisibility(audioOnlyPlayer ? View.GONE : View.VISIBLE);
    }

    /**
     * Removes the overlays shown over the video (every child but the renderer).
     */
    public void removeAudioApiOverlayIcons() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) != mSurfaceViewRenderer) {
                removeViewAt(i);
            }
        }
    }
}
