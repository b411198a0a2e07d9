/*
 * Builds popup bubbles that point at an anchor view. Each public static entry point creates a new
 * window and builds a content view: a single text line inflated from a layout, a list of strings,
 * or a view the caller supplies. setBubbleView wraps that content in a BubbleRelativeLayout, and
 * show(anchor, gravity) then places the window on the requested side of the anchor. The gravity
 * decides two things: the side the popup appears on, and the opposite side, where the bubble's leg
 * is drawn. A click on a list row passes its position and text to a BubblePopupWindowListener,
 * then closes the window.
 */
package cn.lorvebex.dfusionlibrary.window.bubble;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.R;

public class BubblePopupWindow extends PopupWindow {

    // Bubble ContentView
    private BubbleRelativeLayout bubbleView;
    /**
     * Used to inflate every content layout and to create the bubble wrapper.
     */
    private Context context;

    /**
     * Shows a bubble containing a single line of text next to the anchor.
     */
       public static void show(Context context, View anchor, String showText, int gravity){
        BubblePopupWindow bubblePopupWindow = new BubblePopupWindow(context);
        bubblePopupWindow.show(anchor,showText,gravity);
    }

    /**
     * Shows a bubble containing a clickable list next to the anchor.
     * @param anchor
     * @param contents
     * @param gravity
     */

    public static void show(Context context, View anchor, String[] contents, int gravity, BubblePopupWindowListener listener) {
        BubblePopupWindow bubblePopupWindow = new BubblePopupWindow(context);
        bubblePopupWindow.show(anchor, contents, gravity, listener);
    }

    public static void show(Context context, View anchor, View contentV, int gravity) {
        BubblePopupWindow bubblePopupWindow = new BubblePopupWindow(context);
        bubblePopupWindow.show(anchor, contentV, gravity);
    }

