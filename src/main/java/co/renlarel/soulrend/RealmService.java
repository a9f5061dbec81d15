/*
 * Keeps the client's list of Soulrend realms and the live status of each. refresh() loads the
 * on-disk cache once, fetches the directory on a worker thread, then probes every returned realm
 * in parallel and posts each result to the executor from Minecraft.m_91087_(), where the statuses
 * map is replaced. realms and statuses are only ever swapped for new unmodifiable collections, so
 * realms() and status() just read a volatile field. poll() starts a refresh only once the clock
 * reaches nextRefresh, and the refreshing flag stops cycles from overlapping.
 */
package co.renlarel.soulrend;

import co.renlarel.soulrend.ServerDirectory.Realm;
import co.renlarel.soulrend.StatusProbe.Status;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.resolver.ResolvedServerAddress;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.client.multiplayer.resolver.ServerNameResolver;
import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RealmService {
  public static final RealmService INSTANCE = new RealmService();
  public static final long REFRESH_INTERVAL_MS = 5_000;

  private static final Logger LOGGER = LoggerFactory.getLogger(RealmService.class);
  private static final Gson GSON = new Gson();

  /**
   * Four daemon threads run both the directory fetch and the probes, so with more than four realms
   * the rest wait in the queue; being daemons, they do not keep the JVM alive.
   */
  private final ExecutorService workers =
      Executors.newFixedThreadPool(4, runnable -> {
        Thread thread = new Thread(runnable, "Soulrend-realm-status");
        thread.setDaemon(true);
        return thread;
      });
  private final AtomicBoolean refreshing = new AtomicBoolean();
  /**
   * Starts empty; filled from the cache by loadCache() or from a successful fetch, and left as it
   * is when a fetch fails.
   */
  private volatile List<Realm> realms = List.of();
  /**
   * Keyed by normalized realm address; a realm with no entry yet reads as checking through
   * status().
   */
  private volatile Map<String, Status> statuses = Map.of();
  private volatile boolean directoryAvailable;
  /**
   * Zero at start, so the first poll() refreshes at once; held at Long.MAX_VALUE while a refresh
   * runs.
   */
  private volatile long nextRefresh;
  /**
   * Not volatile because it is only touched inside the synchronized loadCache().
   */
  private boolean cacheLoaded;
  private final Path cache =
      FMLPaths.CONFIGDIR.get().resolve("cdu_soulrend/realms-cache.json");

  private RealmService() {
  }

  public List<Realm> realms() {
    return realms;
  }

  public Status status(Realm realm) {
    return statuses.getOrDefault(realm.address(), Status.checking());
  }

  public boolean refreshing() {
    return refreshing.get();
  }

  public boolean directoryAvailable() {
    return directoryAvailable;
  }

  public boolean isOfficial(String address) {
    String normalized = ServerDirectory.normalizeAddress(address);
    // The cache is loaded first so a check made before any refresh still sees cached realms; an
    // address that normalizes to empty, such as one with port 0, is never official.
    loadCache();
    return !normalized.isEmpty()
        && realms.stream().anyMatch(realm -> realm.address().equals(normalized));
  }

  public void poll() {
    if (System.currentTimeMillis() >= nextRefresh) {
      refresh();
    }
  }

  public void refresh() {
    loadCache();
    // Only the caller that flips the flag from false to true starts a cycle; every other caller
    // returns at once.
    if (!refreshing.compareAndSet(false, true)) {
      return;
    }
    // Stops poll() from starting anything while this cycle runs; whenComplete sets the real next
    // time.
    nextRefresh = Long.MAX_VALUE;
    // When the fetch fails, fetchDirectory returns the previous list, so the last known realms are
    // still probed.
    CompletableFuture.supplyAsync(this::fetchDirectory, workers)
        .thenCompose(entries -> {
          List<CompletableFuture<Void>> probes = new ArrayList<>();
          for (Realm realm : entries) {
            probes.add(
                CompletableFuture.runAsync(
                    () -> {
                      Status result;
                      try {
                        // A lookup that finds nothing yields unreachable, and any IOException or
                        // RuntimeException from lookup or probe also becomes unreachable, so each
                        // probe future completes normally.
                        ServerAddress server = ServerAddress.m_171864_(realm.address());
                        Optional<ResolvedServerAddress> endpoint =
                            ServerNameResolver.f_171881_.m_171890_(server);
                        result =
                            endpoint.isPresent()
                                ? StatusProbe.probe(
                                    endpoint.get().m_142641_(),
                                    server.m_171863_(),
                                    server.m_171866_())
                                : Status.unreachable();
                      } catch (IOException | RuntimeException e) {
                        result = Status.unreachable();
                      }
                      // Copied into an effectively final local so the lambda below can capture it.
                      Status completed = result;
                      Minecraft.m_91087_()
                          .execute(() -> {
                            // Copy, add one entry, then publish an unmodifiable copy, so readers
                            // of statuses never see a map being changed.
                            Map<String, Status> updated = new HashMap<>(statuses);
                            updated.put(realm.address(), completed);
                            statuses = Map.copyOf(updated);
                          });
                    },
                    workers));
          }
          // Completes once every probe task has run; the status updates handed to the game
          // executor are not waited on.
          return CompletableFuture.allOf(probes.toArray(CompletableFuture[]::new));
        })
        .whenComplete(
            (result, error) -> {
              if (error != null) {
                LOGGER.debug("Realm refresh failed", error);
              }
              // Runs on success and on failure, so a failed cycle retries later too; finishing at
              // t = 10 000 ms schedules the next refresh at 15 000 ms.
              nextRefresh = System.currentTimeMillis() + REFRESH_INTERVAL_MS;
              // nextRefresh is written before the flag clears, so a caller that sees refreshing
              // false also sees the new time.
              refreshing.set(false);
            });
  }

  private List<Realm> fetchDirectory() {
    HttpURLConnection connection = null;
    try {
      // The directory URL can be overridden with the soulrend.directory system property.
      connection =
          (HttpURLConnection)
              new URL(System.getProperty("soulrend.directory",
                  "https://api.arkvale.example/configs")).openConnection();
      // Both timeouts are 3.5 s, so a stalled server fails the fetch instead of holding a worker
      // indefinitely.
      connection.setConnectTimeout(3_500);
      connection.setReadTimeout(3_500);
      connection.setRequestProperty("Accept", "application/json");
      connection.setRequestProperty("User-Agent", "SoulrendCompanion/1.0");
      String response;
      try (InputStream input = connection.getInputStream()) {
        // Read one byte past the limit so oversized responses can be detected.
        byte[] bytes = input.readNBytes(1_048_577);
        if (bytes.length > 1_048_576) {
          throw new IOException("Arkvale directory too large");
        }
        response = new String(bytes, StandardCharsets.UTF_8);
      }
      // parse throws for a foreign cluster, a missing data array, no valid realms or more than 24
      // realms; all of these land in the catch below and keep the old list.
      List<Realm> entries = ServerDirectory.parse(response, QuasarBridge.cluster());
      // Published before the cache write, so a failed save does not affect the live list.
      realms = entries;
      directoryAvailable = true;
      writeCache(entries);
      return entries;
    } catch (IOException | RuntimeException e) {
      directoryAvailable = false;
      LOGGER.debug("Using last known Soulrend directory while retrying", e);
      return realms;
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
  }

  private synchronized void loadCache() {
    if (cacheLoaded) {
      return;
    }
    // Set before any reading so a missing, oversized or invalid file is not retried on every call.
    cacheLoaded = true;
    if (!Files.isRegularFile(cache)) {
      return;
    }
    try {
      // Caches above 64 KiB are ignored and realms stays as it was.
      if (Files.size(cache) > 65_536) {
        return;
      }
      // The current cluster must still be Soulrend, or parse throws and the cache is ignored.
      realms = ServerDirectory.parse(Files.readString(cache), QuasarBridge.cluster());
    } catch (IOException | RuntimeException e) {
      LOGGER.debug("Ignoring invalid Soulrend directory cache", e);
    }
  }

  private void writeCache(List<Realm> entries) {
    // Writes the same shape parse() reads, a data array of objects with server_address,
    // region_name and cluster_name, so loadCache() can read it back.
    Map<String, Object> document = new LinkedHashMap<>();
    document.put(
        "data",
        entries.stream()
            .map(realm -> Map.of(
                "server_address", realm.address(),
                "region_name", realm.region(),
                "cluster_name", QuasarBridge.cluster()))
            .toList());
    try {
      Files.createDirectories(cache.getParent());
      // Writing a sibling temp file and then moving it over the cache means a crash mid-write
      // leaves the old cache intact; where an atomic move is unsupported, a plain replacing move
      // is used.
      Path temporary = cache.resolveSibling("realms-cache.json.tmp");
      Files.writeString(temporary, GSON.toJson(document), StandardCharsets.UTF_8);
      try {
        Files.move(temporary, cache, StandardCopyOption.REPLACE_EXISTING,
            StandardCopyOption.ATOMIC_MOVE);
      } catch (AtomicMoveNotSupportedException e) {
        Files.move(temporary, cache, StandardCopyOption.REPLACE_EXISTING);
      }
    } catch (IOException e) {
      LOGGER.debug("Could not save Soulrend directory cache", e);
    }
  }
}
