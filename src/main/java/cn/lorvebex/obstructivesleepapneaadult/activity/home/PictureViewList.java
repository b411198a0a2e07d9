/*
 * Shows a grid of picture cells in a RecyclerView inflated into this layout, sized from the screen
 * width and the column count. init builds the grid, the adapter and the bridge from adapter events
 * to the PictureViewListListener, so it must run before setDatas, which hands Picture records to
 * that adapter. Preview, delete, diagnosis and group changes go to the listener, which must be set
 * before any cell is touched. Camera requests start here instead, and currentPosition keeps the
 * cell that asked so the caller can read it when the result arrives.
 */
package cn.lorvebex.obstructivesleepapneaadult.activity.home;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.lorvebex.dfusionlibrary.activity.camera.CameraActivity;
import cn.lorvebex.dfusionlibrary.tool.DensityTool;
import cn.lorvebex.obstructivesleepapneaadult.R;
import cn.lorvebex.obstructivesleepapneaadult.model.Picture;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：照片列表
 */
public class PictureViewList extends LinearLayout {
    // application model
    private int columnNumber;

    // activity model
    private List<PictureViewAdapter.Model> datas;

    // widget
    private RecyclerView mRecyclerView;
    private PictureViewAdapter adapter;

    /**
     * Receives each cell action except opening the camera; setListener must supply it before the
     * first tap.
     */
    PictureViewListListener listListener;

    public abstract static class PictureViewListListener {
        public abstract void groupButtonChanged(int position, String title);
        public abstract void deletePicture(int position);
        public abstract void previewPicture(int position);
        public abstract void intelligentDiagnosis(int position);
    };

    private int textColor;
    private float textSize;

    /**
     * Position of the cell whose camera request was started last; it stays 0 until the first such
     * request.
     */
    private int currentPosition;
    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * 构造函数
     * @param context
     */
    public PictureViewList(Context context) {
        this(context, null);
        // Inflates the layout through the two-argument constructor, then calls onFinishInflate
        // directly, as no inflater does for a view built in code.
        onFinishInflate();
    }

    public PictureViewList(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.list_picture, this, true);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PictureViewList);
        // Reads the attribute at index 0 of the PictureViewList styleable; without it the grid has
        // two columns.
        columnNumber = a.getInteger(0, 2);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mRecyclerView = findViewById(R.id.list_picture_recycler);
    }

    /**
     * 刷新展示数据
     * @param rps   数据源
     */
    public void setDatas(List<Picture> rps) {
        List<PictureViewAdapter.Model> sources = new ArrayList<>();
        String path;
        for(Picture p : rps) {
            path = p.getPath();
            // A Picture with no path still becomes a model built with no remark or path, so its
            // cell keeps a slot in the grid.
            if(path == null || path.length() == 0) {
                sources.add(new PictureViewAdapter.Model());
            } else {
                sources.add(new PictureViewAdapter.Model(p.getRemark(), path));
            }
        }
        datas = sources;
        // adapter is created in init, so this needs init to have run first.
        adapter.setDatas(datas);
    }

    /**
     * 设置回调
     * @param listListener
     */
    public void setListener(PictureViewListListener listListener) {
        this.listListener = listListener;
    }

    /**
     * 初始化一些数据 比如布局，适配器等
     * @param context
     */
    public void init(final Activity context, final int requestCodeOpenCameraFixed, final int requestCodeOpenCameraAdd) {
        // itemWidth reserves three spacings per column: with a 1080 px screen, two columns and a
        // 12 px spacing, (1080 - 12 * 2 * 3) / 2 = 504 px per cell.
        int whiteSpacing = DensityTool.dip2px(context, 4), itemWidth;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;

        // 设置RecyclerView的间隙值
        itemWidth = (screenWidth - whiteSpacing * columnNumber * 3) / columnNumber;
        // One spacing of padding on each edge plus one spacing on both sides of every cell gives
        // six spacings across two columns, which is what the width formula reserves.
        mRecyclerView.setPadding(whiteSpacing, whiteSpacing, whiteSpacing, whiteSpacing);

        // 设置列表样式
        GridLayoutManager mLayoutManager = new GridLayoutManager(context, columnNumber);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // 新建适配器
        adapter = new PictureViewAdapter(context);
        // Cells get the same height as width.
        adapter.setHeight(itemWidth);
        adapter.setWidth(itemWidth);
        mRecyclerView.setAdapter(adapter);

        // 添加item修饰
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration(){
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every cell is inset by one spacing on all four sides, so neighbouring cells sit
                // two spacings apart.
                outRect.set(whiteSpacing, whiteSpacing, whiteSpacing, whiteSpacing);
            }
        });

        // 设置点击回调
        adapter.setListener(new PictureViewAdapter.PictureViewAdapterListener() {
            @Override
            public void previewPicture(int position) {
                listListener.previewPicture(position);
            }

            @Override
            public void deletePicture(int position) {
                listListener.deletePicture(position);
            }

            @Override
            public void openCamera(int position) {
                currentPosition = position;
                // Cells 0 to 3 start the camera with the fixed request code and any later cell
                // with the add code, so the caller can tell which kind of cell is being filled
                // from the request code alone.
                if(position < 4) {
                    CameraActivity.show(context, requestCodeOpenCameraFixed);
                } else {
                    CameraActivity.show(context, requestCodeOpenCameraAdd);
                }
            }

            @Override
            public void intelligentDiagnosis(int position) {
                listListener.intelligentDiagnosis(position);
            }

            @Override
            public void itemRadioChanged(int position, String title) {
                listListener.groupButtonChanged(position, title);
            }
        });
    }

    /**
     * 设置文字大小
     * @param textSize
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    /**
     * 设置文字颜色
     * @param color
     */
    public void setTextColor(int color) {
        this.textColor = color;
    }

    /**
     * 设置列数
     * @param columnNumber
     */
    public void setColumnNumber(int columnNumber) {
        // Only init reads the column count, so a change here affects the grid only if made before
        // init.
        this.columnNumber = columnNumber;
    }
}
