/*
 * Feeds a grid of picture and video slots on the home screen. Each Model holds a resource path or
 * URL, whether it is a video and whether it is online, plus a selected quality. The last list
 * position is always drawn as an add slot, and any item without a resource shows its add panel
 * too. Images load through BGAImage. Video duration and a preview frame are read on background
 * threads with MediaMetadataRetriever and sent back as handler messages 2 and 1, which update the
 * ViewHolder on the handler's thread. Taps, deletes and quality changes go to the
 * PictureViewAdapterListener given to setListener. Item size comes from setHeight and setWidth,
 * read when holders are created.
 */
package cn.lorvebex.obstructivesleepapneaadult.activity.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.photopicker.imageloader.BGAImage;
import cn.bingoogolapple.photopicker.imageloader.BGAImageLoader;
import cn.bingoogolapple.photopicker.widget.BGAImageView;
import cn.lorvebex.dfusionlibrary.tool.AssistTool;
import cn.lorvebex.dfusionlibrary.widget.choice.OnRadioGroupViewListener;
import cn.lorvebex.dfusionlibrary.widget.choice.RadioGroupView;
import cn.lorvebex.obstructivesleepapneaadult.R;
import cn.lorvebex.obstructivesleepapneaadult.util.AlertUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * 首页 - 图片列表的适配器
 */

