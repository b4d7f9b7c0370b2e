package com.appx.core.utils;

/**
 * The app-wide helper, made on first use.
 */
public class AppHelper {
    private static AppHelper instance;

    public static synchronized AppHelper getInstance() {
        if (instance == null) {
            instance = new AppHelper();
        }
        return instance;
    }
}