    /**
     * Clipping is disabled so the computed screen positions are applied even when the bubble runs
     * past the screen edge. The transparent background means only the bubble shape itself is
     * drawn.
     */
    private BubblePopupWindow(Context context) {
        this.context = context;
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setOutsideTouchable(false);
        this.setClippingEnabled(false);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    // set bubbleView
    private void setBubbleView(View contentView) {
        // A new wrapper is built on each call. The content view must not already have a parent,
        // because addView throws in that case.
        bubbleView = new BubbleRelativeLayout(context);
        bubbleView.setBackgroundColor(Color.TRANSPARENT);
        bubbleView.addView(contentView);
        this.setContentView(bubbleView);
    }

    private void show(View anchor, String showText, int gravity){

        View contentView = LayoutInflater.from(context).inflate(R.layout.widget_input_bubble_popup,null);
        TextView textView =  contentView.findViewById(R.id.widget_input_bubble_popup_content);
        textView.setText(showText);

        show(anchor, contentView, gravity);
    }
    private void show(View anchor, String[] contents, int gravity, BubblePopupWindowListener listener){

        View contentView = LayoutInflater.from(context).inflate(R.layout.window_bubble_popup_list, null);
        ListView list = contentView.findViewById(R.id.widget_bubble_popup_listview);
        // Every row reuses the single-text bubble layout and its text view id.
        list.setAdapter(new ListAdapter(context, R.layout.widget_input_bubble_popup, R.id.widget_input_bubble_popup_content, contents));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener must be non-null, or the first click throws. The position indexes
                // the same array the adapter displays.
                listener.onItemClicked(position, contents[position]);
                dismiss();
            }
        });

        show(anchor, contentView, gravity);

    }

    private void show(View anchor, View contentView, int gravity) {
        // The content must be set first, because show(anchor, gravity) calls into bubbleView and
        // measures the content view.
        setBubbleView(contentView);
        show(anchor, gravity);
    }

    /**
     * Shows the bubble beside the anchor, or dismisses it if it is already showing.
     *
     * @param anchor  外部View调用者
     * @param gravity 决定气泡弹出的方向 (LEFT, TOP, RIGHT, BOTTOM)
     */
    private void show(View anchor, int gravity) {


        // Gravity must be exactly one of LEFT, TOP, RIGHT or BOTTOM. Any other value, including
        // combined flags, keeps this default and matches neither switch, so the window is never
        // shown.
        BubbleRelativeLayout.BubbleLegOrientation bubbleLegOrientation = BubbleRelativeLayout.BubbleLegOrientation.LEFT;

        // Every public entry point uses a new window, so on those paths this is always false; the
        // dismiss branch runs only if the same instance is shown again.
        if (isShowing() == false) {

            // the leg points back towards the anchor
            switch (gravity) {
                case Gravity.LEFT://>>left
                    bubbleLegOrientation = BubbleRelativeLayout.BubbleLegOrientation.RIGHT;
                    break;
                case Gravity.TOP://>>top
                    bubbleLegOrientation = BubbleRelativeLayout.BubbleLegOrientation.BOTTOM;
                    break;
                case Gravity.RIGHT://>>right
                    bubbleLegOrientation = BubbleRelativeLayout.BubbleLegOrientation.LEFT;
                    break;
                case Gravity.BOTTOM://>>bottom
                    bubbleLegOrientation = BubbleRelativeLayout.BubbleLegOrientation.TOP;
                    break;
            }


            bubbleView.setBubbleParams(bubbleLegOrientation, 0);
            // anchor position on screen
            int offsetPosition[] = new int[2];

            // Get View location
            anchor.getLocationOnScreen(offsetPosition);
            switch (gravity) {
                case Gravity.LEFT://>>left
                    // The right edge of the popup touches the anchor's left edge. For example, an
                    // anchor at x=300 and a popup 200 wide give x=100. With an anchor top of 500
                    // and a height of 80, y is 460.
                    showAtLocation(anchor, Gravity.NO_GRAVITY, offsetPosition[0] - this.getMeasuredWidth(), offsetPosition[1] - anchor.getHeight() / 2);
                    break;
                case Gravity.TOP://>>top
                    // The measured height is subtracted so the popup's bottom edge sits on the
                    // anchor's top edge, with their left edges aligned.
                    showAtLocation(anchor, Gravity.NO_GRAVITY, offsetPosition[0], offsetPosition[1] - this.getMeasuredHeight());
                    break;
                case Gravity.RIGHT://>>right
                    // x starts at the anchor's right edge (left plus width). y uses the same
                    // half-height shift as the LEFT case.
                    showAtLocation(anchor, Gravity.NO_GRAVITY, offsetPosition[0] + anchor.getWidth(), offsetPosition[1] - anchor.getHeight() / 2);
                    break;
                case Gravity.BOTTOM://>>bottom
                    // This case relies on the drop-down placement under the anchor instead of
                    // screen coordinates.
                    showAsDropDown(anchor);
                    break;
            }
        } else {
            this.dismiss();
        }
    }

    private int getMeasuredHeight() {
        // A spec of 0 means UNSPECIFIED with size 0, so the view reports its natural wrap-content
        // size before the window is shown.
        getContentView().measure(0, 0);
        return getContentView().getMeasuredHeight();
    }

    private int getMeasuredWidth() {
        getContentView().measure(0, 0);
        return getContentView().getMeasuredWidth();
    }

    /**
     * A new row view is inflated for every position, and convertView is ignored. The text comes
     * straight from the array at that position.
     */
    private class ListAdapter extends ArrayAdapter<String> {
        private int resourceId;
        private int textViewResourceId;
        private String[] data;

        ListAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
            super(context, resource, textViewResourceId, objects);
            this.resourceId = resource;
            this.textViewResourceId = textViewResourceId;
            this.data = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Passing the parent with false keeps the row's layout params without attaching the
            // row twice.
            View view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            TextView textView = view.findViewById(textViewResourceId);
            textView.setText(data[position]);

            return view;
        }
    }

    /**
     * onItemClicked is called once per row click, just before the window is dismissed.
     */
    public static abstract class BubblePopupWindowListener {
        abstract public void onItemClicked(int position, String content);
    }


}
