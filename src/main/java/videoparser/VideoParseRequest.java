package videoparser;

import java.util.Map;

/**
 * One page fetch for VideoParserManager: the page URL, optional request headers, cookie, referer,
 * user agent and POST body (null means GET), and the callback that receives the page body.
 */
public class VideoParseRequest {
    public String url;
    public Map<String, String> headers;
    public String cookie;
    public String referer;
    public String userAgent;
    public String postData;
    public VideoParseCallback callback;

    public interface VideoParseCallback {
        /**
         * Called on the main thread. isOK is false when the request failed or the server answered
         * with an error status; html then holds whatever body was read, or "".
         */
        void onResult(boolean isOK, String html);
    }
}
