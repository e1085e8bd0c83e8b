// Stand-in for Firebase Remote Config (not served here): one set of key/values (as strings) and the
// time it was fetched.
package store;

import java.util.Map;

public class ConfigData {
    public final Map<String, String> configs;
    public final long fetchTime;

    public ConfigData(Map<String, String> configs, long fetchTime) {
        this.configs = configs;
        this.fetchTime = fetchTime;
    }
}
