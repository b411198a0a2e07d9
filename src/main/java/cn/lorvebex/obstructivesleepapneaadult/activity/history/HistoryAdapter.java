/*
 * Renders a list of per-examination rows for patients, where each row is a HistoryAdapterModel
 * that points at one patient and one index into that patient's section02 list. updateListView
 * swaps in a new row list and triggers a redraw. The ListView then calls getCount and getView for
 * each position. getView rebinds the shared holder to the row's view and fills the patient header
 * block only for rows flagged to show it. It then fills the detail fields by passing the row's
 * section02 index to the patient's getters, with small private helpers building the comma, slash
 * and colon formatting.
 */
package cn.lorvebex.obstructivesleepapneaadult.activity.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorvebex.obstructivesleepapneaadult.R;
import cn.lorvebex.obstructivesleepapneaadult.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends BaseAdapter {

    /**
     * Starts empty so getCount reports zero before the first updateListView; after that it holds
     * whatever list updateListView assigned.
     */
    private List<HistoryAdapterModel> sourceData = new ArrayList<>();

    private Context mContext;
    /**
     * One holder is shared by all rows rather than stored per view; getView re-points its fields
     * at the current convertView on every call.
     */
    private ViewHolder mHolder;

    HistoryAdapter(Context mContext) {
        this.mContext = mContext;
    }

    //region OVERRIDE
    //---------------------------------ListView适配方法---------------------------------------
    @Override
    public int getCount() {
        // The null guard makes a null list show as empty instead of throwing.
        return sourceData == null ? 0 : sourceData.size();
    }

    @Override
    public Object getItem(int i) {
        return sourceData == null ? null : sourceData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as its id, so the same id maps to a different row after
        // updateListView changes the list.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        // Only a fresh inflate creates a new holder, and a recycled convertView keeps the existing
        // mHolder. That is why every findViewById below runs on each call and must stay ahead of
        // the data loading, or text would land in another row's views.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_history, null);
            mHolder = new ViewHolder();
        }

        //id加载
        mHolder.mHeaderLayout = convertView.findViewById(R.id.list_item_history_layout_header);
        mHolder.mHeaderName = convertView.findViewById(R.id.list_item_history_header_name);
        mHolder.mHeaderOther = convertView.findViewById(R.id.list_item_history_header_other);
        mHolder.mHeaderNumber = convertView.findViewById(R.id.list_item_history_header_number);
        mHolder.mHeaderDiagnose = convertView.findViewById(R.id.list_item_history_header_diagnose);
        mHolder.mHeaderKaryotype = convertView.findViewById(R.id.list_item_history_header_karyotype);

        mHolder.mDetailAge = convertView.findViewById(R.id.list_item_history_detail_age);
        mHolder.mDetailCheckDate = convertView.findViewById(R.id.list_item_history_detail_date);
        mHolder.mDetailHeight = convertView.findViewById(R.id.list_item_history_detail_height);
        mHolder.mDetailWeight = convertView.findViewById(R.id.list_item_history_detail_weight);
        mHolder.mDetailNeckCircumference = convertView.findViewById(R.id.list_item_history_detail_neck_circumference);
        mHolder.mDetailAhi = convertView.findViewById(R.id.list_item_history_detail_ahi);
        mHolder.mDetailLowestOxygenSaturation = convertView.findViewById(R.id.list_item_history_detail_oxygen);
        mHolder.mDetailRemark = convertView.findViewById(R.id.list_item_history_detail_remark);

        mHolder.mHeaderFlag = convertView.findViewById(R.id.list_item_history_header_flag);
        mHolder.mLine = convertView.findViewById(R.id.list_item_history_line);

        //数据加载
        HistoryAdapterModel adapterModel = (HistoryAdapterModel) getItem(i);
        // Only the first row of each patient has showHeader set, so the header block appears once
        // per patient.
        if (adapterModel.isShowHeader()) {
            mHolder.mHeaderLayout.setVisibility(View.VISIBLE);
            //患者姓名+序号
            mHolder.mHeaderName.setText(adapterModel.getNumber() + "." + adapterModel.getPatient().getName());
            //性别+出生日期+民族+籍贯
            String header_other = "（" + adapterModel.getPatient().getGender();
            // Each non-empty part is joined with a full-width comma, so gender "M" and birthday
            // "1990-01-01" give "（M，1990-01-01"; an empty part is skipped without leaving a
            // dangling comma.
            header_other = getAppendText(header_other, adapterModel.getPatient().getBirthday());
            header_other = getAppendText(header_other, adapterModel.getPatient().getNationality());
            header_other = getAppendText(header_other, adapterModel.getPatient().getNativePlace());
            header_other += "）";
            mHolder.mHeaderOther.setText(header_other);
            //门诊号/住院号/IC卡号
            String header_number_text = "";
            String header_number_value = "";
            // Each of the three ids is included only when non-null and not blank after trimming.
            // Labels and values are joined with "/" in the same order so they line up pairwise.
            if (adapterModel.getPatient().getHospitalId() != null && adapterModel.getPatient().getHospitalId().trim().length() > 0) {
                header_number_text = mContext.getResources().getString(R.string.home_text_information_id);
                header_number_value = adapterModel.getPatient().getHospitalId();
            }
            if (adapterModel.getPatient().getHospitalNumber() != null && adapterModel.getPatient().getHospitalNumber().trim().length() > 0) {
                if (header_number_text.length() > 0) {
                    header_number_text += "/";
                    header_number_value += "/";
                }
                header_number_text += mContext.getResources().getString(R.string.home_text_information_hospital_number);
                header_number_value += adapterModel.getPatient().getHospitalNumber();
            }
            if (adapterModel.getPatient().getCardId() != null && adapterModel.getPatient().getCardId().trim().length() > 0) {
                if (header_number_text.length() > 0) {
                    header_number_text += "/";
                    header_number_value += "/";
                }
                header_number_text += mContext.getResources().getString(R.string.home_text_information_card_id);
                header_number_value += adapterModel.getPatient().getCardId();
            }
            // With only hospital id "A1" and card id "C3" present, the text is the id label, "/",
            // the card label, then "：A1/C3". With none present it is just "：".
            mHolder.mHeaderNumber.setText(header_number_text + withColon(header_number_value));
            //入院诊断
            String header_diagnose = adapterModel.getPatient().getDiagnosis(mContext);
            // The confirmed diagnosis is appended in full-width brackets after the admission
            // diagnosis, so "D" and "S" give "D（S）". With an empty admission diagnosis no bracket
            // is opened and the text is just "S".
            if (adapterModel.getPatient().getDiagnosisSure() != null && adapterModel.getPatient().getDiagnosisSure().length() > 0) {
                if (header_diagnose != null && header_diagnose.length() > 0) {
                    header_diagnose += "（";
                }
                header_diagnose += adapterModel.getPatient().getDiagnosisSure();
                // The closing bracket is added only when an opening one appears in the text,
                // keeping the pair balanced.
                if (header_diagnose.contains("（")) {
                    header_diagnose += "）";
                }
            }
            mHolder.mHeaderDiagnose.setText(withColon(header_diagnose));
            //核型
            mHolder.mHeaderKaryotype.setText(withColon(adapterModel.getPatient().getKaryotype()));
            //提示
            if (pictureIsNull(adapterModel.getPatient().getFaceFront(adapterModel.getSection02Index()).getPath()) ||
                    pictureIsNull(adapterModel.getPatient().getFaceLeft(adapterModel.getSection02Index()).getPath()) ||
                    pictureIsNull(adapterModel.getPatient().getFaceRight(adapterModel.getSection02Index()).getPath()))
                mHolder.mHeaderFlag.setVisibility(View.VISIBLE);
            else
                mHolder.mHeaderFlag.setVisibility(View.INVISIBLE);

        } else {
            // GONE rather than INVISIBLE lets non-first rows take no space for the header, and it
            // must be set explicitly because a recycled view may come from a header row.
            mHolder.mHeaderLayout.setVisibility(View.GONE);
        }
        //增加线
        if (adapterModel.getSection02Index() != adapterModel.getPatient().getSection02().size() - 1) {
            // The divider shows only on the row of the patient's last section02 entry.
            mHolder.mLine.setVisibility(View.GONE);
        } else {
            mHolder.mLine.setVisibility(View.VISIBLE);
        }

        //身高
        mHolder.mDetailHeight.setText(withColon(adapterModel.getPatient().getHeight(adapterModel.getSection02Index())));
        //体重
        mHolder.mDetailWeight.setText(withColon(adapterModel.getPatient().getWeight(adapterModel.getSection02Index())));
        //年龄
        mHolder.mDetailAge.setText(withColon(adapterModel.getPatient().getAge(adapterModel.getSection02Index())));
        //检查日期
        mHolder.mDetailCheckDate.setText(withColon(adapterModel.getPatient().getCheckDate(adapterModel.getSection02Index())));
        //颈围
        mHolder.mDetailNeckCircumference.setText(withColon(adapterModel.getPatient().getNeckCircumference(adapterModel.getSection02Index())));
        //AHI
        mHolder.mDetailAhi.setText(withColon(adapterModel.getPatient().getAhi(adapterModel.getSection02Index())));
        //最低血氧饱和度
        mHolder.mDetailLowestOxygenSaturation.setText(withColon(adapterModel.getPatient().getLowestOxygenSaturation(adapterModel.getSection02Index())));
        //备注
        mHolder.mDetailRemark.setText(withColon(adapterModel.getPatient().getRemarks(adapterModel.getSection02Index())));

        // Returns the view that was just filled, whether it was recycled or newly inflated.
        return convertView;
    }
    //endregion

    //region PRIVATE
    //---------------------------------私有方法---------------------------------------
    private String getAppendText(String oldText, String newText) {
        // newText must be non-null, since its length is read directly.
        if (newText.length() > 0) {
            // A length of 1 means only the opening bracket is present because gender was empty, so
            // no comma goes before the first real part; "（" plus "1990-01-01" gives "（1990-01-01".
            if (oldText.length() > 1) {
                oldText += "，";
            }
            oldText += newText;
        }
        return oldText;
    }

    /**
     * Prefixes a full-width colon so each value follows its label text; null becomes a bare "："
     * rather than the word "null".
     */
    private String withColon(String text) {
        if (text == null)
            return "：";
        return "：" + text;
    }

    private boolean pictureIsNull(String path) {
        // Blank after trimming counts as missing. The header flag shows when any of the front,
        // left or right face photo paths for the row's index is missing in this sense.
        return path == null || path.trim().length() == 0;
    }

    /**
     * Keeps a reference to the given list itself, so later changes the caller makes to it show on
     * the next redraw. An empty list also triggers ToastUtil.showCommonNull.
     */
    void updateListView(List<HistoryAdapterModel> source) {
        this.sourceData = source;
        //更新列表提示
        if (this.sourceData.size() == 0)
            ToastUtil.showCommonNull(this.mContext);
        // Must come after sourceData is replaced so the ListView re-queries getCount and getView
        // against the new list.
        this.notifyDataSetChanged();
    }
    //endregion

    private class ViewHolder {

        /**
         * Container for the whole header block; it is toggled between VISIBLE and GONE as one
         * unit, so its child views need no individual hiding.
         */
        LinearLayout mHeaderLayout;
        //患者姓名+序号
        TextView mHeaderName;
        //性别+出生日期+民族+籍贯
        TextView mHeaderOther;
        //门诊号/住院号/IC卡号
        TextView mHeaderNumber;
        //入院诊断
        TextView mHeaderDiagnose;
        //核型
        TextView mHeaderKaryotype;
        //照片提示
        TextView mHeaderFlag;

        //身高
        TextView mDetailHeight;
        //体重
        TextView mDetailWeight;
        //年龄
        TextView mDetailAge;
        //检测日期
        TextView mDetailCheckDate;
        //颈围
        TextView mDetailNeckCircumference;
        //AHI
        TextView mDetailAhi;
        //最低血氧饱和度
        TextView mDetailLowestOxygenSaturation;
        //备注
        TextView mDetailRemark;

        //分割线
        View mLine;
    }
}
