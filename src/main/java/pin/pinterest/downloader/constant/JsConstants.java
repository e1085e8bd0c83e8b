package pin.pinterest.downloader.constant;

/**
 * JavaScript snippet that empties the current document body's HTML.
 */
public class JsConstants {
    public static String ERROR_JS_SRC = "document.body.innerHTML=\"\"";

}
