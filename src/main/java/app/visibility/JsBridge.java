/*
 * Builds a javascript: URL that calls a function on the page's omidBridge object, guarded so
 * nothing runs when that object is undefined, and loads it on the WebView's own thread.
 */
package app.visibility;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import androidx.annotation.VisibleForTesting;

import org.json.JSONObject;

public class JsBridge {

    @VisibleForTesting
    public static void callJsFunction(WebView webView, String function, Object... args) {
        if (webView != null) {
            StringBuilder script = new StringBuilder(128);

            script.append("javascript: if(window.omidBridge!==undefined){omidBridge.");
            script.append(function);
            script.append("(");

            if (args.length > 0) {
                // Null becomes an empty string literal, non-String values go through toString (so
                // a JSONObject becomes a JSON literal), Strings starting with { are inserted raw,
                // and other Strings are quoted; setState with foregrounded ends in
                // omidBridge.setState("foregrounded")}.
                for (Object arg : args) {
                    if (arg == null) {
                        script.append('"').append('"');
                    } else if (!(arg instanceof String)) {
                        script.append(arg);
                    } else {
                        String argStr = arg.toString();

                        if (argStr.startsWith("{")) {
                            script.append(argStr);
                        } else {
                            script.append('"');
                            script.append(argStr);
                            script.append('"');
                        }
                    }

                    script.append(",");
                }

                // Drops the trailing comma the loop leaves after the last argument.
                script.setLength(script.length() - 1);
            }

            script.append(")}");

            final Handler handler = webView.getHandler();

            // Off the WebView's looper the load is posted through its handler; with no handler, or
            // already on that looper, it runs directly.
            if (handler != null && Looper.myLooper() != handler.getLooper()) {
                handler.post(new LoadUrlTask(webView, script.toString()));
            } else {
                webView.loadUrl(script.toString());
            }
        }
    }

    public static void publishMediaEvent(WebView webView, String eventName, JSONObject eventData) {
        if (eventData != null) {
            callJsFunction(webView, "publishMediaEvent", eventName, eventData);
        } else {
            callJsFunction(webView, "publishMediaEvent", eventName);
        }
    }
}
