package ads;

/**
 * One promoted app: its store package, title, description and icon (a file path in icon, or
 * inline base64 in icon64).
 */
public class AdItem {
    public String title;
    public String dec;
    public String icon;
    public String icon64;
    public String packageName;
}
