/*
 * Carries the STAGE BOX device manager between client and server: the client sends a Request, and
 * the server answers with a ListState or a Locate. Request.handle checks that the player's open
 * speaker menu matches the packet, then applies the action to the saved StageBoxDeviceData or to
 * connected devices through StageBoxDeviceControl. Afterwards it either rebuilds the list for
 * every open speaker menu in the level or resends it to the requester only. sendList builds that
 * list from the speaker's connected devices plus any group members not already listed. Each encode
 * and decode pair must write and read fields in exactly the same order.
 */
package com.example.stagebox.network;

import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.example.stagebox.block.entity.StageFloodlightBlockEntity;
import com.example.stagebox.block.entity.StageLightBlockEntity;
import com.example.stagebox.device.StageBoxDeviceControl;
import com.example.stagebox.device.StageBoxDeviceData;
import com.example.stagebox.device.StageBoxDeviceId;
import com.example.stagebox.menu.StageBoxSpeakerMenu;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Server-authoritative device management API for the STAGE BOX menu. The speaker position is only a
 * UI anchor; the requesting player’s own open menu must be connected to that exact speaker. A list
 * is derived from the loaded speaker endpoint and groups only, so clients cannot ask for all lights
 * or inject invented block positions into the response.
 */
public final class StageBoxDevicePackets {
    /**
     * Cap shared by sendList and ListState.decode; sendList never adds more rows than this, so any
     * list it builds fits what decode accepts.
     */
    private static final int MAX_LIST_DEVICES = 4096;

    private StageBoxDevicePackets() {}

    /**
     * Constants are sent by ordinal through writeEnum, so reordering them changes the wire format.
     * Each action reads only the Request fields it needs.
     */
    public enum Action {
        LIST,
        RENAME_DEVICE,
        CREATE_GROUP,
        UPDATE_GROUP,
        DELETE_GROUP,
        DEVICE_COMMAND,
        GROUP_COMMAND,
        LOCATE,
        SELECTION_COMMAND
    }

    /**
     * One row of the device list; rows built for disconnected group members have online false and
     * zeroed settings.
     */
    public record Device(
            StageBoxDeviceId id,
            String name,
            int capabilities,
            boolean active,
            boolean sync,
            boolean online,
            int color,
            int brightness,
            int speed,
            int beamSize,
            int beamRange,
            int effect,
            boolean spread,
            int yaw,
            int pitch
    ) {
    }

    /**
     * Members may include devices that are not currently connected to the speaker.
     */
    public record Group(UUID id, String name, List<StageBoxDeviceId> members) {
    }

