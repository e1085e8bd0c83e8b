/*
 * Holds one shared application Context in a static instance created at class load.
 */
package app.visibility;

import android.annotation.SuppressLint;
import android.content.Context;

public class AppContextHolder {
    public Context appContext;

    @SuppressLint("StaticFieldLeak")
    public static AppContextHolder instance = new AppContextHolder();
}
