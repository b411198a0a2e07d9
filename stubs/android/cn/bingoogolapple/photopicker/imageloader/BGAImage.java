/*
 * Stand-in for BGAPhotoPicker's BGAImage (not served with this API): the two calls the app makes.
 * Loads a local file path or an http(s) URL (through OkHttp), decodes it on a worker thread and
 * delivers the result on the main thread.
 */
package cn.bingoogolapple.photopicker.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BGAImage {
    private static final ExecutorService WORKERS = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "bga-image");
        t.setDaemon(true);
        return t;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static OkHttpClient client;

    private BGAImage() {
    }

    /**
     * Shows the placeholder, then the image scaled down to about width x height. The delegate is
     * told on success; on failure the placeholder stays.
     */
    public static void display(final ImageView imageView, int placeholderResId, final String path, final int width, final int height, final BGAImageLoader.DisplayDelegate delegate) {
        imageView.setImageResource(placeholderResId);
        imageView.setTag(path);
        WORKERS.execute(() -> {
            final Bitmap bitmap = load(path, width, height);
            MAIN.post(() -> {
                // a later display() on the same view wins
                if (bitmap == null || !String.valueOf(path).equals(String.valueOf(imageView.getTag()))) {
                    return;
                }
                imageView.setImageBitmap(bitmap);
                if (delegate != null) {
                    delegate.onSuccess(imageView, path);
                }
            });
        });
    }

    /** Loads the whole image; the delegate gets the bitmap or the failure on the main thread. */
    public static void download(final String path, final BGAImageLoader.DownloadDelegate delegate) {
        WORKERS.execute(() -> {
            final Bitmap bitmap = load(path, 0, 0);
            MAIN.post(() -> {
                if (bitmap != null) {
                    delegate.onSuccess(path, bitmap);
                } else {
                    delegate.onFailed(path);
                }
            });
        });
    }

    private static Bitmap load(String path, int width, int height) {
        if (path == null || path.length() == 0) {
            return null;
        }
        try {
            byte[] bytes = readBytes(path);
            if (bytes == null) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (width > 0 && height > 0) {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                int sample = 1;
                while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                    sample *= 2;
                }
                options = new BitmapFactory.Options();
                options.inSampleSize = sample;
            }
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static byte[] readBytes(String path) throws IOException {
        String lower = path.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            synchronized (BGAImage.class) {
                if (client == null) {
                    client = new OkHttpClient();
                }
            }
            try (Response response = client.newCall(new Request.Builder().url(path).build()).execute()) {
                return response.isSuccessful() && response.body() != null ? response.body().bytes() : null;
            }
        }
        File file = new File(lower.startsWith("file://") ? path.substring(7) : path);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int off = 0;
            for (int n; off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0; ) {
                off += n;
            }
            return bytes;
        }
    }
}
