/*
 * Deserializes JSON text into a caller-given Type with one shared Gson instance, so generic types
 * built with TypeToken can be used.
 */
package cn.lorvebex.dfusionlibrary.tool;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * <p>Description: Gson 解析</p>
 */
public class GsonTool {

    private static final Gson GSON = new Gson();

    /**
     * JSON 转为指定类型的对象；JSON 格式错误时抛出 JsonSyntaxException
     */
    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