    /**
     * revision is the StageBoxDeviceData revision at send time; clients echo it back in
     * UPDATE_GROUP and DELETE_GROUP requests.
     */
    public record ListState(BlockPos speakerPos, int revision, boolean truncated,
                            List<Device> devices, List<Group> groups) {
        public static final StreamCodec<FriendlyByteBuf, ListState> STREAM_CODEC =
                StreamCodec.of((buf, packet) -> encode(packet, buf), ListState::decode);

        /**
         * Device names are written with a limit of 64 characters, while group names use
         * MAX_NAME_LENGTH; decode uses the same limits.
         */
        public static void encode(ListState packet, FriendlyByteBuf buf) {
            buf.writeBlockPos(packet.speakerPos);
            buf.writeVarInt(packet.revision);
            buf.writeBoolean(packet.truncated);
            buf.writeVarInt(packet.devices.size());
            for (Device device : packet.devices) {
                writeDevice(buf, device.id);
                buf.writeUtf(device.name, 64);
                buf.writeVarInt(device.capabilities);
                buf.writeBoolean(device.active);
                buf.writeBoolean(device.sync);
                buf.writeBoolean(device.online);
                buf.writeVarInt(device.color);
                buf.writeVarInt(device.brightness);
                buf.writeVarInt(device.speed);
                buf.writeVarInt(device.beamSize);
                buf.writeVarInt(device.beamRange);
                buf.writeVarInt(device.effect);
                buf.writeBoolean(device.spread);
                // Only floodlights carry yaw and pitch on the wire; decode checks the same kind
                // and uses 0 for other kinds, so both sides must agree on the kind.
                if (device.id.kind() == StageBoxDeviceId.Kind.FLOODLIGHT) {
                    buf.writeVarInt(device.yaw);
                    buf.writeVarInt(device.pitch);
                }
            }
            buf.writeVarInt(packet.groups.size());
            for (Group group : packet.groups) {
                buf.writeUUID(group.id);
                buf.writeUtf(group.name, StageBoxDeviceData.MAX_NAME_LENGTH);
                buf.writeVarInt(group.members.size());
                for (StageBoxDeviceId member : group.members) {
                    writeDevice(buf, member);
                }
            }
        }

        /**
         * Counts pass through bounded before any list is allocated, so a negative or oversized
         * count throws instead of sizing an ArrayList.
         */
        public static ListState decode(FriendlyByteBuf buf) {
            BlockPos speakerPos = buf.readBlockPos();
            int revision = buf.readVarInt();
            boolean truncated = buf.readBoolean();
            int deviceCount = bounded(buf.readVarInt(), MAX_LIST_DEVICES);
            List<Device> devices = new ArrayList<>(deviceCount);
            for (int i = 0; i < deviceCount; i++) {
                StageBoxDeviceId id = readDevice(buf);
                String name = buf.readUtf(64);
                int capabilities = buf.readVarInt();
                boolean active = buf.readBoolean();
                boolean sync = buf.readBoolean();
                boolean online = buf.readBoolean();
                int color = buf.readVarInt();
                int brightness = buf.readVarInt();
                int speed = buf.readVarInt();
                int beamSize = buf.readVarInt();
                int beamRange = buf.readVarInt();
                int effect = buf.readVarInt();
                boolean spread = buf.readBoolean();
                // Yaw is read before pitch, matching the order encode writes them.
                int yaw = id.kind() == StageBoxDeviceId.Kind.FLOODLIGHT ? buf.readVarInt() : 0;
                int pitch = id.kind() == StageBoxDeviceId.Kind.FLOODLIGHT ? buf.readVarInt() : 0;
                devices.add(new Device(id, name, capabilities, active, sync, online, color, brightness,
                        speed, beamSize, beamRange, effect, spread, yaw, pitch));
            }
            int groupCount = bounded(buf.readVarInt(), StageBoxDeviceData.MAX_GROUPS);
            List<Group> groups = new ArrayList<>(groupCount);
            for (int i = 0; i < groupCount; i++) {
                UUID id = buf.readUUID();
                String name = buf.readUtf(StageBoxDeviceData.MAX_NAME_LENGTH);
                int memberCount = bounded(buf.readVarInt(), StageBoxDeviceData.MAX_MEMBERS);
                List<StageBoxDeviceId> members = new ArrayList<>(memberCount);
                for (int j = 0; j < memberCount; j++) members.add(readDevice(buf));
                groups.add(new Group(id, name, members));
            }
            return new ListState(speakerPos, revision, truncated, devices, groups);
        }
    }

