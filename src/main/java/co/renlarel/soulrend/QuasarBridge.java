/*
 * Returns the cluster name from the Quasar companion's configuration, read by reflection, when
 * ServerDirectory accepts it as a Soulrend cluster, and SOULDREND otherwise; the result is cached
 * after the first call.
 */
package co.renlarel.soulrend;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Reads the companion's public configuration without adding a source-level Quasar dependency. */
public final class QuasarBridge {
    private static final Logger LOGGER = LoggerFactory.getLogger(QuasarBridge.class);
    private static String cluster;

    private QuasarBridge() {
    }

    public static String cluster() {
        if (cluster != null) {
            return cluster;
        }
        // The fallback is stored before the lookup, so after a failure it stays cached and later
        // calls do not retry.
        cluster = "SOULDREND";
        try {
            Object config = Class.forName("anar4732.quasar.client.QCompanionMod")
                    .getField("CONFIG").get(null);
            Object modpack = config.getClass().getField("modPackConfig").get(config);
            String configured = (String) modpack.getClass().getField("clusterName").get(modpack);
            if (ServerDirectory.isSoulrendCluster(configured)) {
                cluster = configured;
            }
        } catch (ReflectiveOperationException | RuntimeException exception) {
            LOGGER.warn("Could not read Quasar's cluster configuration; using the Soulrend cluster", exception);
        }
        return cluster;
    }
}
