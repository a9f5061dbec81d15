/*
 * Checks that realms saved in realms-cache.json at an earlier start are usable as soon as the mod
 * is constructed. The directory is switched off first, so the cache is the only possible source.
 * The test then checks matching of official addresses and the card built from the cached realm.
 */
package co.renlarel.soulrend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.RealmNetwork;

class CacheTest {
    @Test
    void loadsTheRealmsCachedAtTheLastStartBeforeAnyFetch() throws Exception {
        RealmNetwork.Realm europe = Game.realm("EU", "SOULDREND", 8, 763);
        Game.serve(europe);
        // Stopping the directory before the mod is built means any realm the mod knows must come
        // from the file written below.
        Game.network.stopDirectory();
        String address = Game.network.address(europe);
        Files.createDirectories(Game.config(""));
        // The cache uses the directory's own format, a "data" array of entries with address,
        // region and cluster.
        Files.writeString(Game.config("realms-cache.json"), "{\"data\":[{\"server_address\":\"" + address
                + "\",\"region_name\":\"EU\",\"cluster_name\":\"SOULDREND\"}]}");
        new SoulrendCompanion();

        // The address is padded and upper-cased, so a match shows isOfficial trims and ignores
        // case before comparing.
        assertTrue(RealmService.INSTANCE.isOfficial(" " + address.toUpperCase() + " "));
        assertFalse(RealmService.INSTANCE.isOfficial("elsewhere.test"));
        assertFalse(RealmService.INSTANCE.isOfficial(""));
        Game.openSelectorWithStatuses();
        // The status still comes from probing the realm, which reports 8 of 100 players online.
        assertEquals(List.of("Join Europe, Online, 8 players"),
                Game.cards().stream().map(card -> card.m_6035_().getString()).toList());
    }
}
