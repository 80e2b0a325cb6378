package app.storage;

import java.util.Map;
import java.util.TreeMap;

public class ParamsBuilder {

    /**
     * A new, empty request; its fields stay sorted by name, the order in which they are signed.
     */
    public static Map<String, String> create() {
        return new TreeMap<>();
    }
}
