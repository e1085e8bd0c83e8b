/*
 * Contract for walking a view's children with a callback and measuring screen bounds as JSON;
 * Callback declares nothing.
 */
package app.view.traversal;

import android.view.View;

import org.json.JSONObject;

public interface ViewTreeWalker {
    void walk(View v, JSONObject rootObj, ViewTreeWalker.Callback callback, boolean useZ, boolean secure);

    JSONObject measure(View v);

    public interface Callback {
    }
}
