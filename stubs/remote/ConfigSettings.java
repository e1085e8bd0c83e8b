// Stand-in for Firebase Remote Config (not served here): config settings; the callers set none, and
// the file fetch needs none.
package remote;

public class ConfigSettings {

    public ConfigSettings(Builder builder, Object unused) {
    }

    public static class Builder {
    }
}
