/*
 * Stand-in for the WebRTC media engine (org.webrtc), which cannot run on a JVM: plain Java with
 * only the members this library calls. It moves no media; see README.md.
 */
package org.webrtc;

public interface CameraVideoCapturer extends VideoCapturer {
    void switchCamera(CameraSwitchHandler switchEventsHandler);

    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);
    }
}
