/*
 * Drives the home screen's patient and examination form. initWidget must run first, because it
 * looks up every field from the activity; the other methods then fill the fields from a Patient,
 * blank them, copy them back into a Patient, or validate them before saving. Patient-wide values
 * (ids, name, gender, birthday, nation, diagnosis, karyotype) are single values. Height, weight,
 * neck circumference, AHI, lowest oxygen saturation, check date, remark and age are read and
 * written for one record index. The age field is never loaded from the model: getAge recomputes it
 * from birthday and check date whenever the ID number, birthday or check date changes, and after a
 * patient is bound.
 */
package cn.lorvebex.obstructivesleepapneaadult.activity.home;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.widget.Button;

import cn.lorvebex.dfusionlibrary.dialog.AlertDialog;
import cn.lorvebex.dfusionlibrary.tool.AssistTool;
import cn.lorvebex.dfusionlibrary.tool.DateTimeTool;
import cn.lorvebex.dfusionlibrary.widget.choice.RadioGroupView;
import cn.lorvebex.dfusionlibrary.widget.edit.InputButtonView;
import cn.lorvebex.dfusionlibrary.widget.edit.InputView;
import cn.lorvebex.obstructivesleepapneaadult.R;
import cn.lorvebex.obstructivesleepapneaadult.model.Patient;
import cn.lorvebex.obstructivesleepapneaadult.util.ConstantUtil;
import cn.lorvebex.obstructivesleepapneaadult.util.ToastUtil;

import java.util.Date;

/**
 * 首页 - 页面显示
 */

public class HomeView {
    // 病人数据
    private InputView mHospitalId;
    private InputView mHospitalNumber;
    InputView mIdCard;
    private InputView mPatientName;
    private RadioGroupView mPatientGenderGroup;
    InputButtonView mPatientBirthday;
    InputView mPatientAge;
    InputButtonView mPatientNation;
    InputButtonView mPatientNativePlace;
    InputButtonView mDiagnose;
    private RadioGroupView mDiagnoseSure;
    private InputView mKaryotype;
    // 检查数据
    InputView mHeight;
    InputView mWeight;
    InputView mNeckCircumference;
    private InputView mAhi;
    private InputView mLowestOxygenSaturation;
    InputButtonView mCheckDate;
    private InputView mRemark;
    // 图片列表
    PictureViewList mPictureListView;
    // 保存
    Button mSaveBtn;

    /**
     * 组件初始化
     *
     * @param activity 上下文
     */
    public void initWidget(Activity activity) {
        // 病人数据
        mHospitalId = activity.findViewById(R.id.home_information_input_id);
        mHospitalNumber = activity.findViewById(R.id.home_information_input_hospital_number);
        mIdCard = activity.findViewById(R.id.home_information_inputButton_card_id);
        mPatientName = activity.findViewById(R.id.home_information_input_name);
        mPatientGenderGroup = activity.findViewById(R.id.home_information_group_gander);
        mPatientBirthday = activity.findViewById(R.id.home_information_inputButton_birthday);
        mPatientAge = activity.findViewById(R.id.home_information_input_age);
        mPatientNation = activity.findViewById(R.id.home_information_inputButton_nation);
        mPatientNativePlace = activity.findViewById(R.id.home_information_inputButton_native_place);
        mDiagnose = activity.findViewById(R.id.home_information_input_diagnose);
        mDiagnoseSure = activity.findViewById(R.id.home_information_input_diagnose_sure);
        mKaryotype = activity.findViewById(R.id.home_information_input_karyotype);
        // 检查数据
        mHeight = activity.findViewById(R.id.home_information_input_height);
        mWeight = activity.findViewById(R.id.home_information_input_wight);
        mNeckCircumference = activity.findViewById(R.id.home_information_input_neck_circumference);
        mAhi = activity.findViewById(R.id.home_information_input_ahi);
        mLowestOxygenSaturation = activity.findViewById(R.id.home_information_input_lowest_oxygen_saturation);
        mCheckDate = activity.findViewById(R.id.home_information_inputButton_check_date);
        mRemark = activity.findViewById(R.id.home_information_input_remark);
        // 图片列表
        mPictureListView = activity.findViewById(R.id.home_information_picture_grid_view);
        // 保存
        mSaveBtn = activity.findViewById(R.id.home_button_save);
        // 设置输入框类型
        mHeight.setInputType(InputType.TYPE_CLASS_PHONE);
        mWeight.setInputType(InputType.TYPE_CLASS_PHONE);
        mNeckCircumference.setInputType(InputType.TYPE_CLASS_PHONE);
        mAhi.setInputType(InputType.TYPE_CLASS_PHONE);
        mLowestOxygenSaturation.setInputType(InputType.TYPE_CLASS_PHONE);
    }

    /**
     * 设置查询ID
     *
     * @param searchId 病历ID
     */
    void setSearchId(String searchId) {
        // The trimmed length picks the target field. A 7-character id goes into the hospital
        // number and an 8-character one into the hospital id, so " 1234567 " fills the hospital
        // number with "1234567". Any other length, or null or empty input, leaves both fields
        // untouched.
        if (searchId != null && searchId.length() > 0) {
            if (searchId.trim().length() == 7) {
                mHospitalNumber.setInputText(searchId.trim());
            } else if (searchId.trim().length() == 8) {
                mHospitalId.setInputText(searchId.trim());
            }
        }
    }

