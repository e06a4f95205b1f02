package standin;

import java.util.HashMap;
import java.util.Map;

/**
 * Test help: the named settings (system properties, which point the app at the stand-ins) as they were, put back by
 * restore(), so a test class leaves the pom's settings to the classes after it.
 */
public final class SavedSettings {

    private final Map<String, String> saved = new HashMap<>();

    public SavedSettings(String... names) {
        for (String name : names) {
            saved.put(name, System.getProperty(name));
        }
    }

    public void restore() {
        saved.forEach((name, value) -> {
            if (value == null) {
                System.clearProperty(name);
            } else {
                System.setProperty(name, value);
            }
        });
    }
}