    /**
     * One shape serves every action; fields an action ignores still need non-null placeholders
     * where encode writes them without a presence flag.
     */
    public record Request(
            BlockPos speakerPos,
            Action action,
            StageBoxDeviceId device,
            UUID groupId,
            StageBoxDeviceId.Kind autoKind,
            String name,
            List<StageBoxDeviceId> members,
            StageBoxDeviceControl.Command command,
            int value,
            int revision
    ) {
        public static final StreamCodec<FriendlyByteBuf, Request> STREAM_CODEC =
                StreamCodec.of((buf, packet) -> encode(packet, buf), Request::decode);

        /**
         * name, members and command are written without a presence flag, so they get "", an empty
         * list and POWER even though LIST ignores them.
         */
        public static Request list(BlockPos speakerPos) {
            return new Request(speakerPos, Action.LIST, null, null, null, "", List.of(),
                    StageBoxDeviceControl.Command.POWER, 0, 0);
        }

        /**
         * device, groupId and autoKind are each preceded by a presence boolean and may be null;
         * every other field must be non-null.
         */
        public static void encode(Request packet, FriendlyByteBuf buf) {
            buf.writeBlockPos(packet.speakerPos);
            buf.writeEnum(packet.action);
            buf.writeBoolean(packet.device != null);
            if (packet.device != null) writeDevice(buf, packet.device);
            buf.writeBoolean(packet.groupId != null);
            if (packet.groupId != null) buf.writeUUID(packet.groupId);
            buf.writeBoolean(packet.autoKind != null);
            if (packet.autoKind != null) buf.writeEnum(packet.autoKind);
            buf.writeUtf(packet.name, StageBoxDeviceData.MAX_NAME_LENGTH);
            buf.writeVarInt(packet.members.size());
            for (StageBoxDeviceId member : packet.members) writeDevice(buf, member);
            buf.writeEnum(packet.command);
            buf.writeVarInt(packet.value);
            buf.writeVarInt(packet.revision);
        }

        public static Request decode(FriendlyByteBuf buf) {
            BlockPos speakerPos = buf.readBlockPos();
            Action action = buf.readEnum(Action.class);
            StageBoxDeviceId device = buf.readBoolean() ? readDevice(buf) : null;
            UUID groupId = buf.readBoolean() ? buf.readUUID() : null;
            StageBoxDeviceId.Kind kind = buf.readBoolean() ? buf.readEnum(StageBoxDeviceId.Kind.class) : null;
            String name = buf.readUtf(StageBoxDeviceData.MAX_NAME_LENGTH);
            // Member counts are checked inline against MAX_MEMBERS; the limit is the same as in
            // bounded, but the error message differs.
            int count = buf.readVarInt();
            if (count < 0 || count > StageBoxDeviceData.MAX_MEMBERS) {
                throw new IllegalArgumentException("Invalid group size");
            }
            List<StageBoxDeviceId> members = new ArrayList<>(count);
            for (int i = 0; i < count; i++) members.add(readDevice(buf));
            // Java evaluates arguments left to right, so command, value and revision are read in
            // the same order encode wrote them.
            return new Request(speakerPos, action, device, groupId, kind, name, members,
                    buf.readEnum(StageBoxDeviceControl.Command.class), buf.readVarInt(), buf.readVarInt());
        }

        public static void handle(Request packet, ServerPlayer player) {
            // Requests are dropped without reply unless the player's own menu is still valid, is
            // connected, and sits at the packet's speakerPos.
            if (!(player.containerMenu instanceof StageBoxSpeakerMenu menu) || !menu.stillValid(player)
                    || !menu.hasConnectedSpeaker() || !menu.getBlockPos().equals(packet.speakerPos)) return;
            // The speaker's chunk must be loaded and still hold a speaker block entity at that
            // position.
            if (!(player.level() instanceof ServerLevel level) || !level.hasChunkAt(packet.speakerPos)
                    || !(level.getBlockEntity(packet.speakerPos) instanceof StageBoxSpeakerBlockEntity speaker)) return;
            StageBoxDeviceData data = StageBoxDeviceData.get(level);
            // LIST returns early, skipping the broadcast or resend at the end.
            if (packet.action == Action.LIST) {
                sendList(player, speaker, data);
                return;
            }
            // Devices reachable from this speaker; every action except DELETE_GROUP checks its
            // targets against this map.
            Map<StageBoxDeviceId, BlockEntity> connected = StageBoxDeviceControl.connected(speaker);
            boolean changed = false;
            switch (packet.action) {
                case RENAME_DEVICE -> {
                    if (packet.device != null && connected.containsKey(packet.device)) {
                        changed = data.renameDevice(packet.device, packet.name);
                    }
                }
                case CREATE_GROUP -> {
                    // The HashSet collapses duplicates. An empty set passes containsAll, so
                    // createGroup decides whether to accept it; a non-null result counts as a
                    // change.
                    Set<StageBoxDeviceId> requested = new HashSet<>(packet.members);
                    if (connected.keySet().containsAll(requested)) {
                        changed = data.createGroup(packet.name, requested) != null;
                    }
                }
                case UPDATE_GROUP -> {
                    StageBoxDeviceData.Group group = packet.groupId == null ? null : data.group(packet.groupId);
                    // A revision that differs from the stored one means the client edited stale
                    // data; the request falls through to a list resend.
                    if (group != null && packet.revision == data.revision()) {
                        Set<StageBoxDeviceId> requested = new HashSet<>(packet.members);
                        // Existing members may stay even when offline, but new members must be
                        // connected. Example: group {A,B}, connected {A,C}: requesting {A,B,C}
                        // passes, {A,D} fails.
                        Set<StageBoxDeviceId> allowed = new HashSet<>(connected.keySet());
                        allowed.addAll(group.members());
                        if (allowed.containsAll(requested)) {
                            changed = data.updateGroup(packet.groupId, packet.name, requested);
                        }
                    }
                }
                case DELETE_GROUP -> {
                    // Deleting checks only the revision; no connection check applies.
                    if (packet.groupId != null && packet.revision == data.revision()) {
                        changed = data.deleteGroup(packet.groupId);
                    }
                }
                case DEVICE_COMMAND -> {
                    // A device that is not connected gives a null entity, which rejects the
                    // command.
                    BlockEntity entity = connected.get(packet.device);
                    // validDeviceValue rather than validValue, so lasers and disco lights can
                    // receive extended colour values.
                    if (entity != null && validDeviceValue(packet.device, packet.command, packet.value)
                            && StageBoxDeviceControl.supports(packet.device, packet.command)) {
                        StageBoxDeviceControl.apply(speaker, speaker.getStageLightDeviceContext(), packet.device,
                                entity, packet.command, packet.value);
                        changed = true;
                    }
                }
                case GROUP_COMMAND -> {
                    StageBoxDeviceData.Group group = packet.groupId == null ? null : data.group(packet.groupId);
                    // A null groupId targets all connected devices, or only those of autoKind if
                    // one is set; a groupId that does not resolve rejects the command.
                    if (validValue(packet.command, packet.value)
                            && (packet.groupId == null || group != null)) {
                        // Group power goes through applyGroupPower with a boolean, and break
                        // leaves the switch before the per-device loop.
                        if (group != null && packet.command == StageBoxDeviceControl.Command.POWER) {
                            changed = StageBoxDeviceControl.applyGroupPower(
                                    speaker, group, connected, packet.value != 0);
                            break;
                        }
                        StageBoxSpeakerBlockEntity.StageLightDeviceContext context = speaker.getStageLightDeviceContext();
                        for (Map.Entry<StageBoxDeviceId, BlockEntity> entry : connected.entrySet()) {
                            StageBoxDeviceId id = entry.getKey();
                            boolean target = group == null
                                    ? packet.autoKind == null || id.kind() == packet.autoKind
                                    : group.members().contains(id);
                            // apply runs for every target, but changed becomes true only when at
                            // least one target supports the command.
                            if (target) {
                                StageBoxDeviceControl.apply(speaker, context, id, entry.getValue(), packet.command, packet.value);
                                changed |= StageBoxDeviceControl.supports(id, packet.command);
                            }
                        }
                    }
                }
                // LOCATE replies with a Locate packet and never triggers a list resend at the end
                // of handle.
                case LOCATE -> {
                    // Revalidate against the authoritative list before sending a world coordinate
                    // from the server.
                    if (packet.device != null && connected.containsKey(packet.device)) {
                        StageBoxNetwork.sendToPlayer(player, new Locate(packet.device.pos()));
                    }
                }
                case SELECTION_COMMAND -> {
                    Set<StageBoxDeviceId> requested = new HashSet<>(packet.members);
                    // All-or-nothing: the selection must be non-empty and free of duplicates (for
                    // example [A,A] gives set size 1 against 2), fully connected, and every device
                    // must support the command and value, or nothing is applied.
                    if (!requested.isEmpty() && requested.size() == packet.members.size()
                            && connected.keySet().containsAll(requested)
                            && requested.stream().allMatch(id ->
                            StageBoxDeviceControl.supports(id, packet.command)
                                    && validDeviceValue(id, packet.command, packet.value))) {
                        StageBoxSpeakerBlockEntity.StageLightDeviceContext context = speaker.getStageLightDeviceContext();
                        for (StageBoxDeviceId id : requested) {
                            StageBoxDeviceControl.apply(speaker, context, id, connected.get(id),
                                    packet.command, packet.value);
                        }
                        changed = true;
                    }
                }
                default -> {
                }
            }
            // A change refreshes every open speaker menu in the level, including the requester's.
            // A rejected request resends the list so the client reverts its local edits.
            if (changed) {
                broadcastOpenMenus(level);
            } else if (packet.action != Action.LOCATE) {
                sendList(player, speaker, data);
            }
        }

        /**
         * The switch covers every Command constant, so no default is needed. GROUP_COMMAND uses
         * only these limits, so group colours stay within 0xFFFFFF.
         */
        private static boolean validValue(StageBoxDeviceControl.Command command, int value) {
            return switch (command) {
                case POWER, SYNC -> value == 0 || value == 1;
                case COLOR -> value >= 0 && value <= 0xFFFFFF;
                case BRIGHTNESS -> value >= 0 && value <= 200;
                case SPEED -> value >= 1 && value <= 300;
                case BEAM_SIZE -> value >= 0 && value <= 100;
                case BEAM_RANGE -> value >= 32 && value <= 256;
                case EFFECT -> value >= 0 && value < 3;
                case SPREAD -> value == 0 || value == 1;
                case YAW -> value >= -180 && value <= 180;
                case PITCH -> value >= -80 && value <= 80;
            };
        }

        private static boolean validDeviceValue(StageBoxDeviceId id, StageBoxDeviceControl.Command command, int value) {
            // Values above 0xFFFFFF are allowed only for LASER and DISCO kinds and only up to
            // StageLightBlockEntity.MAX_COLOR_VALUE; other kinds are rejected, not clamped.
            if (command == StageBoxDeviceControl.Command.COLOR && value > 0xFFFFFF) {
                return value <= StageLightBlockEntity.MAX_COLOR_VALUE
                        && (id.kind() == StageBoxDeviceId.Kind.LASER || id.kind() == StageBoxDeviceId.Kind.DISCO);
            }
            return validValue(command, value);
        }
    }

