/*
 * Checks that the cluster named in QCompanionMod's config selects which directory entries are
 * listed. With "Soulrend" configured, only the SOULREND realm appears. The US realm in the
 * SOULDREND cluster is left out.
 */
package co.renlarel.soulrend;

import static org.junit.jupiter.api.Assertions.assertEquals;

import anar4732.quasar.client.QCompanionMod;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.RealmNetwork;

class ClusterTest {
    @Test
    void listsTheSoulrendClusterThatQuasarNames() throws Exception {
        // This is set before Game.start constructs the mod, so it applies from the first fetch.
        QCompanionMod.CONFIG.modPackConfig.clusterName = "Soulrend";
        RealmNetwork.Realm listed = Game.realm("EU", "SOULREND", 1, 763);
        Game.start(listed, Game.realm("US", "SOULDREND", 1, 763));
        Game.tickUntil(() -> !RealmService.INSTANCE.realms().isEmpty());
        assertEquals(List.of(new ServerDirectory.Realm(Game.network.address(listed), "EU")),
                RealmService.INSTANCE.realms());
    }
}
