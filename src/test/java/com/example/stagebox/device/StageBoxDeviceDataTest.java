/*
 * Tests the saved data that holds custom device names and named groups of device ids, using the
 * server level of the shared test host. Persistence is checked by saving and unloading the level's
 * data storage and reading the data back. It is checked again with a hand-edited tag, to see which
 * bad entries loading drops. The limits on names, group sizes, group counts and total members are
 * tested on a fresh instance, along with the revision counter, which failed or empty changes leave
 * alone.
 */
package com.example.stagebox.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.stagebox.StageBoxTestSupport;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

import org.junit.jupiter.api.Test;

class StageBoxDeviceDataTest extends StageBoxTestSupport {
    /**
     * Every test id has y 64 and z 2, so x alone tells them apart, and it appears in default names
     * such as Laser 3, 64, 2.
     */
    private static StageBoxDeviceId id(StageBoxDeviceId.Kind kind, int x) {
        return new StageBoxDeviceId(kind, new BlockPos(x, 64, 2));
    }

    /**
     * Makes count laser ids on consecutive x values starting at from; callers space their starts
     * 1000 apart, so no two groups share a member.
     */
    private static Set<StageBoxDeviceId> members(int count, int from) {
        Set<StageBoxDeviceId> members = new HashSet<>();
        for (int i = 0; i < count; i++) {
            members.add(id(StageBoxDeviceId.Kind.LASER, from + i));
        }
        return members;
    }

    private static StageBoxDeviceData reload() {
        // Saving before unloading writes the current state to disk, so the get that follows has to
        // build a new instance from the stored file.
        DimensionDataStorage storage = host.serverLevel().getDataStorage();
        storage.saveAll();
        storage.unloadAll();
        return StageBoxDeviceData.get(host.serverLevel());
    }

    @Test
    void namesAndGroupsSurviveSaveAndLoadAndBadEntriesAreDropped() {
        StageBoxDeviceId wash = id(StageBoxDeviceId.Kind.FLOODLIGHT, 1);
        StageBoxDeviceId smoke = id(StageBoxDeviceId.Kind.SMOKE, 2);
        StageBoxDeviceData data = StageBoxDeviceData.get(host.serverLevel());
        // The name is stored trimmed, while the smoke machine keeps a default name built from its
        // kind label and its position.
        assertTrue(data.renameDevice(wash, "  Front wash "));
        UUID stage = data.createGroup("Stage", Set.of(wash, smoke));
        UUID empty = data.createGroup("Empty", Set.of());

        StageBoxDeviceData loaded = reload();
        assertNotSame(data, loaded);
        assertEquals("Front wash", loaded.name(wash));
        assertEquals("Smoke Machine 2, 64, 2", loaded.name(smoke));
        assertEquals(data.groups(), loaded.groups());
        // Reloading keeps groups in creation order, and the group with no members is kept as well.
        assertEquals(List.of(stage, empty), loaded.groups().stream().map(StageBoxDeviceData.Group::id).toList());

        // A stored file with bad entries: they are skipped, the good ones kept.
        CompoundTag tag = loaded.save(new CompoundTag(), null);
        ListTag names = tag.getList("Names", Tag.TAG_COMPOUND);
        CompoundTag badName = names.getCompound(0).copy();
        badName.putString("Name", "Bad\u00A7name");
        names.add(badName);
        ListTag groups = tag.getList("Groups", Tag.TAG_COMPOUND);
        CompoundTag noId = groups.getCompound(0).copy();
        noId.remove("Id");
        groups.add(noId);
        CompoundTag blank = groups.getCompound(0).copy();
        blank.putUUID("Id", UUID.randomUUID());
        blank.putString("Name", "   ");
        groups.add(blank);
        // Stage's first member gets an unknown kind, so only that member should be dropped,
        // leaving Stage with one of its two devices.
        groups.getCompound(0).getList("Members", Tag.TAG_COMPOUND).getCompound(0).putString("Kind", "TOASTER");
        // The anonymous saved data returns the edited tag, so reload writes it under the device
        // key and then loads it as if it had come from disk.
        host.serverLevel().getDataStorage().set("stagebox_devices", new SavedData() {
            @Override
            public CompoundTag save(CompoundTag ignored, HolderLookup.Provider registries) {
                return tag;
            }
        });
        StageBoxDeviceData cleaned = reload();
        // The copied name entry with a section sign is rejected, so the wash keeps its good name;
        // the group with no id and the one with a blank name are dropped, leaving Stage and Empty.
        assertEquals("Front wash", cleaned.name(wash));
        assertEquals(2, cleaned.groups().size());
        assertEquals(1, cleaned.group(stage).members().size());
    }

    @Test
    void groupRulesLimitNamesSizesAndTotals() {
        // A name is refused when it is null, 33 characters long, or holds a section sign or a tab;
        // otherwise it comes back trimmed.
        assertNull(StageBoxDeviceData.cleanName(null));
        assertNull(StageBoxDeviceData.cleanName("x".repeat(33)));
        assertNull(StageBoxDeviceData.cleanName("a\u00A7b"));
        assertNull(StageBoxDeviceData.cleanName("a\tb"));
        assertEquals("Truss", StageBoxDeviceData.cleanName(" Truss "));

        StageBoxDeviceData data = new StageBoxDeviceData();
        assertNull(data.createGroup(" ", Set.of()));
        assertNull(data.createGroup("Big", members(257, 0)));
        assertFalse(data.updateGroup(UUID.randomUUID(), "Ghost", Set.of()));
        assertFalse(data.deleteGroup(UUID.randomUUID()));
        // The failed create, update and delete calls leave the revision at 0.
        assertEquals(0, data.revision());

        UUID first = null;
        // Sixteen groups of 256 disjoint members make 4096 members in all, so a single extra
        // member anywhere is refused.
        for (int g = 0; g < 16; g++) {
            UUID id = data.createGroup("G" + g, members(256, g * 1000));
            assertNotNull(id, "group " + g);
            first = first == null ? id : first;
        }
        assertNull(data.createGroup("Over", members(1, 99_000)), "4096 members in all");
        // Shrinking G0 to 10 frees 246 places, which Fill then takes; growing G0 to 11 would make
        // 4097.
        assertTrue(data.updateGroup(first, "G0", members(10, 0)));
        assertNotNull(data.createGroup("Fill", members(246, 90_000)));
        assertFalse(data.updateGroup(first, "G0", members(11, 0)), "4096 members in all");
        // Empty groups add no members, so from here only the group count stops creation, at 256.
        while (data.groups().size() < 256) {
            assertNotNull(data.createGroup("G" + data.groups().size(), Set.of()));
        }
        assertNull(data.createGroup("G256", Set.of()), "256 groups at most");

        StageBoxDeviceId laser = id(StageBoxDeviceId.Kind.LASER, 3);
        assertTrue(data.renameDevice(laser, "Left"));
        int revision = data.revision();
        // The laser at x 3 is one of G0's ten members; removing it clears its custom name and its
        // membership in a single revision step, and a second removal changes nothing.
        data.removeDevice(laser);
        assertEquals(revision + 1, data.revision());
        assertEquals(9, data.group(first).members().size());
        assertEquals("Laser 3, 64, 2", data.name(laser));
        data.removeDevice(laser);
        assertEquals(revision + 1, data.revision(), "nothing to remove");
    }
}
