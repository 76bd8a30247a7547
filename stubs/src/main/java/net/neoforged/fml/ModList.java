// Stand-in for FML's ModList: answers from the mod ids that the host says are loaded.
package net.neoforged.fml;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Set<String> loaded = new HashSet<>();

    public static ModList get() {
        return INSTANCE;
    }

    /** The host's part: the mods it has loaded. */
    public void setLoaded(String... modIds) {
        loaded.addAll(List.of(modIds));
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }
}
