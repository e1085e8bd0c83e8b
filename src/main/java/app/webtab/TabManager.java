/*
 * Process-wide list of BrowserTabs with the index of the one shown, plus the cache directory for
 * tab history under the base directory.
 */
package app.webtab;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import files.FileUtils;

public class TabManager  {
    public final Context context;
    public final List<BrowserTab> tabs;
    /**
     * -1 means no tab is current; getCurrentTab returns null for any index outside the list.
     */
    public int currentIndex;
    public static final File historyCacheFile = FileUtils.getChild(FileUtils.getBaseDir(), "tab_history_cache_file");

    static {
        FileUtils.getChild(FileUtils.getBaseDir(), "tab_image_cache_file");
    }

    public static TabManager instance = null;

    /**
     * Double-checked lazy singleton; the Context of the first call is kept and later arguments are
     * ignored.
     */
    public static TabManager getInstance(Context context) {
        if (instance == null) {
            synchronized (TabManager.class) {
                if (instance == null) {
                    instance = new TabManager(context);
                }
            }
        }
        return instance;
    }

    public BrowserTab getCurrentTab() {
        if (currentIndex < 0 || currentIndex >= tabs.size()) {
            return null;
        }
        return tabs.get(currentIndex);
    }

    /**
     * Creates the cache directory if needed and returns the child named by the index, so index 2
     * gives tab_history_cache_file/2.
     */
    public File getTabCacheFile(int index) {
        historyCacheFile.mkdirs();
        return FileUtils.getChild(historyCacheFile, String.valueOf(index));
    }


    public TabManager(Context context) {
        this.context = context;
        this.currentIndex = -1;
        this.tabs = new ArrayList<BrowserTab>();
    }
}
