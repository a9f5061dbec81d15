/*
 * Checks ServerDirectory.parse and normalizeAddress on hand-built JSON. Entries of the cluster are
 * kept only if their address and region are valid, and only the first entry for each normalized
 * address survives. The result is sorted by region. A cluster argument parse rejects, an
 * unexpected shape, no valid realm, or more than 24 realms make parse throw. normalizeAddress
 * returns "" for anything it rejects.
 */
package co.renlarel.soulrend;

import static co.renlarel.soulrend.ServerDirectory.normalizeAddress;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.JsonParseException;

import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class ServerDirectoryTest {
    /**
     * Builds one directory entry with the three fields parse reads.
     */
    private static String entry(String address, String region, String cluster) {
        return "{\"server_address\":\"" + address + "\",\"region_name\":\"" + region + "\",\"cluster_name\":\""
                + cluster + "\"}";
    }

    private static List<ServerDirectory.Realm> parse(String... entries) {
        return ServerDirectory.parse("{\"data\":[" + String.join(",", entries) + "]}", "SOULDREND");
    }

    @Test
    void keepsTheFirstValidEntryOfEachAddressInTheCluster() {
        // a.test is kept with its region upper-cased to "US WEST". B.test:25565 becomes b.test,
        // with its region trimmed to "EU" and its cluster matched regardless of case. The later
        // b.test in AU is a duplicate and is dropped. The remaining entries fall out because of
        // another cluster, the "!" in a region, a 25-letter region, a space in the host, missing
        // fields, or not being an object. EU then sorts before US WEST.
        assertEquals(List.of(new ServerDirectory.Realm("b.test", "EU"), new ServerDirectory.Realm("a.test:25566", "US WEST")),
                parse(entry("a.test:25566", "us west", "SOULDREND"), entry("B.test:25565", " eu ", "souldrend"),
                        entry("b.test", "AU", "SOULDREND"), entry("c.test", "EU", "SOULREND"),
                        entry("d.test", "EU!", "SOULDREND"), entry("e.test", "A".repeat(25), "SOULDREND"),
                        entry("bad host", "EU", "SOULDREND"), "{\"server_address\":\"f.test\"}", "42"));
    }

    @Test
    void rejectsAnotherClusterAndDirectoriesWithNoRealmsOrTooMany() {
        // The data is empty as well, yet the exception is IllegalArgumentException, so the cluster
        // argument is refused before the data is read.
        assertThrows(IllegalArgumentException.class, () -> ServerDirectory.parse("{\"data\":[]}", "SKYBLOCK"));
        assertThrows(JsonParseException.class, () -> ServerDirectory.parse("{\"realms\":[]}", "SOULDREND"));
        assertThrows(JsonParseException.class, () -> ServerDirectory.parse("{\"data\":", "SOULDREND"));
        // The only entry is invalid, which leaves no realm, and parse treats that like an empty
        // directory.
        assertThrows(JsonParseException.class, () -> parse(entry("a.test", "EU!", "SOULDREND")));
        String[] realms = IntStream.range(0, 25).mapToObj(i -> entry("r" + i + ".test", "EU", "SOULDREND"))
                .toArray(String[]::new);
        assertThrows(JsonParseException.class, () -> parse(realms));
        // 24 realms are accepted and 25 are refused, so 24 is the most a directory may hold.
        assertEquals(24, parse(Arrays.copyOf(realms, 24)).size());
    }

    @Test
    void normalizesAddressesAndTheirPorts() {
        // The text is trimmed and lower-cased, and the port 25565 is dropped, while other ports
        // are kept.
        assertEquals("play.test", normalizeAddress(" Play.TEST:25565 "));
        assertEquals("play.test:1", normalizeAddress("play.test:1"));
        assertEquals("play.test:65535", normalizeAddress("play.test:65535"));
        // Rejected inputs are null, empty, ports outside 1 to 65535, an underscore, an empty port,
        // and a 254-character name.
        for (String invalid : Arrays.asList(null, "", "play.test:0", "play.test:65536", "play.test:123456",
                "play_test", "play.test:", "a".repeat(254))) {
            assertEquals("", normalizeAddress(invalid), invalid);
        }
    }
}
