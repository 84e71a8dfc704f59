package app.openad;

import java.util.LinkedHashMap;

/**
 * Insertion order of entries decides which ad becomes current after removal.
 */
public final class AdRegistry {
    // ad unit id to its AdState
    public final LinkedHashMap entries = new LinkedHashMap<>();
    // ad unit id of the ad currently in use
    public String currentKey;
}