public class PictureViewAdapter extends RecyclerView.Adapter<PictureViewAdapter.ViewHolder> {
    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private int height;
    private int width;
    private List<Model> datas;
    private PictureViewAdapterListener listener;
    /**
     * Add-panel icons for positions 0 to 3, indexed by position. Later positions keep the generic
     * add icon.
     */
    private static final int[] STATE_IMAGES = new int[]{R.drawable.icon_header_front, R.drawable.icon_header_left, R.drawable.icon_header_right, R.drawable.icon_header_list};
    /**
     * Handles results posted by the worker threads, each carried in a map in msg.obj. what 1 holds
     * "bitmap", "holder" and "degree" for drawing a frame. what 2 holds "holder" and a millisecond
     * "duration" string for the time label. Any other what value is ignored.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: { // 截某一帧的图片
                    Map<String, Object> data = (Map<String, Object>) msg.obj;
                    setImage((Bitmap) data.get("bitmap"), (ViewHolder) data.get("holder"), (int) data.get("degree"));
                }
                break;
                case 2: { // 获取视频时长
                    Map<String, Object> data = (Map<String, Object>) msg.obj;
                    ((ViewHolder) data.get("holder")).contentBottomVideoTime.setText(formatTime((String) data.get("duration")));
                }
                break;
            }
        }
    };

    PictureViewAdapter(Context context) {
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    void setListener(PictureViewAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * The caller's list is kept by reference and the whole grid is redrawn. Its last element
     * stands for the add slot.
     */
    void setDatas(List<Model> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list yields zero items, so binding never reads it.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View rowView = mLayoutInflater.inflate(R.layout.list_picture_item, viewGroup, false);
        // Every item takes the size held when its holder is created. If setHeight and setWidth
        // were never called, both are 0.
        rowView.getLayoutParams().height = height;
        rowView.getLayoutParams().width = width;
        return new ViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The add icon is reset on each bind because holders are recycled. Without this, a holder
        // that last showed one of the first four positions would keep that position's icon.
        holder.addImage.setImageResource(R.drawable.icon_add_picture);
        // The last position is drawn as the add slot whatever its Model holds.
        if (position == datas.size() - 1) { // 添加
            holder.addLayout.setVisibility(View.VISIBLE);
            holder.contentLayout.setVisibility(View.GONE);
        } else {
            if (position < 4) { // 设置Icon
                holder.addImage.setImageResource(STATE_IMAGES[position]);
            }
            Model model = datas.get(position);
            // An item with no resource is an empty slot and shows its add panel instead of
            // content. For example, an image with a resource at position 0 shows the face button,
            // the quality bar and delete. At position 3 it shows only delete, since the quality
            // bar needs a position below 3. A video at any position shows the duration bar and
            // never the face button.
            boolean isAdd = model.resource == null || model.resource.length() == 0;
            holder.addLayout.setVisibility(isAdd ? View.VISIBLE : View.GONE);
            holder.contentLayout.setVisibility(isAdd ? View.GONE : View.VISIBLE);
            holder.contentFace.setVisibility(!model.isVideo && position == 0 && !isAdd ? View.VISIBLE : View.GONE);
            holder.contentDelete.setVisibility(isAdd ? View.GONE : View.VISIBLE);
            holder.contentBottomImageLayout.setVisibility(!model.isVideo && position < 3 && !isAdd ? View.VISIBLE : View.GONE);
            holder.contentBottomVideoLayout.setVisibility(model.isVideo && !isAdd ? View.VISIBLE : View.GONE);
            updateView(holder, model);
        }

        // 注1：单选
        holder.contentBottomImageQuality.setOnRadioGroupViewListener(new OnRadioGroupViewListener() {
            @Override
            public void onRadioGroupViewChanged(RadioGroupView radioGroupView, RadioButton radioButton, int i) {
                listener.itemRadioChanged(position, holder.contentBottomImageQuality.getDataChecked());

            }
        });

        // 注2：智能诊断
        holder.contentFace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.intelligentDiagnosis(position);
            }
        });

        // 注3：删除
        holder.contentDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion reaches the listener only after the user confirms in the common delete
                // dialog.
                AlertUtil.showCommonDelete(mContext, new AlertUtil.CallBack() {
                    @Override
                    public void ok() {
                        listener.deletePicture(position);
                    }
                });
            }
        });

        // 注4：跳转
        holder.mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Model at the bound position is read at tap time, including for the last add
                // slot. An empty resource asks for the camera; a filled one asks for a preview.
                if (datas.get(position).resource == null || datas.get(position).resource.length() == 0) {
                    listener.openCamera(position);
                } else {
                    listener.previewPicture(position);
                }
            }
        });
    }

    /**
     * 设置图片
     *
     * @param resource 图片地址
     * @param holder   视图获取参数
     */
    private void setImage(final String resource, final ViewHolder holder) {
        // The placeholder shows until the download either delivers a bitmap, drawn with rotation
        // 0, or fails, which shows the failure icon. A null or empty resource leaves the image
        // view as it was.
        if (resource != null && resource.length() > 0) {
            holder.contentImage.setImageResource(R.drawable.icon_picture);
            BGAImage.download(resource, new BGAImageLoader.DownloadDelegate() {
                @Override
                public void onSuccess(String url, Bitmap bitmap) {
                    setImage(bitmap, holder, 0);
                }

                @Override
                public void onFailed(String url) {
                    holder.contentImage.setImageResource(R.drawable.icon_load_fail);
                }
            });
        }
    }

    /**
     * 设置图片
     *
     * @param bitmap 图片
     * @param holder 视图获取参数
     * @param degree 旋转角度
     */
    private void setImage(Bitmap bitmap, ViewHolder holder, int degree) {
        // Rotation is set on every draw, so a recycled view does not keep an earlier angle. Every
        // caller in this class passes 0.
        holder.contentImage.setImageBitmap(bitmap);
        holder.contentImage.setRotation(degree);
    }

    /**
     * 设置视频
     *
     * @param path   视频地址
     * @param isHttp 是否在线
     * @param holder 视图获取参数
     */
    private void setVideo(String path, boolean isHttp, ViewHolder holder) {
        // Duration and frame are fetched on two separate threads, each with its own retriever.
        // Their messages can therefore arrive in either order. A null or empty path starts neither
        // thread.
        if (path != null && path.length() > 0) {
            getVideoDuration(path, isHttp, holder);
            getVideoPhoto(path, isHttp, holder);
        }
    }

    /**
     * 获取视频时长
     *
     * @param path   视频地址
     * @param isHttp 是否在线
     * @param holder 视图获取参数
     */
    private void getVideoDuration(final String path, final boolean isHttp, final ViewHolder holder) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                // The duration is milliseconds as a string, or null when it cannot be read, also
                // when the source cannot be opened.
                String duration = null;
                try {
                    if (isHttp) {
                        // Online sources use the overload that takes a header map, passing an
                        // empty one. Local paths use the plain path overload.
                        retriever.setDataSource(path, new Hashtable());
                    } else {
                        retriever.setDataSource(path);
                    }
                    duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); } // declared from API 29
                Map<String, Object> data = new HashMap<>();
                data.put("holder", holder);
                // A null duration is sent as is, and formatTime turns it into an empty label.
                data.put("duration", duration);
                Message message = new Message();
                message.what = 2;
                message.obj = data;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * 格式化时间
     *
     * @param duration 时长
     * @return 格式化时间
     */
    private String formatTime(String duration) {
        // Under a minute the result is "00:ss", e.g. 9000 gives "00:09". Otherwise it is "mm:ss",
        // e.g. 125000 gives "02:05". Minutes are not capped at 60. A null duration gives no time.
        if (duration == null) {
            return "";
        }
        long totalTime = Long.valueOf(duration);
        String result;
        if (totalTime < 1000 * 60) {
            result = "00:" + (totalTime >= 10000 ? "" : "0") + totalTime / 1000;
        } else {
            // s is the remainder in milliseconds within the current minute. For example, 605000
            // gives m = "10:" with no leading zero and s = 5000, so the result is "10:05".
            long s = totalTime % (1000 * 60);
            String m = (totalTime >= 10 * 60 * 1000 ? "" : "0") + totalTime / (1000 * 60) + ":";
            result = m + (s >= 10000 ? "" : "0") + s / 1000;
        }
        return result;
    }

    /**
     * 获取视频帧
     *
     * @param path   视频地址
     * @param isHttp 是否在线
     * @param holder 视图获取参数
     */
    private void getVideoPhoto(final String path, final boolean isHttp, final ViewHolder holder) {
        // The placeholder appears at once and stays until message 1 delivers the frame.
        holder.contentImage.setImageResource(R.drawable.icon_picture);
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                // Reads a frame with no time given and sends it with rotation 0; null when the
                // source cannot be opened.
                Bitmap bitmap = null;
                try {
                    if (isHttp) {
                        retriever.setDataSource(path, new Hashtable());
                    } else {
                        retriever.setDataSource(path);
                    }
                    bitmap = retriever.getFrameAtTime();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); } // declared from API 29
                Map<String, Object> data = new HashMap<>();
                data.put("holder", holder);
                data.put("bitmap", bitmap);
                data.put("degree", 0);
                Message message = new Message();
                message.what = 1;
                message.obj = data;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * 更新页面
     *
     * @param holder 视图获取参数
     * @param model  数据模型
     */
    private void updateView(ViewHolder holder, Model model) {
        // The quality choice is restored on every bind, for videos too, even though their quality
        // bar is hidden.
        holder.contentBottomImageQuality.setDataChecked(model.radioChecked);
        if (model.isVideo) {
            // Videos take the retriever path, keeping isHttp, and images take the download path.
            setVideo(model.resource, model.isHttp, holder);
        } else {
            setImage(model.resource, holder);
        }
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Receives the slot position from each action wired in onBindViewHolder: a quality change, a
     * face button tap, a confirmed delete, and a tap on an empty slot (camera) or a filled one
     * (preview).
     */
    abstract static class PictureViewAdapterListener {
        /**
         * 单选变更
         *
         * @param index   图片序号
         * @param checked 选中项
         */
        abstract void itemRadioChanged(int index, String checked);

        /**
         * 智能诊断
         *
         * @param index 图片序号
         */
        abstract void intelligentDiagnosis(int index);

        /**
         * 删除
         *
         * @param index 图片序号
         */
        abstract void deletePicture(int index);

        /**
         * 打开相机
         *
         * @param index 图片序号
         */
        abstract void openCamera(int index);

        /**
         * 查看大图
         *
         * @param index 图片序号
         */
        abstract void previewPicture(int index);
    }

    /**
     * A Model built with no arguments has a null resource, so it is drawn as an empty slot. The
     * two-argument constructor works out isVideo and isHttp once from the resource through
     * AssistTool, and updateView relies on them.
     */
    static class Model {
        String resource;
        private String radioChecked;
        private boolean isVideo;
        private boolean isHttp;

        Model() {

        }

        Model(String checked, String resource) {
            this.radioChecked = checked;
            this.resource = resource;
            isVideo = AssistTool.isVideo(resource);
            isHttp = AssistTool.isHttp(resource);
        }
    }

    /**
     * Looks up each item view once per holder. onBindViewHolder then toggles the add panel,
     * content panel, face and delete buttons, and the image and video bottom bars.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout mainView;

        // 添加panel
        private LinearLayout addLayout;
        private ImageView addImage;

        // 图片panel
        private RelativeLayout contentLayout;

        // 图片
        private BGAImageView contentImage;
        private ImageButton contentFace;
        private ImageButton contentDelete;

        // 显示图片等级
        private LinearLayout contentBottomImageLayout;
        private RadioGroupView contentBottomImageQuality;

        // 录像panel
        private LinearLayout contentBottomVideoLayout;
        private TextView contentBottomVideoTime;

        ViewHolder(View itemView) {
            super(itemView);
            this.mainView = itemView.findViewById(R.id.item_picture_view_main);
            this.addLayout = itemView.findViewById(R.id.item_picture_add_layout);
            this.addImage = itemView.findViewById(R.id.item_picture_add_image);
            this.contentLayout = itemView.findViewById(R.id.item_picture_content_layout);
            this.contentImage = itemView.findViewById(R.id.item_picture_content_image);
            this.contentFace = itemView.findViewById(R.id.item_picture_content_face);
            this.contentDelete = itemView.findViewById(R.id.item_picture_content_delete);
            this.contentBottomImageLayout = itemView.findViewById(R.id.item_picture_content_bottom_layout);
            this.contentBottomImageQuality = itemView.findViewById(R.id.item_picture_content_quality);
            this.contentBottomVideoLayout = itemView.findViewById(R.id.item_picture_content_bottom_layout_video);
            this.contentBottomVideoTime = itemView.findViewById(R.id.item_picture_content_video_time);
        }
    }
}
