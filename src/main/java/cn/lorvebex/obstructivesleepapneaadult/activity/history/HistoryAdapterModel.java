/*
 * Holds one history row and flattens patients into rows. toItem emits one model per section02
 * entry of each patient, in patient order. It marks only each patient's first entry to show the
 * header and numbers patients downward from count.
 */
package cn.lorvebex.obstructivesleepapneaadult.activity.history;

import cn.lorvebex.obstructivesleepapneaadult.model.Patient;

import java.util.ArrayList;
import java.util.List;

class HistoryAdapterModel {

    private Patient patient;
    /**
     * Index into the patient's section02 list, which the adapter passes to every per-examination
     * getter.
     */
    private int section02Index;
    private boolean showHeader;
    private int number;

    Patient getPatient() {
        return patient;
    }

    void setPatient(Patient patient) {
        this.patient = patient;
    }

    int getSection02Index() {
        return section02Index;
    }

    void setSection02Index(int section02Index) {
        this.section02Index = section02Index;
    }

    boolean isShowHeader() {
        return showHeader;
    }

    void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    /**
     * Patients whose section02 is null are skipped, and an empty list adds no rows. With count 10
     * and three patients, the numbers are 10, 9 and 8. Because i also counts skipped patients, a
     * skipped patient's number is left unused.
     */
    static List<HistoryAdapterModel> toItem(List<Patient> source, int count) {
        List<HistoryAdapterModel> result = new ArrayList<>();
        for (int i = 0; i < source.size(); i++) {
            Patient temp = source.get(i);
            if (temp.getSection02() == null)
                continue;
            for (int k = 0; k < temp.getSection02().size(); k++) {
                HistoryAdapterModel tempModel = new HistoryAdapterModel();
                tempModel.setPatient(temp);
                tempModel.setSection02Index(k);
                tempModel.setShowHeader(k == 0);
                tempModel.setNumber(count - i);
                result.add(tempModel);
            }
        }
        return result;
    }
}
