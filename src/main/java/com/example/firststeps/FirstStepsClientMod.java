package com.example.firststeps;

import com.example.firststeps.config.ModConfig;
import com.example.firststeps.modmenu.ModMenuIntegration;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;

@Mod("firststeps")
public class FirstStepsClientMod {
    private static FirstStepsClientMod instance;

    /**
     * Chunks whose structure starts were already measured, as "dimension|x|z".
     */
    private final Set<String> measuredChunks = new HashSet<>();

    public FirstStepsClientMod() {
        instance = this;
        ModLoadingContext.get().registerExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class,
            () -> new ConfigScreenHandler.ConfigScreenFactory((minecraft, parent) -> new ModMenuIntegration.ConfigScreen(parent)));
    }

    public static FirstStepsClientMod getInstance() {
        return instance;
    }

    /**
     * Forgets which chunks were measured, so the next warm measures them again.
     */
    public void resetState() {
        measuredChunks.clear();
    }

    /**
     * In a single-player world, measures the structures that start in the loaded chunks within
     * ceil(detectionRangeAboveGround / 16) chunks of the player. The radius is half the longer
     * horizontal side of the bounding box; the largest one seen per id is kept in the config,
     * which is saved when it changed. Example: a box from x 0 to 15 and z 0 to 31 gives 16.
     */
    public void warmObservedStructureRadiiAroundPlayer() {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        IntegratedServer server = minecraft.m_91092_();
        ModConfig cfg = ModConfig.getInstance();
        if (player == null || server == null || cfg == null) {
            return;
        }
        ServerLevel level = server.m_129880_(player.m_9236_().m_46472_());
        if (level == null) {
            return;
        }

        Registry<Structure> registry = level.m_9598_().m_175515_(Registries.f_256944_);
        ChunkPos center = player.m_146902_();
        int chunkRange = (int) Math.ceil(cfg.detectionRangeAboveGround / 16.0);
        String dimension = level.m_46472_().m_135782_().toString();
        boolean changed = false;
        for (int chunkX = center.f_45578_ - chunkRange; chunkX <= center.f_45578_ + chunkRange; chunkX++) {
            for (int chunkZ = center.f_45579_ - chunkRange; chunkZ <= center.f_45579_ + chunkRange; chunkZ++) {
                if (!level.m_7232_(chunkX, chunkZ) || !measuredChunks.add(dimension + "|" + chunkX + "|" + chunkZ)) {
                    continue;
                }
                for (Map.Entry<Structure, StructureStart> start : level.m_6325_(chunkX, chunkZ).m_6633_().entrySet()) {
                    ResourceLocation id = registry.m_7981_(start.getKey());
                    if (id == null) {
                        continue;
                    }
                    BoundingBox box = start.getValue().m_73601_();
                    int radius = Math.max(box.m_162399_() - box.m_162395_() + 1, box.m_162401_() - box.m_162398_() + 1) / 2;
                    Integer known = cfg.observedStructureHorizontalRadii.get(id.toString());
                    if (known == null || radius > known) {
                        cfg.observedStructureHorizontalRadii.put(id.toString(), radius);
                        changed = true;
                    }
                }
            }
        }
        if (changed) {
            ModConfig.save();
        }
    }
}
