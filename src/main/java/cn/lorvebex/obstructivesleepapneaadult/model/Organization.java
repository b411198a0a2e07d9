/*
 * Serializable organization record (id, uuid, name) that Gson fills by field name. toBean turns a
 * JSON array of these records into a list that is never null, printing any parse error.
 */
package cn.lorvebex.obstructivesleepapneaadult.model;

import cn.lorvebex.dfusionlibrary.tool.GsonTool;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 医院（机构）
 */
public class Organization implements Serializable {

    private Long oid;
    private String uuid;
    private String name;

    /**
     * 解析 _embedded.organizations 数组；null 或无法解析时返回空列表
     */
    public static List<Organization> toBean(String json) {
        List<Organization> list = null;
        if (json != null) {
            try {
                // The anonymous TypeToken subclass keeps the element type List<Organization> at
                // run time. A class literal cannot express that type because of erasure.
                list = GsonTool.fromJson(json, new TypeToken<List<Organization>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list == null ? new ArrayList<Organization>() : list;
    }

    public Long getOid() {
        return oid;
    }

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }
}
