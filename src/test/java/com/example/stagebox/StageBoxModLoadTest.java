/*
 * Boots StageBox in a StandInHost and checks two things: that after load every registration, the
 * network channel, the common config, the music folder and the client hooks are in place, and that
 * a speaker's chunk reload and the world unload behave on server and client. Each test starts its
 * own host in a fresh JUnit temporary directory and unloads it at the end, so no state carries
 * from one test to the other.
 */
package com.example.stagebox;

import static com.example.stagebox.StageBoxTestSupport.place;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.example.stagebox.client.sound.StageBoxSpeakerSoundInstance;
import com.example.stagebox.network.StageBoxNetwork;
import com.example.stagebox.speaker.SpeakerWireColors;
import com.example.stagebox.speaker.StageBoxMusicLibrary;
import com.example.stagebox.speaker.StageBoxSpeakerWireNetwork;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInHost;

/**
 * Does not extend StageBoxTestSupport: the second test checks what unload clears, and a shared
 * host would only be unloaded after all tests.
 */
class StageBoxModLoadTest {

    // Job 1: the host loads the mod as Forge does; everything the mod registers is bound on both sides.
    @Test
    void modLoadsWithRegistriesNetworkConfigMusicFolderAndClientHooks(@TempDir Path dir) {
        // StandInHost.start is called directly rather than through startHost, so no test songs are
        // copied and the music folder asserted below can only come from the mod's own load.
        StandInHost host = StandInHost.start(dir);
        List<DeferredRegister<?>> registers = List.of(StageBox.BLOCKS, StageBox.ITEMS, StageBox.BLOCK_ENTITY_TYPES,
                StageBox.MENU_TYPES, StageBox.PARTICLE_TYPES, StageBox.CREATIVE_MODE_TABS);
        // Sizes come out in the order of the list above, so the expected list reads 54 blocks, 50
        // items, 12 block entity types, 3 menus, 2 particle types and 1 creative tab; any added or
        // removed registration changes the matching number.
        List<Integer> sizes = registers.stream().map(register -> register.getEntries().size()).toList();
        assertEquals(List.of(54, 50, 12, 3, 2, 1), sizes);
        // Every entry must have been bound during load; the failure message names the first
        // unbound id.
        for (DeferredRegister<?> register : registers) {
            for (RegistryObject<?> entry : register.getEntries()) {
                assertTrue(entry.isPresent(), "unbound " + entry.getId());
            }
        }
        assertTrue(StageBoxNetwork.CHANNEL.isBuilt());
        // The channel must be built and hold exactly 29 message types, so registering a new packet
        // means raising this count.
        assertEquals(29, StageBoxNetwork.CHANNEL.messageCount());
        // The first registered config must be of COMMON type and carry the very same spec instance
        // as Config.SPEC.
        ModConfig config = host.loadingContext().getConfigs().get(0);
        assertEquals(ModConfig.Type.COMMON, config.getType());
        assertSame(Config.SPEC, config.getSpec());
        assertTrue(Files.isDirectory(dir.resolve(StageBoxMusicLibrary.MUSIC_DIRECTORY_NAME)));

        // Client side: renderers, screens, particle providers, tints and the creative tab.
        assertEquals(7, host.blockEntityRenderers().size());
        // Seven block entity renderers are expected in all, and the speaker's renderer must be one
        // of them.
        assertTrue(host.blockEntityRenderers().containsKey(StageBox.STAGEBOX_SPEAKER_BLOCK_ENTITY.get()));
        assertTrue(MenuScreens.hasScreen(StageBox.STAGEBOX_SPEAKER_MENU.get()));
        assertTrue(MenuScreens.hasScreen(StageBox.STAGE_LED_SCREEN_MENU.get()));
        assertTrue(MenuScreens.hasScreen(StageBox.GROUP_SWITCH_MENU.get()));
        assertTrue(host.minecraft().particleEngine.hasProvider(StageBox.STAGEBOX_SMOKE_PARTICLE.get()));
        assertTrue(host.minecraft().particleEngine.hasProvider(StageBox.SPARK_PARTICLE.get()));
        // For each wire colour, the block tint (queried with null level and position) and the item
        // tint at tint index 0 must both equal the RGB from the colour table.
        for (DyeColor color : StageBox.SPEAKER_WIRE_COLOR_ORDER) {
            assertEquals(SpeakerWireColors.getRgb(color), host.minecraft().getBlockColors()
                    .getColor(StageBox.SPEAKER_WIRES.get(color).get().defaultBlockState(), null, null, 0));
            assertEquals(SpeakerWireColors.getRgb(color), host.minecraft().getItemColors()
                    .getColor(new ItemStack(StageBox.SPEAKER_WIRE_ITEMS.get(color).get()), 0));
        }
        // The tab key is rebuilt from the mod's id helper and the name stagebox_tab, and the
        // speaker item must be among the entries the host collected for it.
        ResourceKey<net.minecraft.world.item.CreativeModeTab> tab =
                ResourceKey.create(Registries.CREATIVE_MODE_TAB, StageBox.id("stagebox_tab"));
        assertTrue(host.creativeTabEntries().get(tab).contains(StageBox.STAGEBOX_SPEAKER_ITEM.get()));
        // The host is not shared, so the test unloads it itself.
        host.unload();
    }

