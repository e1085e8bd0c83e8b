/*
 * Plain holder grouping a URL with its invite code, title, pin URL and description, all public and
 * mutable.
 */
package app.webview;

public class UrlParts {

    public String url;
    public String inviteCode;
    public String title;
    public String pinUrl;
    public String description;

    public UrlParts(String url, String inviteCode, String title, String pinUrl, String description) {
        this.url = url;
        this.inviteCode = inviteCode;
        this.title = title;
        this.pinUrl = pinUrl;
        this.description = description;
    }

}
