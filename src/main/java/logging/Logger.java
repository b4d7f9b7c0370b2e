package logging;

import android.util.Log;

/**
 * The callers pass no message, so each line names the calling class and method.
 */
public final class Logger {
    public static void debug() {
        StackTraceElement caller = caller();
        Log.d(tag(caller), caller.getMethodName());
    }

    public static void error() {
        StackTraceElement caller = caller();
        Log.e(tag(caller), caller.getMethodName());
    }

    // Index 0 is caller() itself, 1 is debug() or error(), 2 is their caller.
    private static StackTraceElement caller() {
        return new Throwable().getStackTrace()[2];
    }

    private static String tag(StackTraceElement caller) {
        String className = caller.getClassName();
        return className.substring(className.lastIndexOf('.') + 1);
    }
}
