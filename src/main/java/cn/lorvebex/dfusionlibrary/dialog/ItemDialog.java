/*
 * Shows a titled list of strings as a dialog and reports the tapped row. showDialog builds and
 * shows the dialog; onCreate then wraps the items array in an adapter and attaches it to the list,
 * and a row tap passes its position and text to the listener before dismissing.
 */
package cn.lorvebex.dfusionlibrary.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.R;
import cn.lorvebex.dfusionlibrary.base.BaseAdapter;

/**
 * <p>Description: 列表选择对话框</p>
 *
 */

public class ItemDialog extends Dialog implements AdapterView.OnItemClickListener {
	/**
	 * Kept as an Activity so the adapter can inflate its row layout from it.
	 */
	private Activity context;
	private String[] items;
	private String title;
	private OnDialogItemClickListener listener;
	private ItemAdapter adapter;
	
	public static void showDialog(Activity context, String[] items, OnDialogItemClickListener listener) {
		showDialog(context, null, items, listener);
	}
	
	public static void showDialog(Activity context, String title, String[] items, OnDialogItemClickListener listener) {
		ItemDialog dialog = new ItemDialog(context, items, title, listener);
		dialog.show();
	}
	
	private ItemDialog(Activity context, String[] items, String title, OnDialogItemClickListener listener) {
		super(context, R.style.MyDialog);
		
		this.context = context;
		this.items = items;
		this.title = title;
		this.listener = listener;
	}
	
	/**
	 * 回调监听器
	 *
	 */
	public static interface OnDialogItemClickListener {
		public void onDialogItemClick(int position, String item);
	}
	
	private class ItemAdapter extends BaseAdapter {
		private Activity mContext;
		private String[] resourceData;
		
		private ItemAdapter(Activity context, String[] resourceData) {
			super(context);
			this.mContext = context;
			this.resourceData = resourceData;
		}

		@Override
		public int getCount() {
			// A null items array gives an empty list with no rows rather than an error.
			return resourceData == null ? 0 : resourceData.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the array element directly, so position must lie within the array.
			return resourceData == null ? null : resourceData[position];
		}

		@Override
		public long getItemId(int position) {
			return resourceData == null ? -1 : position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflates each row only once; recycled rows just have their text replaced below.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_dialog_item, null);
			}
			
			TextView tvItemDialogItemText = convertView.findViewById(R.id.item_dialog_item_text);
			tvItemDialogItemText.setText(resourceData[position]);
			
			return convertView;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_dialog);
		setCanceledOnTouchOutside(true);
		
		TextView tvItemDialogTitle = findViewById(R.id.tvItemDialogTitle);
		ListView lvDialogItem = findViewById(R.id.lvItemDialog);
		
		if (title != null && title.trim().length() > 0) {
			tvItemDialogTitle.setVisibility(View.VISIBLE);
			tvItemDialogTitle.setText(title.trim());
		} else {
			tvItemDialogTitle.setVisibility(View.GONE);
		}
		// The adapter exists only from onCreate on; onItemClick checks it for null before reading
		// a row.
		adapter = new ItemAdapter(context, items);
		lvDialogItem.setAdapter(adapter);
		
		lvDialogItem.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (listener != null) {
			// For example, with items {"A","B","C"}, tapping the third row calls
			// onDialogItemClick(2, "C").
			listener.onDialogItemClick(position, adapter == null ? null : (String)adapter.getItem(position));
		}
		dismiss();
	}
}
