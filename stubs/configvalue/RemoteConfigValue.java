// Stand-in for Firebase Remote Config (not served here): one value and its source
// (0 none, 1 default, 2 activated).
package configvalue;

public class RemoteConfigValue {
    public final String value;
    public final int source;

    public RemoteConfigValue(String value, int source) {
        this.value = value;
        this.source = source;
    }
}
