/*
 * Checks how realms come from the directory: entries of one cluster are kept, sorted and written
 * to realms-cache.json. The directory is then stopped and a refresh is forced. The list fetched
 * earlier stays in place, and the screen reports that it is cached and being retried.
 */
package co.renlarel.soulrend;

import static co.renlarel.soulrend.Game.realm;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.RealmNetwork;

class DirectoryTest {
    @Test
    void fetchesSortsAndCachesTheClusterAndKeepsItWhenTheDirectoryFails() throws Exception {
        RealmNetwork.Realm us = realm("US", "SOULDREND", 1, 763);
        RealmNetwork.Realm europe = realm("EU", "SOULDREND", 2, 763);
        RealmNetwork.Realm otherEurope = realm("EU", "SOULDREND", 3, 763);
        RealmNetwork.Realm oceania = realm("AU", "SOULDREND", 4, 763);
        // Quasar names no cluster here, so the Soulrend cluster's other name is not listed.
        RealmNetwork.Realm otherCluster = realm("AS", "SOULREND", 5, 763);
        Game.start(us, europe, otherEurope, otherCluster, oceania);
        RealmService service = RealmService.INSTANCE;
        Game.tickUntil(() -> !service.realms().isEmpty());

        String first = Game.network.address(europe);
        String second = Game.network.address(otherEurope);
        // The network assigns the addresses, so the two EU realms are ordered here the way the
        // directory sorts them: by region, then by address string. For example, AU comes before
        // both EU entries, and US comes last.
        if (first.compareTo(second) > 0) {
            first = second;
            second = Game.network.address(europe);
        }
        List<ServerDirectory.Realm> expected = List.of(
                new ServerDirectory.Realm(Game.network.address(oceania), "AU"),
                new ServerDirectory.Realm(first, "EU"), new ServerDirectory.Realm(second, "EU"),
                new ServerDirectory.Realm(Game.network.address(us), "US"));
        assertEquals(expected, service.realms());
        assertTrue(service.directoryAvailable());
        // The cache file is written once refreshing ends, so it is only read after that.
        Game.tickUntil(() -> !service.refreshing());
        assertEquals(expected, ServerDirectory.parse(Files.readString(Game.config("realms-cache.json")), "SOULDREND"));

        Game.network.stopDirectory();
        Game.openMultiplayer();
        // Refresh fetches again while the directory is down; waiting for refreshing to end makes
        // the failure visible below.
        Game.press("Refresh");
        Game.tickUntil(() -> !service.refreshing());
        assertFalse(service.directoryAvailable());
        // The failed fetch leaves the earlier list unchanged rather than emptying it.
        assertEquals(expected, service.realms());
        assertTrue(Game.render().drawn().contains("Cached realms • retrying automatically"));
    }
}
