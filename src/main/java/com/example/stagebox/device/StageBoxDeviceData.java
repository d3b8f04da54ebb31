/*
 * Per-world saved data holding custom device names and named groups of device ids, stored under
 * one data file id. get() creates the data on demand, while onBlockRemoved only updates data that
 * already exists. Every successful mutation goes through changed(), which bumps an in-memory
 * revision counter and marks the data dirty so it gets saved. Limits cap name length, group count,
 * members per group, members across all groups, and the number of custom names. load applies the
 * same limits, dropping malformed or excess entries.
 */
package com.example.stagebox.device;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public final class StageBoxDeviceData extends SavedData {
    public static final int MAX_NAME_LENGTH = 32;
    public static final int MAX_GROUPS = 256;
    public static final int MAX_MEMBERS = 256;
    public static final int MAX_TOTAL_MEMBERS = 4096;

    /**
     * Caps how many custom device names are stored. It is checked in renameDevice and during load.
     */
    private static final int MAX_NAMES = 4096;
    private static final String FILE_ID = "stagebox_devices";
    /**
     * Tells the data storage to use the no-arg constructor for a new file and load() for an
     * existing one.
     */
    private static final Factory<StageBoxDeviceData> FACTORY = new Factory<>(
            StageBoxDeviceData::new,
            StageBoxDeviceData::load,
            DataFixTypes.SAVED_DATA_COMMAND_STORAGE
    );

    /**
     * Holds only non-empty custom names. A device with no entry gets the default label from
     * name().
     */
    private final Map<StageBoxDeviceId, String> names = new LinkedHashMap<>();
    private final Map<UUID, Group> groups = new LinkedHashMap<>();
    /**
     * Incremented on each change so callers can spot updates. It is not written by save(), so it
     * starts at 0 after every load.
     */
    private int revision;

    public static StageBoxDeviceData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(FACTORY, FILE_ID);
    }

    /**
     * Uses get() instead of computeIfAbsent, so breaking a block never creates the data file.
     * Non-server levels are ignored.
     */
    public static void onBlockRemoved(Level level, StageBoxDeviceId.Kind kind, BlockPos pos) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        StageBoxDeviceData savedData = serverLevel.getDataStorage().get(FACTORY, FILE_ID);
        if (savedData != null) {
            savedData.removeDevice(new StageBoxDeviceId(kind, pos));
        }
    }

    public String name(StageBoxDeviceId id) {
        // With no custom name the label is kind plus position, for example "Laser 1, 64, -3".
        return names.getOrDefault(id, id.kind().label() + " " + id.pos().toShortString());
    }

    public List<Group> groups() {
        // Returns a snapshot in insertion order; later edits do not affect it.
        return List.copyOf(groups.values());
    }

    public Group group(UUID id) {
        // Returns null when no group has this id.
        return groups.get(id);
    }

    public int revision() {
        return revision;
    }

    private void changed() {
        revision++;
        setDirty();
    }

    /**
     * Returns false for a name that cleanName rejects. A blank name removes the custom name. The
     * MAX_NAMES cap blocks only new entries, so an already named device can be renamed at the cap.
     */
    public boolean renameDevice(StageBoxDeviceId id, String value) {
        String name = cleanName(value);
        if (name == null || (!names.containsKey(id) && names.size() >= MAX_NAMES)) {
            return false;
        }
        if (name.isEmpty()) {
            names.remove(id);
        } else {
            names.put(id, name);
        }
        changed();
        return true;
    }

    /**
     * Returns null when the name is invalid or blank, or when any group limit would be exceeded.
     * For example, with 4000 members already stored, adding a 100-member group gives 4100 > 4096
     * and is rejected. Members are copied into an immutable set, and duplicate group names are
     * allowed.
     */
    public UUID createGroup(String value, Set<StageBoxDeviceId> members) {
        String name = cleanName(value);
        if (name == null || name.isEmpty() || groups.size() >= MAX_GROUPS || members.size() > MAX_MEMBERS
                || totalMembers() + members.size() > MAX_TOTAL_MEMBERS) {
            return null;
        }
        UUID id = UUID.randomUUID();
        groups.put(id, new Group(id, name, Set.copyOf(members)));
        changed();
        return id;
    }

    /**
     * The old group's member count is subtracted before the new one is added, so replacing a group
     * with one of equal size never trips the total limit.
     */
    public boolean updateGroup(UUID id, String value, Set<StageBoxDeviceId> members) {
        String name = cleanName(value);
        Group old = groups.get(id);
        if (old == null || name == null || name.isEmpty() || members.size() > MAX_MEMBERS
                || totalMembers() - old.members().size() + members.size() > MAX_TOTAL_MEMBERS) {
            return false;
        }
        groups.put(id, new Group(id, name, Set.copyOf(members)));
        changed();
        return true;
    }

    public boolean deleteGroup(UUID id) {
        if (groups.remove(id) == null) {
            return false;
        }
        changed();
        return true;
    }

    /**
     * Recomputed by summing every group on each call; no running total is kept.
     */
    private int totalMembers() {
        int total = 0;
        for (Group group : groups.values()) {
            total += group.members().size();
        }
        return total;
    }

    /**
     * Drops the device's custom name and removes it from every group that contains it. A group
     * that loses its last member stays stored with an empty set. changed() runs only if something
     * was actually removed.
     */
    public void removeDevice(StageBoxDeviceId id) {
        boolean changed = names.remove(id) != null;
        for (Group group : List.copyOf(groups.values())) {
            if (group.members().contains(id)) {
                Set<StageBoxDeviceId> members = new LinkedHashSet<>(group.members());
                members.remove(id);
                groups.put(group.id(), new Group(group.id(), group.name(), Set.copyOf(members)));
                changed = true;
            }
        }
        if (changed) {
            changed();
        }
    }

    /**
     * The length check runs before strip(), so the 32-character limit counts surrounding
     * whitespace. Returns null for null, too-long input, control characters, or the section sign
     * used for formatting codes. Returns "" for blank input, which callers treat as "clear" or
     * "invalid".
     */
    public static String cleanName(String value) {
        if (value == null || value.length() > MAX_NAME_LENGTH) {
            return null;
        }
        String cleaned = value.strip();
        for (int i = 0; i < cleaned.length(); i++) {
            char character = cleaned.charAt(i);
            if (Character.isISOControl(character) || character == '\u00A7') {
                return null;
            }
        }
        return cleaned;
    }

    private static StageBoxDeviceData load(CompoundTag tag, HolderLookup.Provider registries) {
        StageBoxDeviceData data = new StageBoxDeviceData();
        ListTag namesTag = tag.getList("Names", Tag.TAG_COMPOUND);
        // Reading stops once MAX_NAMES names are kept. Entries with a bad id or a blank or invalid
        // name are skipped.
        for (int i = 0; i < namesTag.size() && data.names.size() < MAX_NAMES; i++) {
            CompoundTag value = namesTag.getCompound(i);
            StageBoxDeviceId id = readDevice(value);
            String name = cleanName(value.getString("Name"));
            if (id != null && name != null && !name.isEmpty()) {
                data.names.put(id, name);
            }
        }
        ListTag groupsTag = tag.getList("Groups", Tag.TAG_COMPOUND);
        int totalMembers = 0;
        for (int i = 0; i < groupsTag.size() && data.groups.size() < MAX_GROUPS; i++) {
            CompoundTag value = groupsTag.getCompound(i);
            // Groups without an Id, or with an invalid or blank name, are skipped entirely.
            if (!value.hasUUID("Id")) {
                continue;
            }
            String name = cleanName(value.getString("Name"));
            if (name == null || name.isEmpty()) {
                continue;
            }
            Set<StageBoxDeviceId> members = new LinkedHashSet<>();
            ListTag membersTag = value.getList("Members", Tag.TAG_COMPOUND);
            // Members stop at the per-group cap or when the running total would reach
            // MAX_TOTAL_MEMBERS. For example, if earlier groups hold 4090 members, this group
            // keeps at most 6. The set drops duplicate ids, so they do not count toward either
            // limit.
            for (int memberIndex = 0; memberIndex < membersTag.size() && members.size() < MAX_MEMBERS
                    && totalMembers + members.size() < MAX_TOTAL_MEMBERS; memberIndex++) {
                StageBoxDeviceId member = readDevice(membersTag.getCompound(memberIndex));
                if (member != null) {
                    members.add(member);
                }
            }
            UUID id = value.getUUID("Id");
            data.groups.put(id, new Group(id, name, Set.copyOf(members)));
            totalMembers += members.size();
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag namesTag = new ListTag();
        names.forEach((id, name) -> {
            CompoundTag value = writeDevice(id);
            value.putString("Name", name);
            namesTag.add(value);
        });
        tag.put("Names", namesTag);
        ListTag groupsTag = new ListTag();
        for (Group group : groups.values()) {
            CompoundTag value = new CompoundTag();
            value.putUUID("Id", group.id());
            value.putString("Name", group.name());
            ListTag membersTag = new ListTag();
            for (StageBoxDeviceId member : group.members()) {
                membersTag.add(writeDevice(member));
            }
            value.put("Members", membersTag);
            groupsTag.add(value);
        }
        tag.put("Groups", groupsTag);
        return tag;
    }

    private static CompoundTag writeDevice(StageBoxDeviceId id) {
        CompoundTag tag = new CompoundTag();
        // Stores the kind by enum constant name and the position packed into a long.
        tag.putString("Kind", id.kind().name());
        tag.putLong("Pos", id.pos().asLong());
        return tag;
    }

    /**
     * Returns null when Pos is missing or not a long. Returns null when the stored kind name
     * matches no constant, because valueOf throws IllegalArgumentException.
     */
    private static StageBoxDeviceId readDevice(CompoundTag tag) {
        if (!tag.contains("Pos", Tag.TAG_LONG)) {
            return null;
        }
        try {
            return new StageBoxDeviceId(
                    StageBoxDeviceId.Kind.valueOf(tag.getString("Kind")),
                    BlockPos.of(tag.getLong("Pos"))
            );
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Group members are kept in an immutable set that replaces the previous one on every edit.
     */
    public record Group(UUID id, String name, Set<StageBoxDeviceId> members) {
    }
}
