/*
 * A single callback that delivers a captured view as a Bitmap.
 */
package renbetix.Controller;

import android.graphics.Bitmap;

public interface EnxScreenShotObserver {
    void OnCapturedView(Bitmap bitmap);
}
