/*
 * Shows a list of image and video paths in a swipeable ViewPager, starting at a given position,
 * with a position/count label that follows the current page. Callers pass the list and the start
 * index through show(), which packs them into the launching Intent. onCreate reads them back,
 * clamps the index and lets the adapter build each page when the pager asks for it. A page is a
 * video view when AssistTool.isVideo recognises the path's extension, and an image view otherwise.
 */
package cn.lorvebex.dfusionlibrary.activity.picture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.bingoogolapple.photopicker.imageloader.BGAImage;
import cn.bingoogolapple.photopicker.util.BGAPhotoPickerUtil;
import cn.bingoogolapple.photopicker.widget.BGAImageView;
import cn.lorvebex.dfusionlibrary.R;
import cn.lorvebex.dfusionlibrary.tool.AssistTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览：从指定序号开始左右翻看，图片与视频（本地文件或URL）
 */
public class PicturePreviewActivity extends Activity {
    /**
     * Intent extra keys shared by show() and onCreate().
     */
    private static final String INTENT_PATHS = "intent_paths";
    private static final String INTENT_INDEX = "intent_index";

    private List<String> paths;
    private TextView indexView;

    public static void show(Context context, List<String> paths, int index) {
        Intent intent = new Intent(context, PicturePreviewActivity.class);
        // The list is copied into an ArrayList because putStringArrayListExtra accepts only that
        // type.
        intent.putStringArrayListExtra(INTENT_PATHS, new ArrayList<>(paths));
        intent.putExtra(INTENT_INDEX, index);
        // Starting an Activity from a non-Activity context, such as a Service or the Application,
        // requires the new-task flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_preview);

        // A missing extra becomes an empty list, so the adapter and the label still work with zero
        // pages.
        paths = getIntent().getStringArrayListExtra(INTENT_PATHS);
        if (paths == null) {
            paths = new ArrayList<>();
        }
        // Clamps the start index into the list: with three paths, 7 becomes 2 and -1 becomes 0;
        // with no paths the upper bound is -1, and the max with 0 gives 0.
        int index = Math.max(0, Math.min(getIntent().getIntExtra(INTENT_INDEX, 0), paths.size() - 1));

        indexView = findViewById(R.id.picture_preview_index);
        findViewById(R.id.picture_preview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ViewPager pager = findViewById(R.id.picture_preview_pager);
        pager.setAdapter(new PreviewAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // Jumps to the page without animation; onPageSelected does not fire when the pager already
        // sits at that index, so the label is set directly afterward.
        pager.setCurrentItem(index, false);
        showIndex(index);
    }

    private void showIndex(int position) {
        // Positions are shown one-based, so index 0 of 5 reads 1/5; an empty list shows no text.
        indexView.setText(paths.isEmpty() ? "" : (position + 1) + "/" + paths.size());
    }

    private class PreviewAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String path = paths.get(position);
            View page;
            // The choice rests only on the extension check, so a video URL without a known
            // extension is shown as an image.
            if (AssistTool.isVideo(path)) {
                PicturePreviewVideoView video = new PicturePreviewVideoView(PicturePreviewActivity.this);
                video.setResource(path);
                page = video;
            } else {
                BGAImageView image = new BGAImageView(PicturePreviewActivity.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Hands the local path or URL, together with the screen width and height, to the
                // photo picker library's image loader.
                BGAImage.display(image, R.drawable.icon_picture, path, BGAPhotoPickerUtil.getScreenWidth(), BGAPhotoPickerUtil.getScreenHeight(), null);
                page = image;
            }
            // Pages fill the pager, and the same view is returned as the key that destroyItem
            // later removes.
            container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added, so only the pages the pager keeps stay
            // attached.
            container.removeView((View) object);
        }
    }
}
