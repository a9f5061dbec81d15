/*
 * Turns the realm directory JSON into a sorted, de-duplicated list of Realm records, and
 * normalizes server addresses so they can be compared. parse() accepts only the Soulrend cluster,
 * keeps entries whose cluster_name matches it, and uses normalizeAddress() as the duplicate key;
 * RealmService uses the same normalizer to match an address against the list.
 */
package co.renlarel.soulrend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ServerDirectory {
  public record Realm(String address, String region) {
    /**
     * Known region codes get a readable name; any other code is shown as stored.
     */
    public String label() {
      return switch (region) {
        case "US" -> "North America";
        case "EU" -> "Europe";
        case "AU" -> "Oceania";
        default -> region;
      };
    }
  }

  private ServerDirectory() {
  }

  public static boolean isSoulrendCluster(String cluster) {
    // Both spellings are accepted, ignoring case.
    return cluster != null
        && (cluster.equalsIgnoreCase("SOULDREND")
            || cluster.equalsIgnoreCase("SOULREND"));
  }

  public static List<Realm> parse(String json, String cluster) {
    if (!isSoulrendCluster(cluster)) {
      throw new IllegalArgumentException("Not the Soulrend cluster");
    }
    JsonElement root = JsonParser.parseString(json);
    if (!root.isJsonObject()
        || !root.getAsJsonObject().has("data")
        || !root.getAsJsonObject().get("data").isJsonArray()) {
      throw new JsonParseException("Arkvale directory has no data array");
    }
    Map<String, Realm> realms = new LinkedHashMap<>();
    for (JsonElement element : root.getAsJsonObject().getAsJsonArray("data")) {
      if (!element.isJsonObject()) {
        continue;
      }
      JsonObject entry = element.getAsJsonObject();
      try {
        // A missing or non-string field throws here, and the catch below skips the entry.
        if (!cluster.equalsIgnoreCase(entry.get("cluster_name").getAsString())) {
          continue;
        }
        String address = normalizeAddress(entry.get("server_address").getAsString());
        // " eu " becomes "EU"; codes longer than 24 characters or with other characters are
        // dropped by the check below.
        String region = entry.get("region_name").getAsString().trim().toUpperCase(Locale.ROOT);
        if (!address.isEmpty() && region.matches("[A-Z0-9 _-]{1,24}")) {
          // The first entry for an address wins; later duplicates are dropped.
          realms.putIfAbsent(address, new Realm(address, region));
        }
      } catch (RuntimeException ignored) {
        // Skip malformed entries.
      }
    }
    if (realms.isEmpty()) {
      throw new JsonParseException("No valid Soulrend realms in the directory");
    }
    // Checked after de-duplication, so 30 rows holding 24 distinct addresses still pass.
    if (realms.size() > 24) {
      throw new JsonParseException("Unexpected Soulrend directory size");
    }
    // Sorted by region, then address, so the result does not depend on the directory's order.
    return realms.values().stream()
        .sorted(Comparator.comparing(Realm::region).thenComparing(Realm::address))
        .toList();
  }

  public static String normalizeAddress(String address) {
    if (address == null) {
      return "";
    }
    String value = address.trim().toLowerCase(Locale.ROOT);
    // Only host names or dotted addresses with an optional port of up to five digits pass;
    // bracketed IPv6 forms and values over 253 characters become empty.
    if (!value.matches("[a-z0-9.\\-]+(?::[0-9]{1,5})?") || value.length() > 253) {
      return "";
    }
    int colon = value.lastIndexOf(':');
    if (colon >= 0) {
      // Five digits can exceed the port range, so "host:70000" is rejected here, as is "host:0".
      int port = Integer.parseInt(value.substring(colon + 1));
      if (port < 1 || port > 65_535) {
        return "";
      }
      // Port 25565 is dropped, so "Host:25565" and "host" both normalize to "host".
      if (port == 25_565) {
        value = value.substring(0, colon);
      }
    }
    return value;
  }
}