    // Job 20: a speaker's glow is re-checked when its chunk loads; leaving the world clears per-level state.
    @Test
    void chunkLoadRepairsEmitterLightAndUnloadClearsLevelStateOnBothSides(@TempDir Path dir) {
        // startHost puts the two test songs in the music folder before load.
        StandInHost host = StageBoxTestSupport.startHost(dir);
        ServerLevel level = host.serverLevel();
        // Position (40, 64, 8) lies in chunk (2, 0), since 40 >> 4 = 2 and 8 >> 4 = 0, which is
        // the chunk unloaded and reloaded below.
        BlockPos pos = new BlockPos(40, 64, 8);
        place(host, pos, "stagebox_speaker");
        // After the chunk unloads and one tick passes, the speaker's block entity must be gone
        // from the level.
        level.unloadChunk(2, 0);
        host.tick();
        assertNull(level.getBlockEntity(pos));
        // The record of checked light positions is emptied first, so the contains check below can
        // only pass if loading the chunk re-checks the speaker's position.
        level.getLightEngine().checkedBlocks.clear();
        level.loadChunk(2, 0);
        host.tick();
        assertTrue(level.getLightEngine().checkedBlocks.contains(pos));
        // The reloaded speaker must also reach the client as a speaker block entity.
        assertInstanceOf(StageBoxSpeakerBlockEntity.class, StageBoxTestSupport.client(host, pos));

        // Opening the speaker, pressing Play and two ticks must leave a speaker sound instance
        // active on the client.
        host.use(pos);
        host.press("Play");
        host.tick(2);
        assertTrue(host.minecraft().getSoundManager().getActiveInstances().stream()
                .anyMatch(sound -> sound instanceof StageBoxSpeakerSoundInstance));
        // While playing, the level's loaded speaker set is non-empty and the wire network's
        // runtime topology revision is above zero.
        assertFalse(StageBoxSpeakerBlockEntity.getLoadedSpeakers(level).isEmpty());
        assertTrue(StageBoxSpeakerWireNetwork.getRuntimeTopologyRevision(level) > 0);

        // After unload, the speaker set must be empty, the topology revision back to 0 and the
        // client's sound manager without active sounds.
        host.unload();
        assertTrue(StageBoxSpeakerBlockEntity.getLoadedSpeakers(level).isEmpty());
        assertEquals(0, StageBoxSpeakerWireNetwork.getRuntimeTopologyRevision(level));
        assertTrue(host.minecraft().getSoundManager().getActiveInstances().isEmpty());
    }
}
