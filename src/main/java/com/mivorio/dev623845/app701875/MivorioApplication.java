package com.mivorio.dev623845.app701875;

import android.app.Application;

/**
 * The application; static helpers reach the application context through getInstance().
 */
public class MivorioApplication extends Application {

    private static MivorioApplication instance;

    public static MivorioApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set once the application is created; getInstance() returns null before this.
        instance = this;
    }
}
