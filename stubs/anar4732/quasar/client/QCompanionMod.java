// Stand-in for the Quasar companion mod: only the configuration that other mods read from it.
// The host sets the cluster name; null names none.
package anar4732.quasar.client;

public final class QCompanionMod {
    public static Config CONFIG = new Config();

    private QCompanionMod() {
    }

    public static final class Config {
        public ModPackConfig modPackConfig = new ModPackConfig();
    }

    public static final class ModPackConfig {
        public String clusterName;
    }
}
