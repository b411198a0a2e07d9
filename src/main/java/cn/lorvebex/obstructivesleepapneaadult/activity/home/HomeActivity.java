/*
 * Runs the patient entry form, either as the home screen or, when started with VALUE_KEY_IS_HOME
 * set to false, as an editor for one patient passed in the intent. initBundle builds the views and
 * loads a Patient and a section index into HomeView and a picture list. In home mode it then
 * starts the sync service and releases database locks; in edit mode it locks the patient's row.
 * Picker windows and the camera report back through onActivityResult, which fills form fields or
 * edits the picture list. Saving copies the form into the model, writes it on a background thread
 * and reports through MyHandler: message 2 for success, 3 for failure, and 4 to finish after an
 * unlock.
 */
package cn.lorvebex.obstructivesleepapneaadult.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.activity.camera.CameraActivity;
import cn.lorvebex.dfusionlibrary.activity.picture.PicturePreviewActivity;
import cn.lorvebex.dfusionlibrary.dialog.loading.LoadingDialog;
import cn.lorvebex.dfusionlibrary.tool.DateTimeTool;
import cn.lorvebex.dfusionlibrary.tool.DeviceTool;
import cn.lorvebex.dfusionlibrary.tool.VersionTool;
import cn.lorvebex.dfusionlibrary.widget.edit.InputButtonView;
import cn.lorvebex.dfusionlibrary.widget.edit.InputView;
import cn.lorvebex.dfusionlibrary.window.nationality.NationalityPickerWindow;
import cn.lorvebex.dfusionlibrary.window.place.PlacePickerWindow;
import cn.lorvebex.dfusionlibrary.window.time.DatePickerWindow;
import cn.lorvebex.obstructivesleepapneaadult.R;
import cn.lorvebex.obstructivesleepapneaadult.activity.BaseActivity;
import cn.lorvebex.obstructivesleepapneaadult.activity.FaceDiagnosisActivity;
import cn.lorvebex.obstructivesleepapneaadult.activity.SettingActivity;
import cn.lorvebex.obstructivesleepapneaadult.activity.history.HistoryActivity;
import cn.lorvebex.obstructivesleepapneaadult.activity.organization.searchList.SearchEtitText;
import cn.lorvebex.obstructivesleepapneaadult.constant.ConfigurationConstant;
import cn.lorvebex.obstructivesleepapneaadult.model.Patient;
import cn.lorvebex.obstructivesleepapneaadult.model.Picture;
import cn.lorvebex.obstructivesleepapneaadult.service.SynchrodataService;
import cn.lorvebex.obstructivesleepapneaadult.sqlit.PatientModelDB;
import cn.lorvebex.obstructivesleepapneaadult.util.ConstantUtil;
import cn.lorvebex.obstructivesleepapneaadult.util.HttpUtil;
import cn.lorvebex.obstructivesleepapneaadult.util.ToastUtil;
import cn.lorvebex.obstructivesleepapneaadult.window.GHDWindow;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HomeActivity extends BaseActivity implements View.OnClickListener, InputButtonView.OnButtonClickListener, InputView.OnInputViewTextChangeListener {
    /**
     * Request codes handed to the pickers and the camera; onActivityResult tells results apart
     * only by these, so each value must stay distinct.
     */
    private static final int RESULT_REQUEST_CAMERA = 1;
    private static final int RESULT_REQUEST_CAMERA_OTHER = 9;
    private static final int RESULT_REQUEST_BIRTHDAY = 2;
    private static final int RESULT_REQUEST_NATIVE_PLACE = 3;
    private static final int RESULT_REQUEST_NATION = 5;
    private static final int RESULT_REQUEST_CHECK_DATE = 6;
    private static final int RESULT_REQUEST_DIAGNOSE = 8;

    /**
     * Holds the form widgets and copies values between them and the Patient model.
     */
    private HomeView mHolder = new HomeView();

    /**
     * Read with a default of true everywhere, so the activity acts as the home screen unless a
     * caller passes false.
     */
    public static final String VALUE_KEY_IS_HOME = "value_key_is_home";

    public static final String VALUE_KEY_MODEL = "value_key_model";
    /**
     * Index of the section of the model that the form shows and writes back.
     */
    public static final String VALUE_KEY_SECTION02_INDEX = "value_key_section02_index";

    // 对应数据
    private Patient model;
    /**
     * Reset to 0 by clearData, taken from the intent in initBundle, and moved to a newly added
     * section by searchPatient.
     */
    private int section02Index = 0;

    // 其他信息
    private List<Picture> pictureInfoList = new ArrayList<Picture>();
    /**
     * Background threads post their results here so that UI work runs back on the thread that
     * created the activity.
     */
    private Handler handler = new MyHandler(this);

    /**
     * Static, so it outlives this instance; the home-mode instance sets it when it starts the
     * service and stops it in onDestroy.
     */
    private static Intent serviceIntent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBundle();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or camera leaves the form and pictures unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Replaces the entry at the selected slot: removing it and inserting at the same index
        // keeps the list size and the slot order unchanged.
        if (requestCode == RESULT_REQUEST_CAMERA) {
            pictureInfoList.remove(mHolder.mPictureListView.getCurrentPosition());
            String path = data.getStringExtra(CameraActivity.RESULT_URL);
            pictureInfoList.add(mHolder.mPictureListView.getCurrentPosition(), new Picture(path));
            updatePictureViewData();
        }
        // Inserts just before the trailing empty placeholder so the placeholder stays last; with 6
        // entries the new picture goes to index 5.
        if (requestCode == RESULT_REQUEST_CAMERA_OTHER) {
            String path = data.getStringExtra(CameraActivity.RESULT_URL);
            pictureInfoList.add(pictureInfoList.size() - 1, new Picture(path));
            updatePictureViewData();
        } else if (requestCode == RESULT_REQUEST_BIRTHDAY) {
            // The chosen date goes through HomeView rather than straight into the field, so the
            // form can react to the change.
            mHolder.birthdayChanged(data.getStringExtra(DatePickerWindow.RESULT_DATE_DETAIL));
        } else if (requestCode == RESULT_REQUEST_NATIVE_PLACE) {
            mHolder.mPatientNativePlace.setInputText(data.getStringExtra(PlacePickerWindow.RESULT_PLACE));
        } else if (requestCode == RESULT_REQUEST_NATION) {
            mHolder.mPatientNation.setInputText(data.getStringExtra(NationalityPickerWindow.RESULT_NATIONALIT));
        } else if (requestCode == RESULT_REQUEST_CHECK_DATE) {
            mHolder.checkDateChanged(data.getStringExtra(DatePickerWindow.RESULT_DATE_DETAIL));
        } else if (requestCode == RESULT_REQUEST_DIAGNOSE) {
            mHolder.mDiagnose.setInputText(data.getStringExtra(GHDWindow.RESULT_VALUE));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The static flag is set outside this class; clearing it before finishing means only the
        // first activity restarted after it was set closes.
        if (ConstantUtil.thisActivityClose) {
            ConstantUtil.thisActivityClose = false;
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only has an effect in home mode, the only mode that started the service.
        stopSynchrodataService();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In home mode Back uses the double-press exit and is consumed. In edit mode it starts
            // the background unlock, which finishes the activity through message 4, and the key
            // still goes on to super.onKeyDown.
            if (getIntent().getBooleanExtra(VALUE_KEY_IS_HOME, true)) {
                exit();
                return true;
            }

            else {
                unlock();
            }
        }

        return super.onKeyDown(keyCode, event);
    }
    /**
     * Time of the last Back press that showed the quit toast; starting at 0 makes the first press
     * always show it.
     */
    private long exitTime = 0;
    private void exit()
    {
        // A second press within 2000 ms finishes. Presses at t and t+1500 close the screen;
        // presses at t and t+2500 show the toast again and restart the window.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            ToastUtil.showCommonQuit(this);
            exitTime = System.currentTimeMillis();
        }
        else {
            finish();
        }
    }

    private void updateApk() {
        // Hands the version check to VersionTool; called only in home mode from initBundle.
        VersionTool.version (
                this,
                "1000000001",
                ConfigurationConstant.PUBLISHED_IN_LORVEBEX
        );
    }

    @Override
    public void onClick(int viewId) {
        switch (viewId) {
            case R.id.home_information_inputButton_birthday:
                Date date = new Date();
                // Presets the picker to today when the birthday field is null or blank, otherwise
                // to the field's current value parsed by DateTimeTool.
                DatePickerWindow.show(this, (mHolder.mPatientBirthday.getInputText() == null || mHolder.mPatientBirthday.getInputText().toString().trim().length() <= 0) ? date : DateTimeTool.parseDate(mHolder.mPatientBirthday.getInputText()), RESULT_REQUEST_BIRTHDAY);
                break;
            case R.id.home_information_inputButton_native_place:
                PlacePickerWindow.show(this, 1, RESULT_REQUEST_NATIVE_PLACE);
                break;
            case R.id.home_information_inputButton_nation:
                NationalityPickerWindow.show(this, RESULT_REQUEST_NATION);
                break;
            case R.id.home_information_inputButton_check_date:
                Date check = new Date();
                // Same preset rule as the birthday picker, applied to the check date, with an
                // extra argument of 2 for the picker.
                DatePickerWindow.show(this, (mHolder.mCheckDate.getInputText() == null || mHolder.mCheckDate.getInputText().toString().trim().length() <= 0) ? check : DateTimeTool.parseDate(mHolder.mCheckDate.getInputText()), 2, RESULT_REQUEST_CHECK_DATE);
                break;
            case R.id.home_information_input_diagnose:
                GHDWindow.show(this, mHolder.mDiagnose.getInputText(), RESULT_REQUEST_DIAGNOSE);
                break;
        }
    }

    @Override
    public void onInputeViewTextChanged(View inputView, CharSequence s, int start, int before, int count) {
        // Only the ID card field is watched; HomeView.idCardChanged handles the new text.
        if (inputView.getId() == R.id.home_information_inputButton_card_id) {
            mHolder.idCardChanged();
        }
    }

    @Override
    public void onInputViewSearchEvent() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_button_save:
                // The save runs only after HomeView.checkOk accepts the form.
                if (mHolder.checkOk(this)) {
                    saveData();
                }
                break;
            case R.id.navigation_setting:
                gotoSettingActivity();
                break;
            case R.id.navigation_history:
                gotoHistoryActivity();
                break;
        }
    }

    private void initBundle() {

        // The layout and widgets must exist before clearData and initViewData use them. clearData
        // sets a fresh Patient and index 0, which the intent extras may then override.
        setContentView(R.layout.activity_home);

        initNavigation();
        initWidget();
        initAction();
        clearData();


        // Without this extra the model stays the empty Patient from clearData.
        if (getIntent().hasExtra(VALUE_KEY_MODEL)) {
            model = (Patient) getIntent().getSerializableExtra(VALUE_KEY_MODEL);
            section02Index = getIntent().getIntExtra(VALUE_KEY_SECTION02_INDEX, 0);
        }

        initViewData();
        // Home mode releases database locks through the unlock overload that takes no id. Edit
        // mode marks the model with state 2, the same value bindingData later writes, and locks
        // its row by sqlite id.
        if (getIntent().getBooleanExtra(VALUE_KEY_IS_HOME, true)) {
            startSynchrodataService();
            updateApk();
            // Database calls run off the main thread.
            new Thread(new Runnable() {
                public void run() {
                    PatientModelDB.unlock(HomeActivity.this);
                }
            }).start();
		}
        else {
            model.setSalitState(2);
            new Thread(new Runnable() {
				public void run() {
					PatientModelDB.lock(HomeActivity.this, model.getSqlitId());
				}
			}).start();
		}

    }

    private void initNavigation() {
        // Home mode shows the search box plus the settings and history buttons; edit mode shows a
        // title bar whose back button unlocks the record.
        if (getIntent().getBooleanExtra(VALUE_KEY_IS_HOME, true)) {
            findViewById(R.id.navigation_layout_title).setVisibility(View.GONE);
            findViewById(R.id.navigation_layout_home).setVisibility(View.VISIBLE);
            ((SearchEtitText) findViewById(R.id.navigation_search)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the search IME action runs a search, and the box is cleared afterwards;
                    // other actions return false so the default handling runs.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        searchPatient(v.getText().toString());
                        v.setText("");
                        return true;
                    }
                    return false;
                }
            });
            findViewById(R.id.navigation_setting).setOnClickListener(this);
            findViewById(R.id.navigation_history).setOnClickListener(this);
        } else {
            findViewById(R.id.navigation_layout_title).setVisibility(View.VISIBLE);
            findViewById(R.id.navigation_layout_home).setVisibility(View.GONE);
            findViewById(R.id.navigation_back).setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					unlock();
				}
			});
        }
    }

    /**
     * The row is unlocked first, and message 4 finishes the activity only after that, so the
     * screen closes after the lock is released.
     */
    private void unlock() {
        new Thread(new Runnable() {
			public void run() {
				PatientModelDB.unlock(HomeActivity.this, model.getSqlitId());
				handler.sendEmptyMessage(4);
			}
		}).start();
    }

    private void initWidget() {
        mHolder.initWidget(this);

        // Both camera request codes are passed so the picture list can start the camera with them:
        // one for a fixed slot, one for adding an extra picture.
        mHolder.mPictureListView.init(this, RESULT_REQUEST_CAMERA, RESULT_REQUEST_CAMERA_OTHER);
    }

    private void initAction() {
        mHolder.mSaveBtn.setOnClickListener(this);

        mHolder.mPatientBirthday.setOnButtonClickListener(this);
        mHolder.mPatientNativePlace.setOnButtonClickListener(this);
        mHolder.mPatientNation.setOnButtonClickListener(this);
        mHolder.mDiagnose.setOnButtonClickListener(this);
        mHolder.mCheckDate.setOnButtonClickListener(this);

        mHolder.mIdCard.setOnEditTextChangeListener(this);

        // Each position given to these callbacks indexes pictureInfoList directly.
        mHolder.mPictureListView.setListener(new PictureViewList.PictureViewListListener() {
            @Override
            public void previewPicture(int position) {
                ArrayList<String> list = new ArrayList<String>();
                int index = 0;
                // A fixed face slot is previewed on its own. Extra pictures are previewed as one
                // list from index 4 up to, not including, the trailing add placeholder, with the
                // position shifted by 4. For example, position 6 opens the preview at index 2.
                if (position < 4) {
                    list.add(pictureInfoList.get(position).getPath());
                    index = 0;
                } else {
                    for (int i = 4; i < pictureInfoList.size() - 1; i++) {
                        list.add(pictureInfoList.get(i).getPath());
                    }
                    index = position - 4;
                }
                PicturePreviewActivity.show(HomeActivity.this, list, index);
            }

            @Override
            public void deletePicture(int position) {
                // A fixed face slot is emptied in place so the four slots keep their positions; an
                // extra picture is removed, shifting later ones down.
                if (position < 4) {
                    pictureInfoList.set(position, new Picture());
                } else {
                    pictureInfoList.remove(position);
                }
                updatePictureViewData();
            }

            @Override
            public void intelligentDiagnosis(int position) {
                Intent intent = new Intent(HomeActivity.this, FaceDiagnosisActivity.class);
                // Sends the chosen picture path and the form's current height, weight, age and
                // neck text as they are, without saving them first.
                intent.putExtra("intent_picture_path", pictureInfoList.get(position).getPath());
                intent.putExtra("intent_height", mHolder.mHeight.getInputText());
                intent.putExtra("intent_weight", mHolder.mWeight.getInputText());
                intent.putExtra("intent_age", mHolder.mPatientAge.getInputText());
                intent.putExtra("intent_neck", mHolder.mNeckCircumference.getInputText());
                startActivity(intent);
            }

            @Override
            public void groupButtonChanged(int position, String remark) {
                // The remark lives on the Picture and reaches the model only when bindingData runs
                // on save.
                pictureInfoList.get(position).setRemark(remark);
            }
        });
    }

    /**
     * Builds the list as front, left, right and remark face pictures of the current section at 0
     * to 3, then any extra pictures, then one empty Picture that always stays last. With two
     * extras the size is 7.
     */
    private void initViewData() {
        pictureInfoList = new ArrayList<Picture>();
        pictureInfoList.add(model.getFaceFront(section02Index));
        pictureInfoList.add(model.getFaceLeft(section02Index));
        pictureInfoList.add(model.getFaceRight(section02Index));
        pictureInfoList.add(model.getFaceRemark(section02Index));

        List<Picture> urls = model.getPictures();
        if (urls != null && urls.size() > 0) {
            pictureInfoList.addAll(urls);
        }
        pictureInfoList.add(new Picture());

        mHolder.initViewData(model, section02Index, this);

        updatePictureViewData();
    }
    private void searchPatient(final String searchId) {
        // The form is cleared before the network call, so the previous patient is not shown while
        // the search runs.
        this.model = new Patient();
        clearData();

        // The search is scoped to the logged-in user's oid, and the result arrives later through
        // the callback.
        HttpUtil.patientSearch(this, ConstantUtil.user.getOid(), searchId, new HttpUtil.CallBackPatient() {
            public void getPatient(Patient model) {
                if (model != null) {
                    HomeActivity.this.model = model;
                    // For a found patient, a new section is appended after the existing ones, and
                    // section02Index is set to their count, the new section's index. For no match, a
                    // new empty Patient gets its first section, and the searched id is kept in the form.
                    section02Index = model.getSection02().size();
                }
                else {
                    ToastUtil.showCommonNull(HomeActivity.this);
                }
                // Runs for the found patient and for the empty one alike, so the form always edits
                // a new section.
                HomeActivity.this.model.addSection02();
                initViewData();
                // After initViewData, which fills the form from the empty Patient.
                if (model == null) {
                    mHolder.setSearchId(searchId);
                }
            }
        });
    }

    private void updatePictureViewData() {
        // Every change to pictureInfoList is followed by this call, so the picture view always
        // shows the current list.
        mHolder.mPictureListView.setDatas(pictureInfoList);
    }

    private void gotoSettingActivity() {
        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
    }

    private void gotoHistoryActivity() {
        Intent intent = new Intent(this, HistoryActivity.class);
        startActivity(intent);
    }

    /**
     * The model is bound on the main thread before saving. The database write runs in the
     * background, and message 2 reports back when it is done, message 3 when it failed.
     */
    private void saveData() {
        // Binding reads the widgets, so it runs on the main thread before the background write
        // starts.
        bindingData();
        LoadingDialog.show(this);
        new Thread(new Runnable() {
			public void run() {
				handler.sendEmptyMessage(PatientModelDB.savePatient(HomeActivity.this, model) ? 2 : 3);
			}
		}).start();
    }


    private void bindingData() {
        // HomeView returns the model to use, which replaces the field.
        model = mHolder.bindingModel(model, section02Index, this);
        if (getIntent().getBooleanExtra(VALUE_KEY_IS_HOME, true)) {
            model.setSalitState(0);
		}
        else {
			model.setSalitState(2);
		}

        // Extra pictures exist only when the size is over 5 (four face slots plus the
        // placeholder). For size 7, subList(4, 6) gives the two extras and leaves out the
        // placeholder.
        if (pictureInfoList.size() > 5) {
            model.setPictures(pictureInfoList.subList(4, pictureInfoList.size() - 1));
        }
        else {
            model.setPictures(null);
        }

        model.setFaceFront(section02Index, pictureInfoList.get(0));
        model.setFaceLeft(section02Index, pictureInfoList.get(1));
        model.setFaceRight(section02Index, pictureInfoList.get(2));
        model.setFaceRemark(section02Index, pictureInfoList.get(3));


        // The registering device is recorded only for a record with no oid, or an oid of 0; the
        // modifying device is updated on every save.
        if (model.getOid() == null || model.getOid() == 0) {
            model.setRegisterDevice(ConstantUtil.device(this));
		}
        model.setModifiedDevice(ConstantUtil.device(this));
    }


    /**
     * Resets the form and the model together, so the form never shows data from a model that is no
     * longer current.
     */
    private void  clearData() {
        mHolder.clearData(this);
        model = new Patient();
        section02Index = 0;
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a closed activity
     * alive; messages that arrive after it is collected are dropped.
     */
    private static class MyHandler extends Handler {
		private WeakReference<Context> reference;

		public MyHandler(Context context) {
			reference = new WeakReference<Context>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			HomeActivity activity = (HomeActivity) reference.get();

			if (activity != null) {

				switch (msg.what) {
					case 2:
                        // After a successful save, home mode resets the form for the next patient
                        // while edit mode keeps the saved data on screen.
                        if (activity.getIntent().getBooleanExtra(VALUE_KEY_IS_HOME, true)) {
                            activity.clearData();
                            activity.initViewData();
                        }
						LoadingDialog.close();
						ToastUtil.showCommonSaveSuccess(activity);
						break;
					// Save failed: the form keeps its data.
					case 3:
						LoadingDialog.close();
						ToastUtil.showCommonSaveFail(activity);
						break;
                    // Sent by unlock once the row is released.
                    case 4:
                        activity.finish();
                        break;
					default:
						break;
				}

			}
		};
	}

	private void startSynchrodataService() {
		// The intent is kept in the static field so stopSynchrodataService can stop the same
		// service.
		String action = DeviceTool.getAppPackageName(this) + ".service";
		serviceIntent = new Intent(this, SynchrodataService.class);
		serviceIntent.setAction(action);
		serviceIntent.setPackage(action);
		startService(serviceIntent);
	}

	private void stopSynchrodataService() {
        // Only the home-mode instance started the service, so only it stops the service.
        if (getIntent().getBooleanExtra(VALUE_KEY_IS_HOME, true)) {
            stopService(serviceIntent);
        }
	}
}
