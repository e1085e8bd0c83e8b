// Stand-in for Firebase Remote Config (not served here): applies settings to the config (run on its
// executor).
package remote;

import java.util.concurrent.Callable;

public class ApplySettingsCallable implements Callable<Void> {
    private final RemoteConfigManager config;
    private final ConfigSettings settings;

    public ApplySettingsCallable(RemoteConfigManager config, ConfigSettings settings) {
        this.config = config;
        this.settings = settings;
    }

    @Override
    public Void call() {
        config.settings = settings;
        return null;
    }
}
