/*
 * Application subclass whose onCreate only runs the platform's default startup.
 */
package com.privevex.total.safetychecklist;

import android.app.Application;

public class checklistapp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
