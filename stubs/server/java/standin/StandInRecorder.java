/*
 * STAND-IN for the camera device's video recorder, used only by tests and runs (a Robolectric shadow:
 * shadows=standin.StandInRecorder in robolectric.properties, next to StandInCamera).
 * Robolectric's own ShadowMediaRecorder only keeps a state number and writes nothing; this recorder,
 * on stop, writes a clip at the output path the app set: the file holds the clip's one frame (the
 * camera's JPEG frame), and the clip lasts from start to stop (wall clock, the clock the app times
 * its recordings with). The clip is then known to the platform's media retriever (its duration and
 * its first frame, upright as the orientation hint says) and media player, as a recorded file is
 * on a phone. Everything else is ShadowMediaRecorder's.
 */
package standin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.io.IOException;

@Implements(MediaRecorder.class)
public class StandInRecorder extends ShadowMediaRecorder {
    private int orientationHint;
    private long startMillis = -1;

    @Implementation
    protected void setOrientationHint(int degrees) {
        // Keeps any degrees; Android rejects all but 0, 90, 180 and 270.
        orientationHint = degrees;
    }

    @Implementation
    @Override
    protected void start() {
        super.start();
        startMillis = System.currentTimeMillis();
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        if (startMillis < 0) {
            return;
        }
        long duration = System.currentTimeMillis() - startMillis;
        startMillis = -1;
        String path = getOutputPath();
        byte[] frame = StandInCamera.frame();
        // The file is a bare JPEG, not a video container as on a device.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(frame);
        } catch (IOException e) {
            throw new RuntimeException("stop failed: " + e.getMessage());
        }
        Matrix upright = new Matrix();
        upright.setRotate(orientationHint);
        Bitmap sensor = BitmapFactory.decodeByteArray(frame, 0, frame.length);
        Bitmap first = Bitmap.createBitmap(sensor, 0, 0, sensor.getWidth(), sensor.getHeight(), upright, true);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
        // the first frame, at the clip's start and at the 1 us that the host's getFrameAtTime() reads
        ShadowMediaMetadataRetriever.addFrame(path, 0, first);
        ShadowMediaMetadataRetriever.addFrame(path, 1, first);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo((int) duration, 0));
    }
}
