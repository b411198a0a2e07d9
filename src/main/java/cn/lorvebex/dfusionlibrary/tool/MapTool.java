package cn.lorvebex.dfusionlibrary.tool;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * <p>Description: 对象、Map 与 JSON 的互转</p>
 */
public class MapTool {

    /** 整数仍为 Long（如 oid 5 不变成 5.0），小数为 Double */
    private static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .create();

    /**
     * 对象按字段名转为 Map（先转 JSON），值为 null 的字段不出现
     */
    public static Map<String, Object> convertToMap(Object bean) {
        // This makes a round trip through JSON. Fields are named by Gson's rules, null fields are
        // dropped, nested objects become Maps and arrays become Lists.
        String json = GSON.toJson(bean);
        return GSON.fromJson(json, new TypeToken<Map<String, Object>>() {
        }.getType());
    }

    /**
     * Map 转为 JSON 文本
     */
    public static String convertToJson(Map<String, Object> map) {
        // Numbers are written as they are held, so Long values stay without a fraction.
        return GSON.toJson(map);
    }
}
