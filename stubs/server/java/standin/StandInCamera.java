/*
 * STAND-IN for the camera device, used only by tests and runs (a Robolectric shadow:
 * @Config(shadows = StandInCamera.class), or shadows=standin.StandInCamera in robolectric.properties).
 * Robolectric's own ShadowCamera reports no camera and its takePicture delivers an empty byte[];
 * this device has one back camera (sensor mounted at 90 degrees, as on phones) whose takePicture
 * delivers a small JPEG frame. Everything else is ShadowCamera's.
 */
package standin;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class StandInCamera extends ShadowCamera {
    @RealObject
    private Camera camera;

    @Implementation
    protected static int getNumberOfCameras() {
        return 1;
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        // Unlike Android, raw is never called and jpeg runs at once, not later.
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpeg != null) {
            jpeg.onPictureTaken(frame(), camera);
        }
    }

    /** A 64x48 landscape frame (as the sensor sees it), skin-coloured. */
    public static byte[] frame() {
        return StandInServer.image(64, 48, "jpg");
    }
}
