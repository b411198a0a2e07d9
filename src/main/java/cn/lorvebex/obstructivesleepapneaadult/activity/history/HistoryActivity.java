/*
 * Runs a patient-history search screen. Form fields become a server query, or the app loads a
 * local SQLite list, and results show in a pull-to-refresh list that can load more pages. Each
 * load starts with refreshLayout.beginRefreshing(). Its delegate callback resets pageIndex and
 * listSource, then calls getHttpList for segment 0 or getLocalList for any other segment. Server
 * pages are appended to listSource and advance pageIndex. Local loads run on a worker thread and
 * return through MyHandler, which replaces listSource outright. Picker windows report back through
 * onActivityResult, which writes the chosen value into its field and runs the search again.
 */
package cn.lorvebex.obstructivesleepapneaadult.activity.history;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.lorvebex.dfusionlibrary.dialog.loading.LoadingDialog;
import cn.lorvebex.dfusionlibrary.tool.DateTimeTool;
import cn.lorvebex.dfusionlibrary.widget.choice.OnRadioGroupViewListener;
import cn.lorvebex.dfusionlibrary.widget.choice.RadioGroupView;
import cn.lorvebex.dfusionlibrary.widget.edit.InputButtonView;
import cn.lorvebex.dfusionlibrary.widget.edit.InputView;
import cn.lorvebex.dfusionlibrary.widget.segmented.SegmentedView;
import cn.lorvebex.dfusionlibrary.window.bubble.BubblePopupWindow;
import cn.lorvebex.dfusionlibrary.window.nationality.NationalityPickerWindow;
import cn.lorvebex.dfusionlibrary.window.time.DatePickerWindow;
import cn.lorvebex.obstructivesleepapneaadult.R;
import cn.lorvebex.obstructivesleepapneaadult.activity.BaseActivity;
import cn.lorvebex.obstructivesleepapneaadult.activity.home.HomeActivity;
import cn.lorvebex.obstructivesleepapneaadult.model.Patient;
import cn.lorvebex.obstructivesleepapneaadult.sqlit.PatientModelDB;
import cn.lorvebex.obstructivesleepapneaadult.util.AlertUtil;
import cn.lorvebex.obstructivesleepapneaadult.util.ConstantUtil;
import cn.lorvebex.obstructivesleepapneaadult.util.HttpUtil;
import cn.lorvebex.obstructivesleepapneaadult.window.GHDWindow;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own listener for input buttons, clicks, list rows, the refresh layout, input
 * views and radio groups. The search action, radio changes, picker results, clearing and choosing
 * a number label all end in refreshLayout.beginRefreshing().
 */
public class HistoryActivity extends BaseActivity implements InputButtonView.OnButtonClickListener, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, BGARefreshLayout.BGARefreshLayoutDelegate , InputView.OnInputViewTextChangeListener, OnRadioGroupViewListener {

    /**
     * Request codes are handed to the picker windows and matched in onActivityResult to choose
     * which field gets the returned text. Only their distinctness matters there.
     */
    private static final int RESULT_REQUEST_CHECK_DATE_START = 1;
    private static final int RESULT_REQUEST_CHECK_DATE_END = 2;
    private static final int RESULT_REQUEST_DIAGNOSE = 3;
    private static final int RESULT_REQUEST_NATIONALITY = 6;

    private TextView statisticalInfo;
    private TextView statisticalCheck;
    private TextView statisticalPicture;
    private LinearLayout moreLayout;
    private TextView queryNumberTitle;
    private InputView queryNumber;
    private InputView nameView;
    private InputButtonView checkDateStart;
    private InputButtonView checkDateEnd;
    private RadioGroupView genderView;
    private InputButtonView diagnosisView;
    private RadioGroupView diagnosisSureView;
    private InputView ageStartView;
    private InputView ageEndView;
    private InputButtonView nationView;
    private SegmentedView segmentedView;
    private ListView listView;

