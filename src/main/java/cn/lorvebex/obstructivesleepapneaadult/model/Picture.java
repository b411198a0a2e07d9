/*
 * Serializable pair of a picture path and a remark. The empty constructor is also what Patient
 * uses for the placeholder pictures it returns when a record has none.
 */
package cn.lorvebex.obstructivesleepapneaadult.model;

import java.io.Serializable;

/**
 * 图片：路径（本地文件或网络地址）和备注（照片质量）
 */
public class Picture implements Serializable {

    private static final long serialVersionUID = 1L;

    private String path;
    private String remark;

    public Picture() {
    }

    public Picture(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
