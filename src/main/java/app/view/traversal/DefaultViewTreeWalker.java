/*
 * Visits the direct children of a ViewGroup, handing each to the callback (cast to
 * ViewTraversalListener) together with this walker, the JSON root and the secure flag. Children go
 * in child-index order or, when useZ is set, in ascending Z order. measure() turns a view's
 * on-screen position and size into a JSON bounds object via ViewBoundsJson.
 */
package app.view.traversal;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import n4.ViewTraversalListener;
import m4.ViewBoundsJson;

import org.json.JSONObject;

public class DefaultViewTreeWalker implements ViewTreeWalker {
    /**
     * Filled by each measure() call with screen x and y, reused rather than allocated per call.
     */
    public final int[] location = new int[2];

    @Override
    public void walk(View v, JSONObject rootObj, ViewTreeWalker.Callback callback, boolean useZ, boolean secure) {
        // A plain View has no children to visit.
        if (!(v instanceof ViewGroup)) {
            return;
        }

        ViewGroup rootVg = (ViewGroup) v;
        // Children that share a Z keep their index order. Example: children at Z 4, 0, 4 are
        // visited as index 1, then 0, then 2.
        if (useZ) {
            // Group children by Z and visit them in ascending Z order
            Map<Float, ArrayList<View>> byZ = new HashMap<>();
            for (int i = 0; i < rootVg.getChildCount(); i++) {
                View child = rootVg.getChildAt(i);
                ArrayList<View> views = byZ.get(child.getZ());
                if (views == null) {
                    views = new ArrayList<>();
                    byZ.put(child.getZ(), views);
                }
                views.add(child);
            }
            ArrayList<Float> zs = new ArrayList<>(byZ.keySet());
            Collections.sort(zs);
            for (float z : zs) {
                for (View view : byZ.get(z)) {
                    ((ViewTraversalListener) callback).traverse(view, this, rootObj, secure);
                }
            }
        } else {
            for (int i = 0; i < rootVg.getChildCount(); i++) {
                View child = rootVg.getChildAt(i);
                ((ViewTraversalListener) callback).traverse(child, this, rootObj, secure);
            }
        }
    }

    @Override
    public JSONObject measure(View v) {
        // A null view measures as a zero-size box at the origin.
        if (v == null) {
            return ViewBoundsJson.create(0, 0, 0, 0);
        }
        int width = v.getWidth();
        int height = v.getHeight();
        // Screen coordinates, not coordinates relative to the parent.
        v.getLocationOnScreen(location);
        return ViewBoundsJson.create(location[0], location[1], width, height);
    }
}