    /**
     * Sent only after handle has confirmed the device is connected to the player's speaker.
     */
    public record Locate(BlockPos pos) {
        public static final StreamCodec<FriendlyByteBuf, Locate> STREAM_CODEC =
                StreamCodec.of((buf, packet) -> buf.writeBlockPos(packet.pos), buf -> new Locate(buf.readBlockPos()));
    }

    /**
     * Connected devices are listed first and marked online. Group members not yet listed are then
     * added offline with their stored names.
     */
    public static void sendList(ServerPlayer player, StageBoxSpeakerBlockEntity speaker, StageBoxDeviceData data) {
        Map<StageBoxDeviceId, BlockEntity> connected = StageBoxDeviceControl.connected(speaker);
        List<Device> devices = new ArrayList<>();
        Set<StageBoxDeviceId> represented = new HashSet<>();
        boolean truncated = false;
        for (var entry : connected.entrySet()) {
            StageBoxDeviceId id = entry.getKey();
            // The check comes before the add, so the list holds at most MAX_LIST_DEVICES connected
            // rows; any remainder sets truncated.
            if (devices.size() >= MAX_LIST_DEVICES) {
                truncated = true;
                break;
            }
            represented.add(id);
            // Beam size, range, effect and spread come only from StageLightBlockEntity; other
            // device types report 0 or false.
            StageLightBlockEntity light = entry.getValue() instanceof StageLightBlockEntity stageLight
                    ? stageLight : null;
            devices.add(new Device(id, data.name(id), id.kind().capabilities(),
                    StageBoxDeviceControl.active(entry.getValue()),
                    StageBoxDeviceControl.synced(entry.getValue()), true,
                    StageBoxDeviceControl.color(entry.getValue()),
                    StageBoxDeviceControl.brightness(entry.getValue()),
                    StageBoxDeviceControl.speed(entry.getValue()),
                    light == null ? 0 : light.getBeamSizePercent(),
                    light == null ? 0 : light.getBeamRangeBlocks(),
                    light == null ? 0 : light.getEffectMode(),
                    light != null && light.isDiscoWideSpread(),
                    entry.getValue() instanceof StageFloodlightBlockEntity floodlight
                            ? Math.round(floodlight.getSettings().yawDegrees()) : 0,
                    entry.getValue() instanceof StageFloodlightBlockEntity floodlight
                            ? Math.round(floodlight.getSettings().pitchDegrees()) : 0));
        }
        List<Group> groups = new ArrayList<>();
        // Every group is sent with its full member list even when device rows are truncated, so
        // the client may see members with no matching row.
        for (StageBoxDeviceData.Group group : data.groups()) {
            groups.add(new Group(group.id(), group.name(), List.copyOf(group.members())));
            for (StageBoxDeviceId member : group.members()) {
                // Offline members are added only while there is room. For example, with 4096 rows
                // already present, a new member sets truncated, while a member that is already
                // listed is skipped without effect.
                if (!represented.contains(member) && devices.size() >= MAX_LIST_DEVICES) {
                    // Keep the response bounded; members that are not connected are listed offline
                    // with their stored names.
                    truncated = true;
                } else if (represented.add(member)) {
                    devices.add(new Device(member, data.name(member), member.kind().capabilities(),
                            false, false, false, 0, 0, 0, 0, 0, 0, false, 0, 0));
                }
            }
        }
        StageBoxNetwork.sendToPlayer(player, new ListState(speaker.getBlockPos(),
                data.revision(), truncated, devices, groups));
    }

