/*
 * Adapts a list of SearchModel rows for the ListView and serves as its SectionIndexer, where a
 * section is the char code of a row's uppercased first letter. A row shows its letter as a header
 * only when it is the first row of its section. This groups correctly only if the list is sorted
 * by letters, as filterData leaves it.
 */
package cn.lorvebex.obstructivesleepapneaadult.activity.organization.searchList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.lorvebex.obstructivesleepapneaadult.R;

import java.util.List;

/**
 * 列表的排序Adapter
 */

class SearchSortAdapter extends BaseAdapter implements SectionIndexer {

    private List<SearchModel> list;
    private Context mContext;

    SearchSortAdapter(Context mContext, List<SearchModel> list) {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * Keeps the caller's list object rather than a copy, so later changes to that list show here
     * at the next refresh.
     */
    void updateListView(List<SearchModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View view, ViewGroup parent) {
        final SearchModel model = list.get(position);
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_search_list, null);
        }
        TextView tvName = view.findViewById(R.id.search_list_item_name);
        TextView tvLetter = view.findViewById(R.id.search_list_item_letters);

        //根据position获取分类的首字母的char
        int section = getSectionForPosition(position);

        //如果当前位置等于该分类首字母的Char的位置，则认为该位置为新分类的第一个元素
        if (position == getPositionForSection(section)) {
            // For rows "anzhen", "anhui", "beijing" the sections are A, A, B, so rows 0 and 2 show
            // headers; setting GONE in the other branch stops a recycled view from keeping an old
            // header.
            tvLetter.setVisibility(View.VISIBLE);      //可见
            tvLetter.setText(Character.toString(model.getLetters().toUpperCase().charAt(0)));
        } else {
            tvLetter.setVisibility(View.GONE);       //不可见
        }
        tvName.setText(model.getName());

        return view;

    }

    /**
     * 根据分类的首字母的Char ASCII值获取其第一次出现该首字母的位置
     */
    public int getPositionForSection(int section) {
        // Scans from the top and returns the first match, or -1 when no row starts with that
        // letter; getView calls this for each row, so drawing a row costs a pass over the list.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    /**
     * 根据ListView的当前位置获取分类的首字母的Char ASCII值
     */
    public int getSectionForPosition(int position) {
        return list.get(position).getLetters().toUpperCase().charAt(0);
    }

    public Object[] getSections() {
        return null;
    }
}
