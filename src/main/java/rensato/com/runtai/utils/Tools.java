/*
 * Single fastjson call that parses JSON text into an instance of the given class.
 */
package rensato.com.runtai.utils;

import com.alibaba.fastjson.JSONObject;

public class Tools {

    /**
     * JSON文本转成对象
     */
    public static <T> T model(String json, Class<T> clazz) {
        return JSONObject.parseObject(json, clazz);
    }
}
