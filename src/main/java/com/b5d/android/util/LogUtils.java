package com.b5d.android.util;

/**
 * A class used to attach a common prefix for all the log tags
 */
public class LogUtils {
    private static final String LOG_PREFIX = "sr_";
    private static final int LOG_PREFIX_LENGTH = LOG_PREFIX.length();
    private static final int MAX_LOG_TAG_LENGTH = 23;

    /**
     * Tags are capped at 23 characters including "sr_". A name longer than 20 is cut to its first
     * 19 characters, so a 25-character class name gives a 22-character tag. A null str throws.
     */
    public static String makeLogTag(String str) {
        if (str.length() > MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH) {
            return LOG_PREFIX + str.substring(0, MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH - 1);
        }

        return LOG_PREFIX + str;
    }

    /**
     * This will return a tag which is a combination between the string "sr_" and the
     * simple name of the class which is calling a LOG method.
     * <p/>
     * Should be called in the following way:
     * private static final String TAG = makeLogTag(CLASSNAME.class);
     * The made log tag will be "sr_CLASSNAME".
     *
     * @param cls the class name
     * @return the log tag
     */
    public static String makeLogTag(Class cls) {
        return makeLogTag(cls.getSimpleName());
    }

    /**
     * The LOG methods have empty bodies, so any message passed to them is discarded.
     */
    public static void LOGD(final String tag, String message) {
    }

    public static void LOGI(final String tag, String message) {
    }

    public static void LOGW(final String tag, String message) {
    }

    public static void LOGE(final String tag, String message) {
    }
}
