/*
 * Emptiness check that also treats whitespace-only text, such as " ", as empty.
 */
package rensato.com.runtai.utils;

public class DataUtil {

    /**
     * null 或空字符串
     */
    public static boolean isEmpty(Object object) {
        return object == null || object.toString().trim().isEmpty();
    }
}
