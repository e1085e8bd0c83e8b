/*
 * Integer event ids grouped in disjoint numeric blocks: 100–301 for ads, 4000–4025 for page
 * events, 5000–5005 for global control functions, 6000–6008 for global events, and 9000–9005 for
 * gallery, login, download and rating. Most ids are chained as the previous constant plus one.
 * Inserting a constant mid-chain therefore shifts every later id in that block, and every value
 * must stay distinct for code that branches on them.
 */
package pin.pinterest.downloader.constant;

public class EventConstants {


    //global

    public static final int EVT_GLOBAL_START = 6000;
    /**
     * 6001–6003 are fixed literals; the +1 chain restarts from EVT_GLOBAL_HIDE_OTHERS below.
     */
    public static final int EVT_GLOBAL_BACK = 6001;
    public static final int EVT_GLOBAL_BACK_CONFIRM = 6002;
    public static final int EVT_GLOBAL_HIDE_OTHERS = 6003;
    // Past EVT_DOWNLOAD_START (6007), so no id of the chain below repeats it.
    public static final int EVT_GLOBAL_HIDE_OTHERS_BY_NO_HISTORY = 6008;
    /**
     * Chain from 6003: SHOW_ME 6004, INTERCEPT_TOUCH 6005, DOWNLOAD_LIST_DELETE 6006,
     * DOWNLOAD_START 6007. Extending it by one more step would reach 6008 and collide with
     * EVT_GLOBAL_HIDE_OTHERS_BY_NO_HISTORY.
     */
    public static final int EVT_GLOBAL_SHOW_ME = EVT_GLOBAL_HIDE_OTHERS + 1;//弹出我的页面

    public static final int EVT_GLOBAL_INTERCEPT_TOUCH = EVT_GLOBAL_SHOW_ME + 1; // 拦截子view点击事件

    public static final int EVT_GLOBAL_DOWNLOAD_LIST_DELETE = EVT_GLOBAL_INTERCEPT_TOUCH + 1;

    public static final int EVT_DOWNLOAD_START = EVT_GLOBAL_DOWNLOAD_LIST_DELETE + 1;

    //全局控制功能开始
    public static final int EVT_FUNCTION_START = 5000;
    /**
     * Offsets from 5000, giving ids 5001 to 5005.
     */
    public static final int EVT_FUNCTION_GO_HOME = EVT_FUNCTION_START + 1;
    public static final int EVT_FUNCTION_GO_TAB = EVT_FUNCTION_START + 2;
    public static final int EVT_FUNCTION_GO_INPUT = EVT_FUNCTION_START + 3;
    public static final int EVT_FUNCTION_TAB_SELECT = EVT_FUNCTION_START + 4;
    public static final int EVT_FUNCTION_ADD_BACKGROUND_TAB = EVT_FUNCTION_START + 5;


    //页面相关功能
    public static final int EVT_PAGE_START = 4000;
    /**
     * 4001–4003 are literals. From EVT_PAGE_RELOAD_URL (4004) each id is the previous plus one,
     * ending at EVT_PAGE_VIDEO_FULL_SCREEN = 4025.
     */
    public static final int EVT_PAGE_DESK_SWITCH = 4001;
    public static final int EVT_PAGE_INIT_FINISH = 4002;
    public static final int EVT_PAGE_LOAD_URL = 4003;
    public static final int EVT_PAGE_RELOAD_URL = EVT_PAGE_LOAD_URL + 1;

  public static final int EVT_PAGE_LOAD_START = EVT_PAGE_RELOAD_URL + 1;

    public static final int EVT_PAGE_RECEIVED_TITLE = EVT_PAGE_LOAD_START + 1;

    public static final int EVT_PAGE_RECEIVED_FAVICON = EVT_PAGE_RECEIVED_TITLE + 1;

    public static final int EVT_PAGE_OVERRIDE_URL = EVT_PAGE_RECEIVED_FAVICON + 1;

