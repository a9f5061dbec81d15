/*
 * Registers the mod with Forge and runs ClientIntegration::register only on the client
 * distribution, so client-only code is not loaded on a dedicated server.
 */
package co.renlarel.soulrend;

import java.io.Serializable;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;

@Mod(SoulrendCompanion.MOD_ID)
public final class SoulrendCompanion {
  public static final String MOD_ID = "cdu_soulrend";

  public SoulrendCompanion() {
    DistExecutor.safeRunWhenOn(Dist.CLIENT,
        () -> (DistExecutor.SafeRunnable & Serializable) ClientIntegration::register);
  }
}
