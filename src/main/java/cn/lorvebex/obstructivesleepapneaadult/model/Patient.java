/*
 * Patient record holding identity and diagnosis fields plus a list of check records. It is read
 * either from server JSON or from local database rows in which some columns hold JSON text.
 * Parsing first turns those text columns into JSON values, then lets Gson map each key onto the
 * field of the same name. The check-record accessors take an index and never fail past the end:
 * getters read a detached empty record, and setters pad the list. Diagnosis text is packed from,
 * and split into, three fields using prefixes built from string resources.
 */
package cn.lorvebex.obstructivesleepapneaadult.model;

import android.content.Context;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import cn.lorvebex.dfusionlibrary.tool.DateTimeTool;
import cn.lorvebex.obstructivesleepapneaadult.R;
import cn.lorvebex.obstructivesleepapneaadult.util.ConstantUtil;

/**
 * 患者（成人阻塞性睡眠呼吸暂停）：基本信息和多次检查记录（section02）。
 * 字段名即服务器 JSON 的字段名，也是本地数据库的列名。
 */
public class Patient implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 以 JSON 文本存入数据库的列
     */
    private static final String[] JSON_COLUMNS = {"pictures", "section02", "registerDevice", "modifiedDevice"};

    private Long oid;
    private String uuid;
    /**
     * 本地数据库主键，0 表示未保存到本地
     */
    private int sqlitId;
    /**
     * 本地状态：0 待上传，1 上传中，2 编辑中（已锁定）
     */
    private int salitState;
    private String hospitalId;
    private String hospitalNumber;
    private String cardId;
    private String name;
    private String gender;
    private String birthday;
    private String nationality;
    private String nativePlace;
    private String diagnosisAhi;
    private String diagnosisSpo2;
    private String diagnosisOther;
    private String diagnosisSure;
    private String karyotype;
    private List<Picture> pictures;
    /**
     * Starts empty so a new patient can add records at once. toBean restores an empty list when
     * the parsed JSON sets this field to null.
     */
    private List<Section02> section02 = new ArrayList<>();
    private Map<String, Object> registerDevice;
    private Map<String, Object> modifiedDevice;
    private String registerOrganizationUuid;
    private Long registerUserId;

    /**
     * 新患者：生成 uuid，没有检查记录，登记人和登记机构为当前用户及其机构
     */
    public Patient() {
        // A new patient gets a new uuid here, and its register user and organization come from
        // ConstantUtil.user. When ConstantUtil.user is null, both register fields stay null.
        uuid = UUID.randomUUID().toString();
        if (ConstantUtil.user != null) {
            registerUserId = ConstantUtil.user.getOid();
            registerOrganizationUuid = ConstantUtil.user.getUserOrganizationUuid();
        }
    }

    /**
     * 一次检查记录，新记录的检查日期为今天
     */
    public static class Section02 implements Serializable {

        private static final long serialVersionUID = 1L;

        private String age;
        private String height;
        private String weight;
        /**
         * Section02 is a static nested class, so Patient reads and writes its private fields
         * directly. This initializer dates each new record today. Gson builds records through the
         * implicit no-argument constructor, so a parsed record without checkDate also gets today's
         * date.
         */
        private String checkDate = DateTimeTool.parseDateString(new Date());
        private String remarks;
        private String neckCircumference;
        private String ahi;
        private String lowestOxygenSaturation;
        private Picture faceFront;
        private Picture faceLeft;
        private Picture faceRight;
        private Picture faceRemark;
    }

    //region JSON
    /**
     * 解析一个患者，json 为空或无效时返回 null。
     * 列表和对象字段既可以是 JSON 值（服务器），也可以是 JSON 文本（本地数据库）。
     */
    public static Patient toBean(String json) {
        if (json == null) {
            return null;
        }
        try {
            return toBean(new JSONObject(json));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 解析患者列表，json 为空或无效时返回空列表
     */
    public static List<Patient> toBeanList(String json) {
        List<Patient> list = new ArrayList<>();
        if (json == null) {
            return list;
        }
        try {
            // An exception on any element ends the loop; the patients parsed before it are kept
            // and returned.
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                Patient patient = toBean(array.getJSONObject(i));
                if (patient != null) {
                    list.add(patient);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Modifies the given object in place. After trimming, a string value starting with [ or { is
     * parsed into a JSON array or object; for example, "pictures": "[{\"path\":\"a.jpg\"}]"
     * becomes a real array. Any other string, such as an empty column, is removed so the field
     * keeps its constructor value. Non-string values, JSONObject.NULL included, pass through
     * unchanged.
     */
    private static Patient toBean(JSONObject object) throws JSONException {
        for (String key : JSON_COLUMNS) {
            Object value = object.opt(key);
            if (value instanceof String) {
                String text = ((String) value).trim();
                if (text.startsWith("[")) {
                    object.put(key, new JSONArray(text));
                } else if (text.startsWith("{")) {
                    object.put(key, new JSONObject(text));
                } else {
                    object.remove(key);
                }
            }
        }
        // Gson leaves fields missing from the JSON at the constructor's values.
        Patient patient = new Gson().fromJson(object.toString(), Patient.class);
        // An explicit JSON null for section02 makes Gson set the field to null, and every record
        // accessor dereferences this list.
        if (patient != null && patient.section02 == null) {
            patient.section02 = new ArrayList<>();
        }
        return patient;
    }
    //endregion

    //region 检查记录
    public List<Section02> getSection02() {
        return section02;
    }

    /**
     * 在末尾增加一条空的检查记录
     */
    public void addSection02() {
        section02.add(new Section02());
    }

    /**
     * 读取用的记录，序号超出时返回空记录（不加入列表）
     */
    private Section02 read(int index) {
        // A record past the end, or a null slot, gives a fresh Section02 that is not stored. On a
        // one-record patient, index 5 returns "" from the text getters but today's date from
        // getCheckDate. Changes to the returned record would be lost, which is why the setters go
        // through write.
        if (index >= 0 && index < section02.size() && section02.get(index) != null) {
            return section02.get(index);
        }
        return new Section02();
    }

    /**
     * 写入用的记录，序号超出时补足记录
     */
    private Section02 write(int index) {
        // Pads the list with new records up to index. With two records, setAge(4, ...) appends
        // indices 2, 3 and 4, each dated today. The index must not be negative: a negative index
        // skips the loop and makes section02.get throw.
        while (section02.size() <= index) {
            section02.add(new Section02());
        }
        // A null slot, such as one from a JSON null element, is replaced, so the caller always
        // gets a record that is stored in the list.
        if (section02.get(index) == null) {
            section02.set(index, new Section02());
        }
        return section02.get(index);
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    private static Picture picture(Picture value) {
        // The placeholder Picture is not stored in the record. Changes to it are kept only once it
        // is passed to the matching setter.
        return value == null ? new Picture() : value;
    }

    public String getAge(int index) {
        return text(read(index).age);
    }

    public void setAge(int index, String age) {
        write(index).age = age;
    }

    public String getHeight(int index) {
        return text(read(index).height);
    }

    public void setHeight(int index, String height) {
        write(index).height = height;
    }

    public String getWeight(int index) {
        return text(read(index).weight);
    }

    public void setWeight(int index, String weight) {
        write(index).weight = weight;
    }

    public String getCheckDate(int index) {
        return text(read(index).checkDate);
    }

    public void setCheckDate(int index, String checkDate) {
        write(index).checkDate = checkDate;
    }

    public String getRemarks(int index) {
        return text(read(index).remarks);
    }

    public void setRemarks(int index, String remarks) {
        write(index).remarks = remarks;
    }

    public String getNeckCircumference(int index) {
        return text(read(index).neckCircumference);
    }

    public void setNeckCircumference(int index, String neckCircumference) {
        write(index).neckCircumference = neckCircumference;
    }

    public String getAhi(int index) {
        return text(read(index).ahi);
    }

    public void setAhi(int index, String ahi) {
        write(index).ahi = ahi;
    }

    public String getLowestOxygenSaturation(int index) {
        return text(read(index).lowestOxygenSaturation);
    }

    public void setLowestOxygenSaturation(int index, String lowestOxygenSaturation) {
        write(index).lowestOxygenSaturation = lowestOxygenSaturation;
    }

    public Picture getFaceFront(int index) {
        return picture(read(index).faceFront);
    }

    public void setFaceFront(int index, Picture faceFront) {
        write(index).faceFront = faceFront;
    }

    public Picture getFaceLeft(int index) {
        return picture(read(index).faceLeft);
    }

    public void setFaceLeft(int index, Picture faceLeft) {
        write(index).faceLeft = faceLeft;
    }

    public Picture getFaceRight(int index) {
        return picture(read(index).faceRight);
    }

    public void setFaceRight(int index, Picture faceRight) {
        write(index).faceRight = faceRight;
    }

    public Picture getFaceRemark(int index) {
        return picture(read(index).faceRemark);
    }

    public void setFaceRemark(int index, Picture faceRemark) {
        write(index).faceRemark = faceRemark;
    }
    //endregion

    //region 图片分组标记（上传时区分图片来源）
    public String getFaceKeyFront() {
        // These keys equal the Section02 field names, and the pictures key equals the Patient
        // field and column name.
        return "faceFront";
    }

    public String getFaceKeyLeft() {
        return "faceLeft";
    }

    public String getFaceKeyRight() {
        return "faceRight";
    }

    public String getFaceKeyRemark() {
        return "faceRemark";
    }

    public String getPicturesKey() {
        return "pictures";
    }
    //endregion

    //region 诊断
    /**
     * 诊断文字："AHI标题-程度;血氧标题-程度;其他"，空的部分省略
     */
    public String getDiagnosis(Context context) {
        StringBuilder builder = new StringBuilder();
        appendDiagnosis(builder, diagnosisAhi, ahiKey(context));
        appendDiagnosis(builder, diagnosisSpo2, spo2Key(context));
        appendDiagnosis(builder, diagnosisOther, "");
        return builder.toString();
    }

    /**
     * 从诊断文字拆出 AHI 程度、血氧程度和其他诊断
     */
    public void setDiagnosis(Context context, String diagnosis) {
        String ahiKey = ahiKey(context);
        String spo2Key = spo2Key(context);
        StringBuilder other = new StringBuilder();
        // All three fields are reset first, so parts missing from the new text clear the old
        // values. A null diagnosis leaves all three fields empty.
        diagnosisAhi = "";
        diagnosisSpo2 = "";
        if (diagnosis != null) {
            // Each segment is tested against the AHI prefix first, then the SpO2 prefix. A later
            // matching segment replaces an earlier one, and empty segments are dropped. Other
            // segments are rejoined with ; in their original order. So "x;A-m;;y" with prefix "A-"
            // gives diagnosisAhi "m", diagnosisSpo2 "" and diagnosisOther "x;y", and getDiagnosis
            // then returns "A-m;x;y".
            for (String value : diagnosis.split(";")) {
                if (value.startsWith(ahiKey)) {
                    diagnosisAhi = value.substring(ahiKey.length());
                } else if (value.startsWith(spo2Key)) {
                    diagnosisSpo2 = value.substring(spo2Key.length());
                } else if (value.length() > 0) {
                    appendDiagnosis(other, value, "");
                }
            }
        }
        diagnosisOther = other.toString();
    }

    private static void appendDiagnosis(StringBuilder builder, String value, String key) {
        // The separator goes only between non-empty parts, so the result never has a leading,
        // trailing or doubled semicolon.
        if (value != null && value.length() > 0) {
            if (builder.length() > 0) {
                builder.append(";");
            }
            builder.append(key).append(value);
        }
    }

    /**
     * 与 GHDWindow 相同的前缀：标题去掉全角冒号再加 "-"
     */
    private static String ahiKey(Context context) {
        // Both diagnosis methods build their prefix here, so text written by getDiagnosis splits
        // back correctly in setDiagnosis.
        return context.getString(R.string.window_ghd_ahi_title).replace("：", "") + "-";
    }

    private static String spo2Key(Context context) {
        return context.getString(R.string.window_ghd_spo2_title).replace("：", "") + "-";
    }
    //endregion

    //region 基本信息
    public Long getOid() {
        return oid;
    }

    public String getUuid() {
        return uuid;
    }

    public int getSqlitId() {
        return sqlitId;
    }

    public void setSqlitId(int sqlitId) {
        this.sqlitId = sqlitId;
    }

    public int getSalitState() {
        return salitState;
    }

    public void setSalitState(int salitState) {
        this.salitState = salitState;
    }

    /**
     * The basic-info getters turn null into "", while the setters store the value as given, null
     * included. oid, uuid, pictures and registerOrganizationUuid are returned as stored and may be
     * null.
     */
    public String getHospitalId() {
        return text(hospitalId);
    }

    public void setHospitalId(String hospitalId) {
        this.hospitalId = hospitalId;
    }

    public String getHospitalNumber() {
        return text(hospitalNumber);
    }

    public void setHospitalNumber(String hospitalNumber) {
        this.hospitalNumber = hospitalNumber;
    }

    public String getCardId() {
        return text(cardId);
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getName() {
        return text(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return text(gender);
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return text(birthday);
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getNationality() {
        return text(nationality);
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public String getNativePlace() {
        return text(nativePlace);
    }

    public void setNativePlace(String nativePlace) {
        this.nativePlace = nativePlace;
    }

    public String getDiagnosisSure() {
        return text(diagnosisSure);
    }

    public void setDiagnosisSure(String diagnosisSure) {
        this.diagnosisSure = diagnosisSure;
    }

    public String getKaryotype() {
        return text(karyotype);
    }

    public void setKaryotype(String karyotype) {
        this.karyotype = karyotype;
    }

    public List<Picture> getPictures() {
        return pictures;
    }

    /**
     * 保存一份副本（调用方可能传入 subList）
     */
    public void setPictures(List<Picture> pictures) {
        // Later changes to the caller's list do not reach the patient. getPictures, however,
        // returns the stored list itself, so changes made through it do.
        this.pictures = pictures == null ? null : new ArrayList<>(pictures);
    }

    public void setRegisterDevice(Map<String, Object> registerDevice) {
        this.registerDevice = registerDevice;
    }

    public void setModifiedDevice(Map<String, Object> modifiedDevice) {
        this.modifiedDevice = modifiedDevice;
    }

    public String getRegisterOrganizationUuid() {
        return registerOrganizationUuid;
    }
    //endregion
}
