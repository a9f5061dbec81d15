/*
 * Holds one boolean, skipSelector, backed by a small JSON file. The constructor reads the file
 * once and keeps false unless it finds a boolean skipSelector field; setSkipSelector updates
 * memory and rewrites the whole file, but only when the value actually changes.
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

import org.slf4j.LoggerFactory;

public final class SelectorPreferences {
  private final Path file;
  private boolean skipSelector;

  public SelectorPreferences(Path file) {
    this.file = file;
    if (!Files.isRegularFile(file)) {
      return;
    }
    try {
      // Files over 4096 bytes are not parsed, leaving skipSelector false.
      if (Files.size(file) > 4096) {
        return;
      }
      JsonObject saved = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
      JsonElement value = saved.get("skipSelector");
      // Only a real JSON boolean counts; a string such as "true" or a number is ignored.
      if (value != null
          && value.isJsonPrimitive()
          && value.getAsJsonPrimitive().isBoolean()) {
        skipSelector = value.getAsBoolean();
      }
    } catch (IOException | RuntimeException e) {
      LoggerFactory.getLogger(SelectorPreferences.class)
          .debug("Ignoring invalid selector preference", e);
    }
  }

  public boolean skipSelector() {
    return skipSelector;
  }

  public void setSkipSelector(boolean skipSelector) {
    // Setting the same value again skips the disk write entirely.
    if (this.skipSelector == skipSelector) {
      return;
    }
    // Memory is updated before saving, so the new value holds for this run even when the write
    // fails.
    this.skipSelector = skipSelector;
    JsonObject saved = new JsonObject();
    saved.addProperty("skipSelector", skipSelector);
    try {
      Files.createDirectories(file.getParent());
      // For a file named prefs.json the temp file is prefs.json.tmp in the same directory, so the
      // move stays on one file system and can be atomic.
      Path temporary = file.resolveSibling(file.getFileName() + ".tmp");
      Files.writeString(temporary, new Gson().toJson(saved), StandardCharsets.UTF_8);
      try {
        Files.move(
            temporary,
            file,
            StandardCopyOption.REPLACE_EXISTING,
            StandardCopyOption.ATOMIC_MOVE);
      } catch (AtomicMoveNotSupportedException e) {
        Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING);
      }
    } catch (IOException e) {
      LoggerFactory.getLogger(SelectorPreferences.class)
          .debug("Could not save selector preference", e);
    }
  }
}