    /**
     * 绑定数据到页面
     *
     * @param patient 病人数据
     * @param index   病历序号
     * @param context 上下文
     */
    void initViewData(Patient patient, int index, Context context) {
        // Patient-wide values are set first, then the values of the record at index. The check
        // date must already be in its field when getAge runs at the end, because age is derived
        // from the displayed birthday and check date.
        mHospitalId.setInputText(patient.getHospitalId());
        mHospitalNumber.setInputText(patient.getHospitalNumber());
        mIdCard.setInputText(patient.getCardId());
        mPatientName.setInputText(patient.getName());
        mPatientGenderGroup.setDataChecked(patient.getGender());
        mPatientBirthday.setInputText(patient.getBirthday());
        mPatientNation.setInputText(patient.getNationality());
        mPatientNativePlace.setInputText(patient.getNativePlace());
        mDiagnose.setInputText(patient.getDiagnosis(context));
        mDiagnoseSure.setDataChecked(patient.getDiagnosisSure());
        mKaryotype.setInputText(patient.getKaryotype());

        mHeight.setInputText(patient.getHeight(index));
        mWeight.setInputText(patient.getWeight(index));
        mCheckDate.setInputText(patient.getCheckDate(index));
        mRemark.setInputText(patient.getRemarks(index));
        mNeckCircumference.setInputText(patient.getNeckCircumference(index));
        mAhi.setInputText(patient.getAhi(index));
        mLowestOxygenSaturation.setInputText(patient.getLowestOxygenSaturation(index));
        // A non-null, non-zero oid switches the button label to the update string. A null or 0 oid
        // gives the save string.
        if (patient.getOid() != null && patient.getOid() != 0) {
            mSaveBtn.setText(context.getResources().getString(R.string.common_action_update));
        } else {
            mSaveBtn.setText(context.getResources().getString(R.string.common_action_save));
        }
        mPatientAge.setInputText(getAge());
    }

    /**
     * 清空页面
     */
    void clearData(Context context) {
        // Every field is blanked except the check date, which is set to today through
        // DateTimeTool, so a fresh entry starts dated now. The button label returns to save.
        mHospitalId.setInputText("");
        mHospitalNumber.setInputText("");
        mIdCard.setInputText("");
        mPatientName.setInputText("");
        mPatientGenderGroup.setDataChecked("");
        mCheckDate.setInputText(DateTimeTool.parseDateString(new Date()));
        mPatientBirthday.setInputText("");
        mPatientAge.setInputText("");
        mPatientNation.setInputText("");
        mPatientNativePlace.setInputText("");
        mHeight.setInputText("");
        mWeight.setInputText("");
        mDiagnose.setInputText("");
        mDiagnoseSure.setDataChecked("");
        mKaryotype.setInputText("");
        mNeckCircumference.setInputText("");
        mAhi.setInputText("");
        mLowestOxygenSaturation.setInputText("");
        mRemark.setInputText("");
        mSaveBtn.setText(context.getResources().getString(R.string.common_action_save));
    }

    /**
     * 绑定数据到模型
     *
     * @param patient 病人数据
     * @param index   病历序号
     * @param context 上下文
     * @return 病人数据
     */
    Patient bindingModel(Patient patient, int index, Context context) {
        // With no patient passed in, a new one is created and only it gets a register device. The
        // modified device is set on every call. The given object is changed in place and returned,
        // so a non-null argument comes back as the same instance.
        if (patient == null) {
            patient = new Patient();
            patient.setRegisterDevice(ConstantUtil.device(context));
        }
        patient.setModifiedDevice(ConstantUtil.device(context));
        patient.setHospitalId(mHospitalId.getInputText());
        patient.setHospitalNumber(mHospitalNumber.getInputText());
        patient.setCardId(mIdCard.getInputText());
        patient.setName(mPatientName.getInputText());
        patient.setGender(mPatientGenderGroup.getDataChecked());
        patient.setBirthday(mPatientBirthday.getInputText());
        patient.setNationality(mPatientNation.getInputText());
        patient.setNativePlace(mPatientNativePlace.getInputText());
        patient.setDiagnosis(context, mDiagnose.getInputText());
        patient.setDiagnosisSure(mDiagnoseSure.getDataChecked());
        patient.setKaryotype(mKaryotype.getInputText());

        // Age is stored from the displayed text that getAge filled, so the stored value is
        // whatever the form showed when this ran.
        patient.setAge(index, mPatientAge.getInputText());
        patient.setHeight(index, mHeight.getInputText());
        patient.setWeight(index, mWeight.getInputText());
        patient.setCheckDate(index, mCheckDate.getInputText());
        patient.setRemarks(index, mRemark.getInputText());
        patient.setNeckCircumference(index, mNeckCircumference.getInputText());
        patient.setAhi(index, mAhi.getInputText());
        patient.setLowestOxygenSaturation(index, mLowestOxygenSaturation.getInputText());
        return patient;
    }

