/*
 * Runs one background sync of a locally stored patient. start claims a patient row through
 * SynchrodataSqlit, and uploadPictures sends every picture whose path is still local.
 * updatePatientPictures then swaps those paths for the returned URLs, and uploadData posts the
 * whole record and deletes the local row on success. The patient field carries state across the
 * asynchronous HttpUtil callbacks. Once super.start succeeds, every ending path calls
 * setUploadingIsNo: no patient found, a failed file upload, and a data upload that succeeds or
 * fails.
 */
package cn.lorvebex.obstructivesleepapneaadult.service;

import cn.lorvebex.dfusionlibrary.tool.AssistTool;
import cn.lorvebex.obstructivesleepapneaadult.model.Patient;
import cn.lorvebex.obstructivesleepapneaadult.model.Picture;
import cn.lorvebex.obstructivesleepapneaadult.util.HttpUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SynchrodataService extends cn.lorvebex.dfusionlibrary.service.SynchrodataService {

    /**
     * Row claimed in start. The upload callbacks read and change it, so it must be set before
     * uploadPictures runs.
     */
    private Patient patient;

    /**
     * One pending file upload: the local path, the patient key naming the picture group it came
     * from, and its index within that group.
     */
    private class PictureModel {
        String path;
        String key;
        int index;
    }

    @Override
    public boolean start() {
        // If the superclass refuses to start, return false without touching the database or the
        // uploading flag.
        if (! super.start()){ return false; }
        // Null when the patient table does not exist or no row matched a state query.
        patient = SynchrodataSqlit.synchrodata(SynchrodataService.this);
        if (patient == null) {
            setUploadingIsNo();
        }else {
            uploadPictures();
        }
        return true;
    }

    private void uploadPictures() {
        // The list order fixes the order of files below, and updatePatientPictures relies on it to
        // pair urls.get(i) with models.get(i).
        final List<PictureModel> list = getPictureModels();
        // No local pictures, so go straight to posting the record.
        if (list.size() == 0) {
            uploadData();
            return;
        }
        List<File> files = new ArrayList<>();
        for (PictureModel model : list) {
            files.add(new File(model.path));
        }
        // Files are sent under the patient's organization uuid and patient uuid. On failure the
        // record is not posted and the row stays in the table.
        HttpUtil.uploadFiles(getApplicationContext(), files, patient.getRegisterOrganizationUuid(), patient.getUuid(), new HttpUtil.CallBackSynchrodataFile(){
            @Override
            public void onSuccess(List<String> urls) {
                updatePatientPictures(urls, list);
                uploadData();
            }
            @Override
            public void onFail() {
                setUploadingIsNo();
            }
        });
    }

    /**
     * 数据未上传，更新之前上传图片的本地路径为网络路径
     * @param urls 上传返回的图片路径
     * @param models 上传的图片信息
     */
    private void updatePatientPictures(List<String> urls, List<PictureModel> models) {
        // Pairs results by position. For models [front index 0, pictures index 2] and urls [u0,
        // u1], faceFront(0) gets u0 and pictures[2] gets u1. The key checks run in order, so if
        // two group keys were equal, the first matching branch would win.
        for (int i = 0; i < urls.size(); i++) {
            PictureModel model = models.get(i);
            if (model.key.equals(patient.getFaceKeyFront())) {
                Picture picture = patient.getFaceFront(model.index);
                picture.setPath(urls.get(i));
                patient.setFaceFront(model.index, picture);
            } else if (model.key.equals(patient.getFaceKeyLeft())) {
                Picture picture = patient.getFaceLeft(model.index);
                picture.setPath(urls.get(i));
                patient.setFaceLeft(model.index, picture);
            } else if (model.key.equals(patient.getFaceKeyRight())) {
                Picture picture = patient.getFaceRight(model.index);
                picture.setPath(urls.get(i));
                patient.setFaceRight(model.index, picture);
            } else if (model.key.equals(patient.getFaceKeyRemark())) {
                Picture picture = patient.getFaceRemark(model.index);
                picture.setPath(urls.get(i));
                patient.setFaceRemark(model.index, picture);
            } else if (model.key.equals(patient.getPicturesKey())) {
                // Changes the picture inside the list returned by getPictures, then writes the
                // same list back through setPictures.
                List<Picture> pictures = patient.getPictures();
                pictures.get(model.index).setPath(urls.get(i));
                patient.setPictures(pictures);
            }
        }
    }

    /**
     * 获取需要上传的图片
     */
    private List<PictureModel> getPictureModels(){
        List<PictureModel> models = new ArrayList<>();
        PictureModel model;
        // For each section02 index, the four face pictures are checked in the order front, left,
        // right, remark. The extra pictures come after all sections, so that is the order uploads
        // run in.
        for (int i = 0; i < patient.getSection02().size(); i++) {
            model = getPictureModel(patient.getFaceFront(i), i, patient.getFaceKeyFront());
            if (model != null) { models.add(model); }
            model = getPictureModel(patient.getFaceLeft(i), i, patient.getFaceKeyLeft());
            if (model != null) { models.add(model); }
            model = getPictureModel(patient.getFaceRight(i), i, patient.getFaceKeyRight());
            if (model != null) { models.add(model); }
            model = getPictureModel(patient.getFaceRemark(i), i, patient.getFaceKeyRemark());
            if (model != null) { models.add(model); }
        }
        List<Picture> pictures = patient.getPictures();
        // A null or empty pictures list adds nothing.
        if (pictures != null && pictures.size() > 0) {
            for (int i = 0; i < pictures.size(); i++) {
                model = getPictureModel(pictures.get(i), i, patient.getPicturesKey());
                if (model != null) { models.add(model); }
            }
        }

        return models;
    }

    private PictureModel getPictureModel(Picture picture, int index, String key) {
        // A picture qualifies only if its path is non-empty and AssistTool.isHttp reports false,
        // so pictures already uploaded are skipped. The picture itself must not be null, because
        // getPath is called on it directly.
        if (picture.getPath() != null && picture.getPath().length() > 0 && ! AssistTool.isHttp(picture.getPath())) {
            PictureModel model = new PictureModel();
            model.path = picture.getPath();
            model.index = index;
            model.key = key;
            return model;
        }
        return null;
    }

    private void uploadData(){
        // On success the local row is deleted so it is not claimed again. On failure the row keeps
        // its state and only the uploading flag is cleared.
        HttpUtil.synchrodata(getApplicationContext(), patient, new HttpUtil.CallBackSynchrodataData(){
            @Override
            public void onSuccess() {
                SynchrodataSqlit.delete(getApplicationContext(), patient);
                setUploadingIsNo();
            }
            @Override
            public void onFail() {
                setUploadingIsNo();
            }
        });
    }
}
