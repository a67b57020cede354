/*
 * Stand-in for the WebRTC media engine (org.webrtc), which cannot run on a JVM: plain Java with
 * only the members this library calls. It moves no media; see README.md.
 */
package org.webrtc;

/**
 * The device's cameras, as a plain stand-in: a front camera "1" and a back camera "0". Its
 * capturer records whether it runs, at what size and which camera it uses.
 */
public class Camera1Enumerator {
    private static final String[] NAMES = {"1", "0"};

    public String[] getDeviceNames() {
        return NAMES.clone();
    }

    public boolean isFrontFacing(String deviceName) {
        return NAMES[0].equals(deviceName);
    }

    public CameraVideoCapturer createCapturer(String deviceName) {
        return new Capturer(deviceName);
    }

    public static class Capturer implements CameraVideoCapturer {
        private String mCameraName;
        private boolean mRunning;
        private int mWidth;
        private int mHeight;

        Capturer(String cameraName) {
            mCameraName = cameraName;
        }

        @Override
        public synchronized void startCapture(int width, int height, int framerate) {
            mWidth = width;
            mHeight = height;
            mRunning = true;
        }

        @Override
        public synchronized void stopCapture() {
            mRunning = false;
        }

        @Override
        public synchronized void switchCamera(CameraSwitchHandler switchEventsHandler) {
            mCameraName = NAMES[0].equals(mCameraName) ? NAMES[1] : NAMES[0];
            if (switchEventsHandler != null) {
                switchEventsHandler.onCameraSwitchDone(NAMES[0].equals(mCameraName));
            }
        }

        public synchronized boolean isRunning() {
            return mRunning;
        }

        public synchronized int getWidth() {
            return mWidth;
        }

        public synchronized int getHeight() {
            return mHeight;
        }

        public synchronized String getCameraName() {
            return mCameraName;
        }
    }
}