    private BGARefreshLayout refreshLayout;
    private HistoryAdapter adapter;
    /**
     * The single list behind the adapter. Row positions from clicks and long-presses index it
     * directly, so it must always match what the adapter shows.
     */
    private List<HistoryAdapterModel> listSource;

    /**
     * Server page counter. It is reset to 0 on each refresh and increased only after a page
     * returns rows, so an empty page is requested again on the next load-more.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    /**
     * Total match count from the last server response. The first server page numbers its rows from
     * it.
     */
    private int totalCount;
    /**
     * Built during construction on the main thread with no explicit Looper, so messages posted
     * from worker threads are handled on the UI thread.
     */
    private Handler handler  = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusBarIsBlack();
        setContentView(R.layout.activity_history);
        initNavigationBack();
        initWidget();
        initAction();
        clear();
        adapter = new HistoryAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        // Fires onBGARefreshLayoutBeginRefreshing, which does the first load. It runs after the
        // adapter is attached because the result callbacks write into the adapter.
        refreshLayout.beginRefreshing();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the local segment (index 1) reloads on every start. Inside this branch the ternary
        // always yields true. The server list keeps the pages it already loaded.
        if(segmentedView.getSelectedIndex() == 1){
            query(segmentedView.getSelectedIndex() == 0 ? false : true);
        }
        // 数量统计
        queryStatistical();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the fields and the list alone. Any OK result ends in a fresh
        // search, even one whose request code matches no branch.
        if(resultCode != RESULT_OK)
            return;
        if(requestCode == RESULT_REQUEST_CHECK_DATE_START) {
            checkDateStart.setInputText(data.getStringExtra(DatePickerWindow.RESULT_DATE_DETAIL));
        }
        else if(requestCode == RESULT_REQUEST_CHECK_DATE_END){
            checkDateEnd.setInputText(data.getStringExtra(DatePickerWindow.RESULT_DATE_DETAIL));
        }
        else if(requestCode == RESULT_REQUEST_DIAGNOSE){
            diagnosisView.setInputText(data.getStringExtra(GHDWindow.RESULT_VALUE));
        }
        else if(requestCode == RESULT_REQUEST_NATIONALITY){
            nationView.setInputText(data.getStringExtra(NationalityPickerWindow.RESULT_NATIONALIT));
        }
        refreshLayout.beginRefreshing();
    }

    /**
     * Binds every view field. It must run before initAction and clear, which use these fields.
     */
    private void initWidget(){
        statisticalInfo = findViewById(R.id.history_statistical_info);
        statisticalCheck = findViewById(R.id.history_statistical_check);
        statisticalPicture = findViewById(R.id.history_statistical_picture);
        moreLayout = findViewById(R.id.history_input_query_more_layout);
        queryNumberTitle = findViewById(R.id.history_input_query_number_title);
        queryNumber = findViewById(R.id.history_input_query_number);
        nameView = findViewById(R.id.history_input_query_name);
        checkDateStart = findViewById(R.id.history_input_query_check_date_start);
        checkDateEnd = findViewById(R.id.history_input_query_check_date_end);
        genderView = findViewById(R.id.history_query_gender);
        diagnosisView = findViewById(R.id.history_input_query_diagnose);
        diagnosisSureView = findViewById(R.id.history_input_query_diagnose_sure);
        ageStartView = findViewById(R.id.history_input_query_age_start);
        ageEndView = findViewById(R.id.history_input_query_age_end);
        nationView = findViewById(R.id.history_input_query_nation);
        segmentedView = findViewById(R.id.history_segmented);
        listView = findViewById(R.id.history_list);
        // The age fields take the phone keypad, as the number fields of the home form do.
        ageStartView.setInputType(InputType.TYPE_CLASS_PHONE);
        ageEndView.setInputType(InputType.TYPE_CLASS_PHONE);
        initRefreshLayout();

    }

    private void initRefreshLayout(){
        refreshLayout = findViewById(R.id.history_refresh);
        refreshLayout.setDelegate(this);
        // The true flag turns on the load-more footer, whose requests arrive at
        // onBGARefreshLayoutBeginLoadingMore.
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this,true);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);
    }

    private void initAction(){
        findViewById(R.id.navigation_clear).setOnClickListener(this);
        findViewById(R.id.history_input_query_more_button).setOnClickListener(this);
        queryNumberTitle.setOnClickListener(this);
        checkDateStart.setOnButtonClickListener(this);
        checkDateEnd.setOnButtonClickListener(this);
        diagnosisView.setOnButtonClickListener(this);
        nationView.setOnButtonClickListener(this);
        // Segment 0 goes through the refresh, which resets paging. Other segments call
        // getLocalList directly; it replaces listSource in the handler and does not touch
        // pageIndex.
        segmentedView.setOnSegmentedChangeListener(new SegmentedView.OnSegmentedChangeListener() {
            @Override
            public void onSegmentedChange(int index) {
                if(index == 0){
                    refreshLayout.beginRefreshing();
                }
                else{
                    getLocalList();
                }
            }
        });
        // Text listeners are attached to the number, name and age inputs, but only the search
        // event reacts (see onInputViewSearchEvent).
        queryNumber.setOnEditTextChangeListener(this);
        nameView.setOnEditTextChangeListener(this);
        ageStartView.setOnEditTextChangeListener(this);
        ageEndView.setOnEditTextChangeListener(this);
        genderView.setOnRadioGroupViewListener(this);
        diagnosisSureView.setOnRadioGroupViewListener(this);
    }

    /**
     * Sets both check dates to today, so by default the range starts and ends on the same date.
     * Puts the number label back to the ID label, which makes getHttpList use key osaa1_1, and
     * empties the other inputs. It starts no query itself; callers refresh afterwards.
     */
    private void clear(){
        checkDateStart.setInputText(DateTimeTool.parseDateString(new Date()));
        checkDateEnd.setInputText(DateTimeTool.parseDateString(new Date()));
        queryNumberTitle.setText(R.string.home_text_information_id);
        queryNumber.setInputText("");
        nameView.setInputText("");
        genderView.setDataChecked("");
        diagnosisView.setInputText("");
        diagnosisSureView.setDataChecked("");
        ageStartView.setInputText("");
        ageEndView.setInputText("");
        nationView.setInputText("");
    }

    private void query(boolean isLocal){
        if(isLocal){
            getLocalList();
        }
        else{
            getHttpList();
        }
    }

    /**
     * Loads three counters for the current user and shows them through formatCount. Runs on every
     * onStart and after each server delete.
     */
    private void queryStatistical(){
        HttpUtil.historyStatistical(this, ConstantUtil.user.getOid(), new HttpUtil.CallBackStatistical(){
            @Override
            public void getStatistical(int infoCount, int checkCount, int pictureCount) {
                statisticalInfo.setText(formatCount(infoCount));
                statisticalCheck.setText(formatCount(checkCount));
                statisticalPicture.setText(formatCount(pictureCount));
            }
        });
    }

    /**
     * 获取本地列表
     */
    private void getLocalList(){
        // 创建对话框
        LoadingDialog.show(this);
        // 开启线程 耗时任务
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The form filters are not passed to this read. The list goes to MyHandler, which
                // rebuilds listSource, closes the dialog opened above and ends any refresh
                // spinner.
                List<Patient> list = PatientModelDB.getPatientList(HistoryActivity.this);
                Message msg = new Message();
                msg.obj = list;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 获取服务列表
     */
    private void getHttpList(){
        // Most keys are added only when their field holds content, so an empty field leaves its
        // filter out of the request.
        Map<String, Object> requestMap = new HashMap<>();
        // The label text decides which key the typed number is sent under. If the label matches
        // none of the three strings, no number is sent at all.
        if(queryNumberTitle.getText().toString().equals(getString(R.string.home_text_information_id))){
            if(queryNumber.getInputText() != null && queryNumber.getInputText().trim().length() > 0)
                requestMap.put("osaa1_1", queryNumber.getInputText().trim());
        }
        else if(queryNumberTitle.getText().toString().equals(getString(R.string.home_text_information_hospital_number))){
            if(queryNumber.getInputText() != null && queryNumber.getInputText().trim().length() > 0)
                requestMap.put("osaa1_2", queryNumber.getInputText().trim());
        }
        else if(queryNumberTitle.getText().toString().equals(getString(R.string.home_text_information_card_id))){
            if(queryNumber.getInputText() != null && queryNumber.getInputText().trim().length() > 0)
                requestMap.put("osaa1_3", queryNumber.getInputText().trim());
        }
        if(nameView.getInputText() != null && nameView.getInputText().trim().length() != 0){
            requestMap.put("osaa1_4", nameView.getInputText().trim());
        }
        // Unlike the text fields, gender and the confirmation choice are sent whenever non-null,
        // with no emptiness check.
        if(genderView.getDataChecked() != null)
            requestMap.put("osaa1_5", genderView.getDataChecked().trim());
        if(diagnosisView.getInputText() != null && diagnosisView.getInputText().trim().length() != 0){
            // Entries are separated by ';'. The resource titles use a full-width colon, which is
            // replaced by '-' before matching. An AHI or SpO2 entry keeps only the first character
            // after its title, as a one-element list. Any other entry goes raw under osaa1_9_3. A
            // later entry of the same kind overwrites the earlier one. Example: if ahiTitle were
            // "A-", entry "A-3 x" becomes "3 x", then "3".
            String[] diagnoses = diagnosisView.getInputText().trim().split(";");
            for(String diagnose : diagnoses){
                String ahiTitle = getResources().getString(R.string.window_ghd_ahi_title).replace("：","-");
                String spo2Title = getResources().getString(R.string.window_ghd_spo2_title).replace("：","-");
                if(diagnose.startsWith(ahiTitle)){
                    List<String> list = new ArrayList<String>();
                    list.add(diagnose.replace(ahiTitle,"").substring(0,1));
                    requestMap.put("osaa1_9_1", list);
                }
                else if(diagnose.startsWith(spo2Title)){
                    List<String> list = new ArrayList<String>();
                    list.add(diagnose.replace(spo2Title,"").substring(0,1));
                    requestMap.put("osaa1_9_2", list);
                }
                else{
                    requestMap.put("osaa1_9_3", diagnose);
                }
            }
        }
        if(diagnosisSureView.getDataChecked() != null)
            requestMap.put("osaa1_9_4", diagnosisSureView.getDataChecked().trim());
        // Nationality is sent as a one-element list, the same shape as the AHI and SpO2 filters.
        if(nationView.getInputText() != null && nationView.getInputText().trim().length() != 0){
            List<String> list = new ArrayList<String>();
            list.add(nationView.getInputText().trim());
            requestMap.put("osaa1_8", list);
        }
        // When only one age bound is null, the other side gets a default. Example: start "30" and
        // end null give osaa2_2_1 "30" and osaa2_2_2 "200". Start null and end "40" give "0" and
        // "40". Both null sends no age keys.
        if(ageStartView.getInputText() != null){
            requestMap.put("osaa2_2_1", ageStartView.getInputText().trim());
            if(ageEndView.getInputText() == null)
                requestMap.put("osaa2_2_2", "200");
        }
        if(ageEndView.getInputText() != null){
            requestMap.put("osaa2_2_2", ageEndView.getInputText().trim());
            if(ageStartView.getInputText() == null)
                requestMap.put("osaa2_2_1", "0");
        }
        // The date range is always sent, untrimmed, in the string form that DateTimeTool produced.
        requestMap.put("osaa2_1_1", checkDateStart.getInputText());
        requestMap.put("osaa2_1_2", checkDateEnd.getInputText());

        // Requests page pageIndex of size pageSize. Rows are only added here, never removed, so a
        // refresh must clear listSource first.
        HttpUtil.historyQuery(this, ConstantUtil.user.getOid(), pageIndex, pageSize, requestMap, new HttpUtil.CallBackPatientList() {
            @Override
            public void getPatients(List<Patient> list, int totalCount) {
                HistoryActivity.this.totalCount = totalCount;
                // 刷新控件
                endRefresh();
                // 检查记录数
                if(list.size() > 0){
                    // Rows are numbered downward across pages. The first page passes totalCount to
                    // toItem; later pages pass one less than the last shown number. Example:
                    // totalCount 25, and the last loaded row shows 16, so the next page gets 15.
                    int number = HistoryActivity.this.totalCount;
                    if(listSource.size() > 0){
                        number = listSource.get(listSource.size() -1).getNumber() - 1;
                    }
                    listSource.addAll(HistoryAdapterModel.toItem(list, number));
                    pageIndex ++;
                    adapter.updateListView(listSource);
                }
                else if(listSource.size() == 0){
                    // An empty first page still pushes the empty list, so rows from before the
                    // refresh disappear. An empty load-more changes nothing.
                    adapter.updateListView(listSource);
                }
            }

            @Override
            public void onFail() {
                // Failure leaves listSource and pageIndex unchanged and only stops the spinners.
                endRefresh();
            }
        });
    }

    /**
     * Shared by both load paths. Ends the pull refresh and, if active, the load-more footer,
     * whichever one started the query.
     */
    private void endRefresh(){
        refreshLayout.endRefreshing();
        if(refreshLayout.isLoadingMore()) {
            refreshLayout.endLoadingMore();
        }
    }

    @Override
    public void onClick(View v) {
        // 清除查询条件
        if(v.getId() == R.id.navigation_clear){
            clear();
            refreshLayout.beginRefreshing();
        }
        else if(v.getId() == R.id.history_input_query_number_title){
            // Offers the three number labels. The chosen label becomes the key selector in
            // getHttpList, and the search reruns with the same typed number.
            BubblePopupWindow.show(this, queryNumberTitle, new String[]
                            {getString(R.string.home_text_information_id),
                            getString(R.string.home_text_information_hospital_number),
                            getString(R.string.home_text_information_card_id)}, Gravity.BOTTOM,
                    new BubblePopupWindow.BubblePopupWindowListener(){
                @Override
                public void onItemClicked(int position, String text) {
                    queryNumberTitle.setText(text);
                    refreshLayout.beginRefreshing();
                }
            });
        }
        else if(v.getId() == R.id.history_input_query_more_button){
            // Only shows or hides the extra filters; no query runs.
            moreLayout.setVisibility(moreLayout.getVisibility() == View.GONE ? View.VISIBLE: View.GONE);
        }
    }

    @Override
    public void onInputViewSearchEvent() {
        refreshLayout.beginRefreshing();
    }

    @Override
    public void onRadioGroupViewChanged(RadioGroupView groupView, RadioButton radioButton, int checkedId) {
        // Any change in the gender or confirmation group reruns the search.
        refreshLayout.beginRefreshing();
    }

    @Override
    public void onClick(int id) {
        switch (id){
            case R.id.history_input_query_check_date_start:
                // Opens the picker on the date currently in the field. The picked value returns
                // through onActivityResult under this request code.
                DatePickerWindow.show(this, DateTimeTool.parseDate(checkDateStart.getInputText()), 2, RESULT_REQUEST_CHECK_DATE_START
                );
                break;
            case R.id.history_input_query_check_date_end:
                DatePickerWindow.show(this, DateTimeTool.parseDate(checkDateEnd.getInputText()), 2, RESULT_REQUEST_CHECK_DATE_END
                );
                break;
            case R.id.history_input_query_diagnose:
                // The current diagnosis text is handed over, and the result replaces the field's
                // text in onActivityResult.
                GHDWindow.show(this, diagnosisView.getInputText(), RESULT_REQUEST_DIAGNOSE);
                break;
            case R.id.history_input_query_nation:
                NationalityPickerWindow.show(this, RESULT_REQUEST_NATIONALITY);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HistoryAdapterModel model = listSource.get(position);
        // Rows with salitState 1 show an alert and cannot be opened.
        if(model.getPatient().getSalitState() == 1){
            AlertUtil.showHistoryUploading(this);
            return;
        }
        // Opens HomeActivity in non-home mode with the row's patient and section index.
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra(HomeActivity.VALUE_KEY_IS_HOME, false);
        intent.putExtra(HomeActivity.VALUE_KEY_MODEL, model.getPatient());
        intent.putExtra(HomeActivity.VALUE_KEY_SECTION02_INDEX, model.getSection02Index());
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        HistoryAdapterModel model = listSource.get(position);
        if(model.getPatient().getSalitState() == 1){
            AlertUtil.showHistoryUploading(this);
            // Returning true consumes the long-press, so onItemClick does not also fire.
            return true;
        }
        // Deletion runs only after confirmation; position is final so the callback can use it.
        AlertUtil.showCommonDelete(this, new AlertUtil.CallBack() {
            @Override
            public void ok() {
                deleteItem(position);
            }
        });
        return true;
    }

    private void deleteItem(int position){
        // A positive sqlitId sends the row down the local path. The delete's result list comes
        // back through MyHandler and replaces listSource, as getLocalList does.
        final HistoryAdapterModel item = listSource.get(position);
        // 本地数据
        if(item.getPatient().getSqlitId() > 0){
            // 创建对话框
            LoadingDialog.show(this);
            // 开启线程 耗时任务
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<Patient> list = PatientModelDB.deletePatient(HistoryActivity.this, item.getPatient(), item.getSection02Index());
                    Message msg = new Message();
                    msg.obj = list;
                    handler.sendMessage(msg);
                }
            }).start();
        }
        else{
            // On server success the counters reload and a refresh starts from page 0. The first
            // visible position is read before the refresh and passed to setSelection.
            HttpUtil.historyDelete(this, item.getPatient(), item.getSection02Index(), new HttpUtil.CallBackNull() {
                @Override
                public void ok() {
                    queryStatistical();
                    int index = listView.getFirstVisiblePosition();
                    refreshLayout.beginRefreshing();
                    listView.setSelection(index);
                }
            });
        }
    }

    // 数量格式化
    private String formatCount(int count) {
        // Groups thousands with the default locale's separator, e.g. 1234567 becomes "1,234,567"
        // in English locales.
        DecimalFormat df = new DecimalFormat("#,###");
        return df.format(count);
    }

    /**
     * Static, and holds the activity only weakly, so a queued message does not keep a finished
     * activity in memory.
     */
    private static class MyHandler extends Handler {

        private WeakReference<Context> reference;

        MyHandler(Context context) {
            reference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            // The stored Context is cast back to the activity, because both the list and the
            // refresh indicators live there.
            HistoryActivity activity = (HistoryActivity)reference.get();
            List<Patient> patientList = (List<Patient>) msg.obj;
            // 更新列表
            activity.listSource = HistoryAdapterModel.toItem(patientList, patientList.size());
            activity.adapter.updateListView(activity.listSource);
            // 关闭对话框
            LoadingDialog.close();
            // 刷新控件
            activity.endRefresh();
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Reset before querying, so the first server page starts a new list and new numbering from
        // totalCount.
        pageIndex = 0;
        listSource = new ArrayList<>();
        // Segment 0 means server; any other index means local.
        query(segmentedView.getSelectedIndex() == 0 ? false : true);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning true puts the layout in its own load-more state; endRefresh closes it when
        // the query finishes.
        query(segmentedView.getSelectedIndex() == 0 ? false : true);
        return true;
    }

    /**
     * Text edits alone do not trigger a query; searching waits for onInputViewSearchEvent.
     */
    @Override
    public void onInputeViewTextChanged(View inputView, CharSequence s, int start, int lengthBefore, int lengthAfter) {
    }
}
