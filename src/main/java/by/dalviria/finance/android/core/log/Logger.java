/*
 * Static wrappers around android.util.Log. The overloads that take plain strings log under a fixed
 * tag or under the tag passed in. The Loggable overloads use the object's own tag and add its
 * simple class name and identity hash in hex, so lines from different instances of one class can
 * be told apart.
 */
package by.dalviria.finance.android.core.log;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Logger {

    private static Map<String, Long> timeMap = new HashMap<String, Long>();

    /**
     * Implementations supply the tag used by the Loggable overloads below. Their own d and e
     * methods are separate from Logger's.
     */
    public interface Loggable {

        public String getLogTag();

        public void d(String s);

        public void e(String s, Exception e);

    }

    /**
     * The argument named tag is logged as the message text under the fixed tag.
     */
    public static void e(String tag) {
        Log.e("budget.example", tag);
    }

    public static void e(Class clazz, String tag) {
        Log.e("budget.example", clazz.getSimpleName() + "." + tag);
    }

    public static void e(Loggable loggable, String msg, Exception e) {
        // Example output: "Exception in Foo.load; @1b6d3586".
        String logMsg = "Exception in " + loggable.getClass().getSimpleName() + "." + msg
                + "; @" + Integer.toHexString(System.identityHashCode(loggable));
        Log.e(loggable.getLogTag(), logMsg);
        // Only e.toString() is logged, so no stack trace is written.
        Log.e(loggable.getLogTag(), e.toString());
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(Loggable loggable, String msg) {
        String logMsg = loggable.getClass().getSimpleName() + "." + msg
                + "; @" + Integer.toHexString(System.identityHashCode(loggable));
        Log.d(loggable.getLogTag(), logMsg);
    }

}
