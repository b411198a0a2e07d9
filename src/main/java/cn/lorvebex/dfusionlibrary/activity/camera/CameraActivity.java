/*
 * Hosts a JCameraView for taking a photo, recording a video or picking a gallery image, and
 * returns the resulting file path to the activity that started it through show. Files go to the
 * external cache directory, or to the internal one when that is unavailable. The camera is opened
 * in onResume and released in onPause, but only once camera permission is known to be granted; a
 * denied request closes the screen. Every success path goes through finishWith, which records
 * resultUrl so onPause can tell a finished screen from one that is merely paused.
 */
package cn.lorvebex.dfusionlibrary.activity.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import cn.lorvebex.dfusionlibrary.R;
import cn.lorvebex.dfusionlibrary.activity.camera.lib.CameraInterface;
import cn.lorvebex.dfusionlibrary.activity.camera.lib.JCameraView;
import cn.lorvebex.dfusionlibrary.activity.camera.lib.listener.JCameraListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 相机界面：拍照或录像，结果为文件路径（RESULT_OK，键{@link #RESULT_URL}）；返回则取消
 */
public class CameraActivity extends Activity {
    /**
     * Extra key under which finishWith stores the file path in the result intent.
     */
    public static final String RESULT_URL = "cameraactivity.result.intent.url";

    private static final int REQUEST_PERMISSIONS = 1;
    private static final int REQUEST_LIBRARY = 2;

    private JCameraView jCameraView;
    private boolean permitted;
    private File saveDir;
    /**
     * Set by finishWith; it is null for as long as the user is still shooting.
     */
    private String resultUrl;

    public static void show(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, CameraActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        File cache = getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable, so the internal
        // cache is used instead. The same directory receives recorded videos and copied gallery
        // images.
        saveDir = cache != null ? cache : getCacheDir();

        jCameraView = findViewById(R.id.camera_jcamera_view);
        jCameraView.setSaveVideoPath(saveDir.getPath());
        jCameraView.setJCameraLisenter(new JCameraListener() {
            @Override
            public void back() {
                finish();
            }

            @Override
            public void openLibrary() {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_LIBRARY);
            }

            @Override
            public void recordSuccess(String url, Bitmap firstFrame) {
                finishWith(url);
            }

            @Override
            public void captureSuccess(String url) {
                finishWith(url);
            }
        });

        // Only CAMERA decides permitted. When it is missing, CAMERA and RECORD_AUDIO are requested
        // together.
        permitted = checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        if (!permitted) {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        // An empty grantResults array, as on a cancelled request, counts as denied. Only the first
        // entry, CAMERA, is consulted.
        permitted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (!permitted) {
            finish();
        }
        // a granted request is followed by onResume, which opens the camera
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (permitted) {
            jCameraView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!permitted) {
            return;
        }
        // JCameraView.onPause resets the view, which in video mode deletes a clip not yet
        // confirmed; a screen that has returned its result is left alone
        if (resultUrl == null) {
            jCameraView.onPause();
        } else {
            // jCameraView.onPause is skipped here, so the accelerometer listener is removed
            // directly on the CameraInterface singleton instead.
            CameraInterface.getInstance().unregisterSensorManager(this);
        }
        // the camera is released while this screen is not shown; onResume opens it again
        CameraInterface.getInstance().doDestroyCamera();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty gallery pick is ignored, and the camera screen stays open.
        if (requestCode == REQUEST_LIBRARY && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String path = copyToSaveDir(data.getData());
            if (path != null) {
                finishWith(path);
            }
        }
    }

    /**
     * 相册里的图片复制到保存目录，调用方得到的总是文件路径
     */
    private String copyToSaveDir(Uri uri) {
        File file = new File(saveDir, "IMG_" + System.currentTimeMillis() + ".jpg");
        saveDir.mkdirs();
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read reports end of stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return file.getPath();
        } catch (IOException | SecurityException e) {
            // On any I/O or permission failure the partly written file is removed and null is
            // returned, so onActivityResult keeps the screen open.
            file.delete();
            return null;
        }
    }

    private void finishWith(String url) {
        // Stored before finish() so the onPause that follows sees a result and leaves the captured
        // file in place.
        resultUrl = url;
        Intent intent = new Intent();
        intent.putExtra(RESULT_URL, url);
        setResult(RESULT_OK, intent);
        finish();
    }
}
