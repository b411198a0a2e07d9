/*
 * Static helpers that pick parts out of a JSON response string and return them as JSON text:
 * arrays and single objects under "_embedded", and the integer at page.totalElements. Each one
 * prints the stack trace of any exception and returns null, or 0 for the total, when anything is
 * missing or fails to parse.
 */
package cn.lorvebex.dfusionlibrary.network;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpResponse {

    /**
     * 获取array在_embedded下
     */
    public static String getArrayString(String result, String key) {
        // Returns _embedded[key] as array text. A key holding something other than an array makes
        // optJSONArray return null, and the exception that follows also ends in null.
        try {
            JSONObject resultJson = new JSONObject(result);

            if (resultJson.has("_embedded")) {
                resultJson = resultJson.getJSONObject("_embedded");

                if (resultJson.has(key)) {
                    return resultJson.optJSONArray(key).toString();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * 获取array在_embedded/obj下
     */
    public static String getArrayString(String result, String key1, String key2) {
        // key1 must name a one-element array under _embedded; for
        // {"_embedded":{"a":[{"b":[1,2]}]}} with keys a and b, the result is [1,2].
        String obj1 = getObjectString(result, key1);

        if (obj1 != null) {
            try {
                JSONObject resultJson = new JSONObject(obj1);

                if (resultJson.has(key2)) {
                    return resultJson.optJSONArray(key2).toString();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return null;
    }

    /**
     * 获取obj在_embedded下
     */
    public static String getObjectString(String result, String key) {
        String obj = getArrayString(result, key);

        if (obj != null) {
            try {
                JSONArray jsonArray = new JSONArray(obj);
                // An empty array, or one with two or more elements, gives null rather than the
                // first element.
                if (jsonArray.length() == 1) {
                    return jsonArray.getJSONObject(0).toString();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return null;
    }

    /**
     * 获取obj在_embedded/obj下
     */
    public static String getObjectString(String result, String key1, String key2) {
        String obj1 = getObjectString(result, key1);

        if (obj1 != null) {
            try {
                JSONObject resultJson = new JSONObject(obj1);

                if (resultJson.has(key2)) {
                    // As with arrays, a key2 value that is not an object ends in null through the
                    // caught exception.
                    return resultJson.optJSONObject(key2).toString();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return null;
    }

    /**
     * 获取分页总数量
     */
    public static int getElementsTotal(String result) {
        try {
            JSONObject resultJson = new JSONObject(result);

            if (resultJson.has("page")) {
                resultJson = resultJson.getJSONObject("page");

                if (resultJson.has("totalElements")) {
                    // A result of 0 cannot be told apart from a missing or unparsable page.
                    return resultJson.getInt("totalElements");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return 0;
    }
}
