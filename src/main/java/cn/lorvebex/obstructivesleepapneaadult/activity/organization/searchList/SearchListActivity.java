/*
 * A searchable, sorted list screen with a search box, a ListView and a letter bar; subclasses
 * supply rows through setSourceDataList and act on taps through selectedHandle. Every change to
 * the search text or the source list goes through filterData, which picks matching rows, sorts
 * them by their letters and hands them to the adapter. The letter bar is built from the full
 * source list, and touching a letter scrolls to the first shown row whose letters start with it.
 */
package cn.lorvebex.obstructivesleepapneaadult.activity.organization.searchList;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.lorvebex.obstructivesleepapneaadult.R;
import cn.lorvebex.obstructivesleepapneaadult.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchListActivity extends BaseActivity {

    // const
    public static final Integer RESULT_REQUEST_RESULT_CODE = 0x1;
    /**
     * Intent extra holding the title shown in the navigation bar.
     */
    public static final String KEY_TITLE = "key_title";

    // application model
    public SearchListItemSelectedHandle selectedHandle;

    // widget
    private ListView listView;
    private SearchEtitText searchBar;
    private SearchSideBar sideBar;
    private SearchSortAdapter adapter;
    private List<SearchModel> sourceDataList;
    /**
     * With an empty filter this is the same list object as sourceDataList, so sorting it sorts the
     * source in place.
     */
    List<SearchModel> filterDataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_list);
        // 设置标题
        setNavigationTitle(getIntent().getStringExtra(KEY_TITLE));
        initNavigationBack();

        initWidget();
        initAction();

        // 根据a-z进行排序源数据
        pinyinComparator = new Comparator<SearchModel>() {
            @Override
            public int compare(SearchModel o1, SearchModel o2) {

                // Letters exactly "@" sort before all others and "#" after all others; other
                // values compare as plain strings, so "beijing" comes before "shanghai" and "#"
                // after both.
                if (o1.getLetters().equals("@")
                        || o2.getLetters().equals("#")) {
                    return -1;
                } else if (o1.getLetters().equals("#")
                        || o2.getLetters().equals("@")) {
                    return 1;
                } else {
                    return o1.getLetters().compareTo(o2.getLetters());
                }
            }
        };

        sourceDataList = new ArrayList<>();
        // Runs before the adapter exists; with the still-empty source list it never reaches the
        // adapter, which filterData touches only for a non-empty result.
        filterData("");
        adapter = new SearchSortAdapter(this, sourceDataList);
        listView.setAdapter(adapter);
    }

    public void setSourceDataList(List<SearchModel> sourceDataList) {
        this.sourceDataList = sourceDataList;
        // Resets to the full list even if the search box still holds text, and sorts the source in
        // place before the letter bar reads it, so the bar's letters come out in sorted order.
        filterData("");
        sideBar.setList(this.sourceDataList);
    }

    /* >------------------------- | 初始化控件 | -------------------------< */

    private void initWidget() {
        listView = findViewById(R.id.search_list_listView);
        searchBar = findViewById(R.id.search_list_search_bar);
        sideBar = findViewById(R.id.search_list_sideBar);
    }

    /**
     * 初始化回调等
     */
    private void initAction() {
        // a-z排序的监听回调
        sideBar.setOnTouchingLetterChangeListener(new OnTouchingLetterChangeListener() {
            @Override
            public void onTouchingLetterChanged(String index) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(index.charAt(0));
                // -1 means no shown row starts with that letter, as when the bar, built from the
                // full list, offers a letter the current filter has removed; the list then stays
                // where it is.
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });

        // 根据输入框输入值的改变来过滤搜索
        searchBar.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 设置点击回调
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (selectedHandle != null) {
                    // The row shown, which is an earlier result when the filter matches nothing.
                    selectedHandle.selectedHospital(((SearchModel) adapter.getItem(position)).getName());
                }
            }
        });

    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     * @param filterStr
     */
    private void filterData(String filterStr) {
        filterDataList = new ArrayList<>();

        if (filterStr == null || filterStr.length() == 0) {
            filterDataList = sourceDataList;
        } else {
            filterDataList.clear();
            for (SearchModel sortModel : sourceDataList) {
                String name = sortModel.getName();
                // 判断是否为中文，当中文时，直接模糊查找
                if (SearchPinyinUtil.isChinese(filterStr)) {
                    if (name.contains(filterStr)) {
                        filterDataList.add(sortModel);
                    }
                } else {
                    String firstLetter = SearchPinyinUtil.getPinYinHeadChar(name);
                    if (firstLetter.toLowerCase().contains(filterStr.toLowerCase())
                            || sortModel.getLetters().toLowerCase()
                            .contains(filterStr.toLowerCase())) {
                        filterDataList.add(sortModel);
                    }
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDataList, pinyinComparator);
        if (filterDataList != null && filterDataList.size() > 0) {
            adapter.updateListView(filterDataList);
        }
    }

    /**
     * 根据拼音排序
     */
    private Comparator<SearchModel> pinyinComparator;
}
