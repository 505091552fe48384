/*
 * Accepts log calls at four levels and discards every one; each method body is empty.
 */
package app.imaging;

/**
 * 空实现，不输出日志
 */
public class LogUtil {

    public static void logVerbose(String tag, String message) {
    }

    public static void logDebug(String tag, String message) {
    }

    public static void logInfo(String tag, String message) {
    }

    public static void logError(String tag, String message) {
    }

}