    /**
     * Each qualifying viewer receives the list for their own open speaker, so several speakers can
     * be refreshed by one change.
     */
    public static void broadcastOpenMenus(ServerLevel level) {
        StageBoxDeviceData data = StageBoxDeviceData.get(level);
        for (ServerPlayer viewer : level.players()) {
            if (viewer.containerMenu instanceof StageBoxSpeakerMenu open && open.stillValid(viewer)
                    && open.hasConnectedSpeaker() && level.hasChunkAt(open.getBlockPos())
                    && level.getBlockEntity(open.getBlockPos()) instanceof StageBoxSpeakerBlockEntity openSpeaker) {
                sendList(viewer, openSpeaker, data);
            }
        }
    }

    /**
     * Kind ordinal first, then position; readDevice reads them in the same order.
     */
    private static void writeDevice(FriendlyByteBuf buf, StageBoxDeviceId id) {
        buf.writeEnum(id.kind());
        buf.writeBlockPos(id.pos());
    }

    private static StageBoxDeviceId readDevice(FriendlyByteBuf buf) {
        return new StageBoxDeviceId(buf.readEnum(StageBoxDeviceId.Kind.class), buf.readBlockPos());
    }

    /**
     * Throwing rejects the whole packet; the same message is used for group and member counts.
     */
    private static int bounded(int value, int max) {
        if (value < 0 || value > max) throw new IllegalArgumentException("Invalid device list size");
        return value;
    }
}