    /**
     * 检查
     *
     * @param context 上下文
     * @return true:正确
     */
    boolean checkOk(Context context) {
        // At least one of hospital id, hospital number and ID card must be non-blank. The checks
        // run in order and stop at the first failure, each showing its own message, so only one
        // error is reported per call.
        if (isNull(mHospitalId.getInputText()) && isNull(mHospitalNumber.getInputText()) && isNull(mIdCard.getInputText())) {
            ToastUtil.showHomeKeyNull(context);
            return false;
        }
        // 注1：身份证号
        if (!isNull(mIdCard.getInputText())) {
            // A non-empty result from the validator is taken as the error text and shown in a
            // dialog. An empty result passes.
            String result = AssistTool.judgeIdDCardValidate(mIdCard.getInputText().trim());
            if (result.length() > 0) {
                AlertDialog.showDialog(context, result);
                return false;
            }
        }
        // 注2：检查数据
        // 颈围
        if (!isNull(mNeckCircumference.getInputText())) {
            // Accepts 0 to 60 inclusive, with decimals. For example, 38.5 passes, while 61 fails,
            // and so does "abc", which number turns into -1.
            double d = number(mNeckCircumference.getInputText(), false);
            if (d < 0 || d > 60) {
                ToastUtil.showHomeCircumferenceError(context);
                return false;
            }
        }
        // AHI
        if (!isNull(mAhi.getInputText())) {
            // AHI accepts 0 to 200 inclusive, with decimals, so 0 and 200.0 both pass.
            double d = number(mAhi.getInputText(), false);
            if (d < 0 || d > 200) {
                ToastUtil.showHomeAHIError(context);
                return false;
            }
        }
        // 最低血氧饱和度
        if (!isNull(mLowestOxygenSaturation.getInputText())) {
            // Lowest oxygen saturation must be a whole number, so a decimal such as 85.5 fails too.
            int i = (int) number(mLowestOxygenSaturation.getInputText(), true);
            // 0 and 100 both pass. 101 fails, and so does the -1 returned for text that does not
            // parse as an int.
            if (i < 0 || i > 100) {
                ToastUtil.showHomeLowestOxygenError(context);
                return false;
            }
        }
        // A blank optional field skips its check entirely, so a form with only one key field
        // filled in passes.
        return true;
    }

    /**
     * The text as a number (a whole one when asked), or -1, outside every range above, when it
     * does not parse, so that the field's own prompt shows.
     */
    private static double number(String text, boolean whole) {
        try {
            // The text is not trimmed first. Integer.parseInt rejects surrounding spaces, so " 85"
            // fails the whole-number path, while Double.parseDouble ignores leading and trailing
            // whitespace.
            return whole ? Integer.parseInt(text) : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * 身份证事件
     */
    void idCardChanged() {
        // Only a trimmed length of exactly 18, a full ID number, triggers the fill; characters 6
        // to 13 are read as yyyyMMdd, e.g. 19800215 becomes 1980-02-15.
        if (mIdCard.getInputText() != null && mIdCard.getInputText().trim().length() == 18) {
            String birthday = mIdCard.getInputText().trim().substring(6, 14);
            String d = birthday.substring(0, 4) + "-" + birthday.substring(4, 6) + "-" + birthday.substring(6, 8);
            mPatientBirthday.setInputText(d);
            // The age is refreshed right after the birthday is written, because getAge reads the
            // birthday back from its field.
            mPatientAge.setInputText(getAge());
        }
    }

    /**
     * 生日事件
     */
    void birthdayChanged(String birthday) {
        // The field is set before computing age because getAge reads the birthday from the view,
        // not from this argument.
        mPatientBirthday.setInputText(birthday);
        mPatientAge.setInputText(getAge());
    }

    /**
     * 检测日期事件
     */
    void checkDateChanged(String checkDate) {
        // The check date is written to its field before the age is recomputed, since getAge reads
        // it from there.
        mCheckDate.setInputText(checkDate);
        mPatientAge.setInputText(getAge());
    }

    /**
     * 获取年龄
     *
     * @return 年龄
     */
    private String getAge() {
        // Age is computed only when both birthday and check date are non-blank; otherwise the
        // empty result clears the age field. A result from AssistTool.getAge is cut before its
        // first 岁, so "35岁" becomes "35". Text without that character is returned unchanged.
        if (!isNull(mPatientBirthday.getInputText()) && !isNull(mCheckDate.getInputText())) {
            String age = AssistTool.getAge(mPatientBirthday.getInputText(), mCheckDate.getInputText());
            if (age.length() > 0) {
                if (age.contains("岁")) {
                    age = age.substring(0, age.indexOf("岁"));
                }
            }
            return age;
        }
        return "";
    }

    /**
     * 判断是否为空
     *
     * @param value 值
     * @return true:空
     */
    private boolean isNull(String value) {
        // Null and whitespace-only text both count as empty.
        return value == null || value.trim().length() == 0;
    }
}
