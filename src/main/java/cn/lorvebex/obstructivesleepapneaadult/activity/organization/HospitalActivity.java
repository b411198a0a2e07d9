/*
 * Fills the shared search list with hospitals and returns the one the user picks. Each onStart
 * fetches the list through HttpUtil, keeps the Organization records, and turns each name into a
 * SearchModel keyed by its pinyin for sorting and the letter bar. A tapped name is matched back to
 * the first Organization with that name, which goes back to the caller under KEY_BACK_MODEL before
 * the screen closes.
 */
package cn.lorvebex.obstructivesleepapneaadult.activity.organization;

import android.content.Intent;
import android.os.Bundle;

import cn.lorvebex.obstructivesleepapneaadult.activity.SignupRegisterActivity;
import cn.lorvebex.obstructivesleepapneaadult.activity.organization.searchList.SearchListActivity;
import cn.lorvebex.obstructivesleepapneaadult.activity.organization.searchList.SearchListItemSelectedHandle;
import cn.lorvebex.obstructivesleepapneaadult.activity.organization.searchList.SearchModel;
import cn.lorvebex.obstructivesleepapneaadult.activity.organization.searchList.SearchPinyinUtil;
import cn.lorvebex.obstructivesleepapneaadult.model.Organization;
import cn.lorvebex.obstructivesleepapneaadult.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class HospitalActivity extends SearchListActivity {
    // const
    public static final String KEY_BACK_MODEL = "key_back_model";

    // application model
    private List<Organization> organizationList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置回调
        selectedHandle = new SearchListItemSelectedHandle() {
            @Override
            public void selectedHospital(String hospitalName) {
                // 查找对应的Organization对象
                Organization org = null;
                for (Organization o : organizationList) {
                    if(o.getName().equals(hospitalName)) {
                        org = o;
                        break;
                    }
                }
                if (org != null) {
                    Intent intent = new Intent(HospitalActivity.this, SignupRegisterActivity.class);
                    intent.putExtra(KEY_BACK_MODEL, org);
                    setResult(RESULT_REQUEST_RESULT_CODE, intent);
                }
                // The screen closes even when no name matches; no result is set then, so the
                // caller receives RESULT_CANCELED with no data.
                finish();
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen refetches and replaces both the
        // organization list and the shown rows.
        getHospitalList();
    }

    /* >------------------------- | 网络访问接口 | -------------------------< */

    private void getHospitalList() {
        HttpUtil.hospitalList(this, new HttpUtil.CallBackHospitalList() {
            @Override
            public void getHospitals(List<Organization> orgs) {
                organizationList = orgs;
                handleHospitalData(organizationList);
            }
        });
    }

    /* >------------------------- | 处理数据 | -------------------------< */

    private void handleHospitalData(List<Organization> data){
        List<SearchModel> sourceDataList = new ArrayList<>();
        for (Organization org : data) {
            try {
                SearchModel sourceModel = new SearchModel();
                sourceModel.setName(org.getName());
                // A name whose pinyin conversion throws is logged and left out, so it can't be
                // picked; the other names still appear.
                sourceModel.setLetters(SearchPinyinUtil.getPinYin(sourceModel.getName()));
                sourceDataList.add(sourceModel);
            } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
                badHanyuPinyinOutputFormatCombination.printStackTrace();
            }
        }
        setSourceDataList(sourceDataList);
    }
}
