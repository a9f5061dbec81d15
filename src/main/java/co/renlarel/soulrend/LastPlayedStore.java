/*
 * Keeps, for each player UUID, the normalized address of the last realm they joined, loading it
 * once from a JSON file with a "players" object and rewriting the whole file whenever an entry
 * changes. At most 64 players are kept, evicting the earliest inserted. Read and write failures
 * are logged at debug level and leave the in-memory map as it is.
 */
package co.renlarel.soulrend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.slf4j.LoggerFactory;

/** Remembers the last realm each local player joined; stores no credentials. */
public final class LastPlayedStore {
    private final Path file;
    /**
     * Insertion order makes the first key the oldest entry; updating an existing player does not
     * move it.
     */
    private final Map<UUID, String> players = new LinkedHashMap<>();

    public LastPlayedStore(Path file) {
        this.file = file;
        if (!Files.isRegularFile(file)) {
            return;
        }
        try {
            // Files over 64 KiB are ignored entirely, leaving the map empty.
            if (Files.size(file) > 64 * 1024) {
                return;
            }
            JsonObject saved = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            if (!saved.has("players") || !saved.get("players").isJsonObject()) {
                return;
            }
            for (Map.Entry<String, JsonElement> entry : saved.getAsJsonObject("players").entrySet()) {
                // A bad UUID key or a non-string value skips only that entry; addresses that
                // normalize to empty and entries past the 64th are dropped.
                try {
                    UUID player = UUID.fromString(entry.getKey());
                    String address = ServerDirectory.normalizeAddress(entry.getValue().getAsString());
                    if (!address.isEmpty() && players.size() < 64) {
                        players.put(player, address);
                    }
                } catch (RuntimeException ignored) {
                }
            }
        } catch (IOException | RuntimeException exception) {
            LoggerFactory.getLogger(LastPlayedStore.class)
                    .debug("Ignoring invalid last-played preference", exception);
        }
    }

    public String lastPlayed(UUID player) {
        return player == null ? "" : players.getOrDefault(player, "");
    }

    public void recordSuccessfulJoin(UUID player, ServerDirectory.Realm realm) {
        if (player == null || realm == null) {
            return;
        }
        String address = ServerDirectory.normalizeAddress(realm.address());
        // Nothing is written when the address is empty or unchanged.
        if (address.isEmpty() || address.equals(players.get(player))) {
            return;
        }
        // A new player arriving with 64 stored pushes out the first-inserted one; an existing
        // player is simply updated.
        if (!players.containsKey(player) && players.size() >= 64) {
            players.remove(players.keySet().iterator().next());
        }
        players.put(player, address);
        JsonObject document = new JsonObject();
        JsonObject entries = new JsonObject();
        players.forEach((id, server) -> entries.addProperty(id.toString(), server));
        document.add("players", entries);
        try {
            Files.createDirectories(file.getParent());
            // Writing a sibling .tmp file and moving it over replaces the file in one step where
            // the filesystem allows an atomic move, with a plain replace otherwise.
            Path temporary = file.resolveSibling(file.getFileName() + ".tmp");
            Files.writeString(temporary, new Gson().toJson(document), StandardCharsets.UTF_8);
            try {
                Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException unsupported) {
                Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException exception) {
            LoggerFactory.getLogger(LastPlayedStore.class)
                    .debug("Could not save last-played preference", exception);
        }
    }
}
