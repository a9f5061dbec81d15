/*
 * Tests the two stores of player choices, SelectorPreferences and LastPlayedStore, against files
 * in a JUnit temporary folder. Each test writes through one instance and reads back through a new
 * instance on the same path, so only what reached the disk counts. Content that is malformed,
 * wrongly typed or oversized must give the default, false or the empty string.
 */
package co.renlarel.soulrend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The files that keep the player's choices: preferences.json and last-played.json. */
class StoresTest {
    @TempDir
    Path folder;

    /**
     * Makes distinct, repeatable ids: the high bits are zero and the low bits are the number.
     */
    private static UUID player(int number) {
        return new UUID(0, number);
    }

    @Test
    void preferencesReadOnlyASmallWellFormedBooleanAndWriteOnlyChanges() throws IOException {
        Path file = folder.resolve("config/preferences.json");
        SelectorPreferences preferences = new SelectorPreferences(file);
        assertFalse(preferences.skipSelector());
        // False is already the default, so this set must not create the file; the next line checks
        // that.
        preferences.setSkipSelector(false);
        assertFalse(Files.exists(file));
        preferences.setSkipSelector(true);
        assertTrue(new SelectorPreferences(file).skipSelector());
        // Covers a quoted "true" instead of a boolean, a cut-off object, an array, and a valid
        // object padded past 4096 bytes. The padded case shows that a file of that size is refused
        // even when it is well formed.
        for (String saved : new String[] {"{\"skipSelector\":\"true\"}", "{skip", "[true]",
                "{\"skipSelector\":true}" + " ".repeat(4096)}) {
            Files.writeString(file, saved);
            assertFalse(new SelectorPreferences(file).skipSelector(), saved);
        }
    }

    @Test
    void lastPlayedSkipsBadEntriesAndLoadsAtMost64Players() throws IOException {
        Path file = folder.resolve("last-played.json");
        // The first two entries are bad: "someone" is not a UUID key and player 0 maps to a host
        // containing a space. Seventy valid entries with port 25565 follow them.
        StringBuilder players = new StringBuilder("{\"players\":{\"someone\":\"a.test\",\"" + player(0) + "\":\"bad host\"");
        for (int i = 1; i <= 70; i++) {
            players.append(",\"").append(player(i)).append("\":\"r").append(i).append(".test:25565\"");
        }
        Files.writeString(file, players + "}}");
        LastPlayedStore store = new LastPlayedStore(file);
        assertEquals("", store.lastPlayed(player(0)));
        // The stored "r1.test:25565" reads back without its default port.
        assertEquals("r1.test", store.lastPlayed(player(1)));
        // Player 64 is kept while player 65 is dropped, so the two bad entries take none of the 64
        // places; valid entries are counted in file order.
        assertEquals("r64.test", store.lastPlayed(player(64)));
        assertEquals("", store.lastPlayed(player(65)));
        // A players array, a cut-off file, and a valid object padded by 65,536 spaces must each
        // load as empty.
        for (String saved : new String[] {"{\"players\":[]}", "{players", "{\"players\":{\"" + player(1)
                + "\":\"a.test\"}}" + " ".repeat(65_536)}) {
            Files.writeString(file, saved);
            assertEquals("", new LastPlayedStore(file).lastPlayed(player(1)), saved);
        }
    }

    @Test
    void lastPlayedDropsTheOldestPlayerPastTheCapAndSkipsUnchangedWrites() throws IOException {
        Path file = folder.resolve("config/last-played.json");
        LastPlayedStore store = new LastPlayedStore(file);
        // Sixty-five joins, one past the cap, so the first player, 0, is the one expected to be
        // gone after the reload.
        for (int i = 0; i <= 64; i++) {
            store.recordSuccessfulJoin(player(i), new ServerDirectory.Realm("r.test", "EU"));
        }
        LastPlayedStore reloaded = new LastPlayedStore(file);
        assertEquals("", reloaded.lastPlayed(player(0)));
        assertEquals("r.test", reloaded.lastPlayed(player(1)));
        assertEquals("r.test", reloaded.lastPlayed(player(64)));
        // With the file deleted, any write would recreate it. "R.test:25565" must count as
        // unchanged from the stored "r.test", so letter case and the default port are not treated
        // as a change.
        Files.delete(file);
        store.recordSuccessfulJoin(player(64), new ServerDirectory.Realm("R.test:25565", "EU"));
        assertFalse(Files.exists(file));
    }
}