    public static final int EVT_PAGE_PROGRESS_CHANGED = EVT_PAGE_OVERRIDE_URL + 1;

    /**
     * Load outcome ids come out as CANCELED 4010, FINISHED 4011 and FAILED 4012.
     */
    public static final int EVT_PAGE_LOAD_CANCELED = EVT_PAGE_PROGRESS_CHANGED + 1;
    public static final int EVT_PAGE_LOAD_FINISHED = EVT_PAGE_LOAD_CANCELED + 1;
    public static final int EVT_PAGE_LOAD_FAILED = EVT_PAGE_LOAD_FINISHED + 1;

    public static final int EVT_PAGE_SHOW_FILE_CHOOSER = EVT_PAGE_LOAD_FAILED + 1;
    public static final int EVT_PAGE_OPEN_FILE_CHOOSER = EVT_PAGE_SHOW_FILE_CHOOSER + 1;


    public static final int EVT_PAGE_SCROLL_DOWN = EVT_PAGE_OPEN_FILE_CHOOSER + 1;
    public static final int EVT_PAGE_SCROLL_UP = EVT_PAGE_SCROLL_DOWN + 1;


    public static final int EVT_PAGE_RESET_PADDING = EVT_PAGE_SCROLL_UP + 1;

    public static final int EVT_PAGE_GO_BACK = EVT_PAGE_RESET_PADDING + 1;

    public static final int EVT_PAGE_GO_FORWARD = EVT_PAGE_GO_BACK + 1;
    public static final int EVT_PAGE_UPDATE_HISTORY = EVT_PAGE_GO_FORWARD + 1;

    public static final int EVT_PAGE_VISIBLE = EVT_PAGE_UPDATE_HISTORY + 1;
    /**
     * Download-related page ids resolve to 4022 for click, 4023 for update and 4024 for rename.
     */
    public static final int EVT_PAGE_DOWNLOAD_VIDEO_CLICK = EVT_PAGE_VISIBLE + 1;
    public static final int EVT_PAGE_DOWNLOAD_VIDEO_UPDATE = EVT_PAGE_DOWNLOAD_VIDEO_CLICK + 1;
    public static final int EVT_PAGE_DOWNLOAD_RENAME = EVT_PAGE_DOWNLOAD_VIDEO_UPDATE + 1;
    public static final int EVT_PAGE_VIDEO_FULL_SCREEN = EVT_PAGE_DOWNLOAD_RENAME + 1;


    //=============================================================//
    public static final int EVT_GALLERY_START = 9000;
    /**
     * DELETE is 9001. The login, download-success and rating ids continue the same chain at
     * 9002–9005, so they sit in the 9000 block.
     */
    public static final int EVT_GALLERY_DELETE = EVT_GALLERY_START + 1;


    public static final int EVT_LOGIN_SUCCESS = EVT_GALLERY_DELETE + 1;
    public static final int EVT_REQUIRE_LOGIN = EVT_LOGIN_SUCCESS + 1;
    public static final int EVT_DOWNLOAD_SUCCESS = EVT_REQUIRE_LOGIN + 1;
    public static final int EVT_RATE_STAR = EVT_DOWNLOAD_SUCCESS + 1;

    //=============================================================//

    //广告

    public static final int SPLASH_AD_LOADED = 100;
    /**
     * Ads use separate hundreds with a base and base plus one: splash 100/101, content 200/201,
     * rewarded 300/301.
     */
    public static final int SPLASH_AD_COMPLETE = SPLASH_AD_LOADED + 1;

    public static final int AD_CONTENT_LOADED = 200;
    public static final int AD_CONTENT_FAILED = AD_CONTENT_LOADED + 1;

    public static final int AD_REWARDED_LOAD = 300;
    public static final int AD_REWARDED_FAIL = AD_REWARDED_LOAD + 1;
    //=============================================================//


}
