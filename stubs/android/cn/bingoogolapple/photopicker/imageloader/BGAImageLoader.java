/*
 * Stand-in for BGAPhotoPicker's BGAImageLoader (cn.bingoogolapple:bga-photopicker is not served with this API):
 * only the two delegates the app uses. BGAImage does the loading.
 */
package cn.bingoogolapple.photopicker.imageloader;

import android.graphics.Bitmap;
import android.view.View;

public abstract class BGAImageLoader {

    public interface DisplayDelegate {
        void onSuccess(View view, String path);
    }

    public interface DownloadDelegate {
        void onSuccess(String path, Bitmap bitmap);

        void onFailed(String path);
    }
}
