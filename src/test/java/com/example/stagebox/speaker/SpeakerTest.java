package com.example.stagebox.speaker;

import static com.example.stagebox.StageBoxTestSupport.client;
import static com.example.stagebox.StageBoxTestSupport.place;
import static com.example.stagebox.StageBoxTestSupport.server;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.stagebox.StageBox;
import com.example.stagebox.StageBoxTestSupport;
import com.example.stagebox.block.SpeakerWireBlock;
import com.example.stagebox.block.StageBoxSpeakerBlock;
import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.example.stagebox.client.screen.StageBoxSpeakerScreen;
import com.example.stagebox.client.sound.StageBoxOggAudioStream;
import com.example.stagebox.client.sound.StageBoxSpeakerSoundInstance;
import com.example.stagebox.light.StageLightType;
import com.example.stagebox.menu.StageBoxSpeakerMenu;
import com.example.stagebox.network.SpeakerActionPacket;
import com.example.stagebox.network.SpeakerPlaybackEndedPacket;
import com.example.stagebox.network.SpeakerPlaybackErrorPacket;
import com.example.stagebox.network.StageBoxNetwork;
import com.example.stagebox.network.StageLightControlPacket;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Parrot;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInHost;

class SpeakerTest {
    @TempDir
    static Path dir;
    static StandInHost host;

    @BeforeAll
    static void start() throws Exception {
        // The music folder sits inside the temporary directory, and all the files below are
        // written there before the host starts.
        Path music = dir.resolve(StageBoxMusicLibrary.MUSIC_DIRECTORY_NAME);
        // Live is a sub-folder of Rock; the library test expects its song to be grouped under the
        // Rock playlist.
        StageBoxTestSupport.copyTone(music.resolve("Rock/Zulu.ogg"));
        StageBoxTestSupport.copyTone(music.resolve("Rock/Beta.ogg"));
        StageBoxTestSupport.copyTone(music.resolve("Rock/Live/Encore.ogg"));
        // A file that is not .ogg must not be listed as a song.
        Files.writeString(music.resolve("Rock/notes.txt"), "not a song");
        Files.createDirectories(music.resolve("Scratch"));
        // Scratch holds only this file with invalid content, which the streaming test uses to
        // trigger a playback error.
        Files.writeString(music.resolve("Scratch/Broken.ogg"), "this is not an ogg stream");
        host = StageBoxTestSupport.startHost(dir);
    }

    @AfterAll
    static void stop() {
        host.unload();
    }

    // Two speakers facing south (parts to the east), joined at their backs by wires of two colours.
    private static void wiredPair(BlockPos a, BlockPos b) {
        // The speaker at b also takes b.east() for its part.
        place(host, a, "stagebox_speaker");
        place(host, b, "stagebox_speaker");
        // Wires run along z - 1 from a's x to b's x, so they sit behind a's main block and b's
        // main block.
        for (int x = a.getX(); x <= b.getX(); x++) {
            // Even x gets red and odd x gets blue. For negative odd x such as -23, -23 % 2 is -1,
            // which is still not 0, so those get blue too.
            place(host, new BlockPos(x, a.getY(), a.getZ() - 1), x % 2 == 0 ? "red_speaker_wire" : "blue_speaker_wire");
        }
    }

    /**
     * Collects the visible list rows: a row that starts with "> " is the selected one and a row
     * that starts with two spaces is not.
     */
    private static List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (AbstractWidget widget : host.widgets()) {
            String label = widget.getMessage().getString();
            if (widget.visible && (label.startsWith("  ") || label.startsWith("> "))) {
                rows.add(label);
            }
        }
        return rows;
    }

    private static List<StageBoxSpeakerSoundInstance> sounds(BlockPos speaker) {
        // Keeps the active sound instances of the speaker sound type that include the given
        // speaker.
        return host.minecraft().getSoundManager().getActiveInstances().stream()
                .filter(sound -> sound instanceof StageBoxSpeakerSoundInstance s && s.containsSpeaker(speaker))
                .map(sound -> (StageBoxSpeakerSoundInstance) sound).toList();
    }

    /**
     * Checks the state and the playing song on both the server and client block entity of each
     * speaker.
     */
    private static void assertSession(StageBoxPlaybackState state, String song, BlockPos... speakers) {
        for (BlockPos pos : speakers) {
            for (StageBoxSpeakerBlockEntity be : List.<StageBoxSpeakerBlockEntity>of(server(host, pos), client(host, pos))) {
                assertEquals(state, be.getPlaybackState(), pos + " " + be.getLevel().isClientSide);
                assertEquals(song, be.getPlayingSongPath());
            }
        }
    }

    /**
     * Every request names the Rock playlist and passes 0 as its last argument, which is the
     * duration, so there is no duration override. settle() waits until the request has been
     * handled.
     */
    private static void action(BlockPos pos, SpeakerActionPacket.Action action, String song, int volume, int ticks) {
        StageBoxNetwork.sendToServer(new SpeakerActionPacket(pos, action, "Rock", song, volume, ticks, 0));
        host.settle();
    }

    // Job 2: placing gives the main block and its part; breaking either half removes both, on both sides.
    @Test
    void placeSpeakerAndBreakEitherHalf() {
        // Each test uses its own area so that blocks left behind by earlier tests on the shared
        // host do not interfere.
        BlockPos main = new BlockPos(-24, 64, -24);
        BlockPos part = main.east();
        place(host, main, "stagebox_speaker");
        // By default the speaker faces south, with its part one block east, on both sides.
        for (var level : List.of(host.serverLevel(), host.clientLevel())) {
            assertEquals(Direction.SOUTH, level.getBlockState(main).getValue(StageBoxSpeakerBlock.FACING));
            assertTrue(level.getBlockState(part).is(StageBox.STAGEBOX_SPEAKER_PART.get()));
        }
        assertInstanceOf(StageBoxSpeakerBlockEntity.class, client(host, main));
        // Breaking only the part has to remove the main block as well.
        host.breakBlock(part);
        host.tick();
        for (var level : List.of(host.serverLevel(), host.clientLevel())) {
            assertTrue(level.getBlockState(main).isAir() && level.getBlockState(part).isAir());
        }
        place(host, main, "stagebox_speaker");
        host.breakBlock(main);
        host.tick();
        assertTrue(host.clientLevel().getBlockState(part).isAir() && host.serverLevel().getBlockState(part).isAir());
        // The block entity is gone along with the main block.
        assertNull(server(host, main));
    }

    // Job 3: using the speaker opens its screen on its menu; the music tab lists the folder and filters/sorts it.
    @Test
    void speakerScreenBrowsesSearchesAndSortsTheMusicFolder() {
        BlockPos pos = new BlockPos(-24, 64, -8);
        place(host, pos, "stagebox_speaker");
        // Using the part opens the screen for the main block's position.
        host.use(pos.east());
        assertInstanceOf(StageBoxSpeakerScreen.class, host.screen());
        StageBoxSpeakerMenu menu = assertInstanceOf(StageBoxSpeakerMenu.class, host.serverPlayer().containerMenu);
        assertEquals(pos, menu.getBlockPos());
        assertEquals(pos, ((StageBoxSpeakerMenu) host.clientMenu()).getBlockPos());
        // The playlists come first and then the songs of the selected playlist, which starts as
        // Default.
        assertEquals(List.of("> Default", "  Rock", "  Scratch", "  Opening"), rows());
        host.press("  Rock");
        // Encore, from the Live sub-folder, appears among Rock's songs in A-Z order.
        List<String> sorted = List.of("  Default", "> Rock", "  Scratch", "  Anthem", "  Beta", "  Encore", "  Zulu");
        assertEquals(sorted, rows());
        // The search box ignores case: "zU" matches only Zulu, and the selected playlist row stays
        // in the list.
        host.type(0, "zU");
        assertEquals(List.of("> Rock", "  Zulu"), rows());
        host.type(0, "");
        // A shuffle can come out in sorted order by chance, so it is pressed up to 30 times until
        // the order changes.
        for (int i = 0; i < 30 && rows().equals(sorted); i++) {
            host.press("Shuffle");
        }
        assertNotEquals(sorted, rows());
        // Sorting both lists shows the shuffle kept exactly the same rows.
        assertEquals(sorted.stream().sorted().toList(), rows().stream().sorted().toList());
        host.press("A-Z");
        assertEquals(sorted, rows());
        host.press("Shuffle");
        // Drops the two-character row prefix, leaving just the names.
        List<String> shuffled = rows().stream().map(row -> row.substring(2)).toList();
        host.press("Play");
        // Rows 0 to 2 are the playlists and row 3 is the song Play starts with, so each Next is
        // checked against rows 4 to 6 in turn.
        for (int i = 4; i < shuffled.size(); i++) { // next keeps to the shuffled order shown
            host.press("Next");
            assertTrue(((StageBoxSpeakerBlockEntity) server(host, pos)).getPlayingSongPath().endsWith(shuffled.get(i) + ".ogg"));
        }
        host.tick();
        host.press("Stop");
        host.closeScreen();
    }

    // Job 4: the music tab's buttons and sliders drive the session of the whole wired network, server and clients.
    @Test
    void screenControlsPlaybackOfTheWholeNetwork() {
        BlockPos a = new BlockPos(-24, 64, 8);
        // Four blocks apart, leaving room for a's part at a.east() between the two speakers.
        BlockPos b = a.east(4);
        wiredPair(a, b);
        host.use(a);
        host.press("  Rock");
        host.press("Play");
        host.tick();
        // Both speakers share the session on the server and on the client.
        assertSession(StageBoxPlaybackState.PLAYING, "Rock/Anthem.ogg", a, b);
        StageBoxSpeakerBlockEntity clientB = client(host, b);
        int revision = clientB.getPlaybackRevision();
        // 40 ticks is the duration the session reports for Anthem.
        assertEquals(40, clientB.getPlayingDurationTicks());
        host.press("Next");
        host.tick();
        assertSession(StageBoxPlaybackState.PLAYING, "Rock/Beta.ogg", a, b);
        host.press("Previous");
        assertSession(StageBoxPlaybackState.PLAYING, "Rock/Anthem.ogg", a, b);
        // Next and Previous each raise the revision by one.
        assertEquals(revision + 2, clientB.getPlaybackRevision());
        host.tick(5);
        host.press("Pause");
        host.tick(5);
        assertSession(StageBoxPlaybackState.PAUSED, "Rock/Anthem.ogg", a, b);
        int frozen = clientB.getPlaybackTicks();
        // The frozen position is at least the five ticks that passed before the pause.
        assertTrue(frozen >= 5);
        host.press("Resume");
        assertSession(StageBoxPlaybackState.PLAYING, "Rock/Anthem.ogg", a, b);
        // Slider 0 is volume: 0.3 gives 30 percent, and the server agrees.
        host.slide(0, 0.3);
        assertEquals(30, clientB.getVolumePercent());
        assertEquals(30, ((StageBoxSpeakerBlockEntity) server(host, a)).getVolumePercent());
        // Slider 1 is the seek slider: 0.75 of the 40-tick song is 30 ticks, allowed to be off by
        // 1.
        host.slide(1, 0.75);
        assertEquals(30, clientB.getPlaybackTicks(), 1);
        host.press("Stop");
        assertSession(StageBoxPlaybackState.STOPPED, "Rock/Anthem.ogg", a, b);
        host.tick();
        // Once stopped, the Stop button is shown but disabled.
        assertTrue(host.widgets().stream().anyMatch(w -> w.getMessage().getString().equals("Stop") && !w.active));
        host.closeScreen();
    }

    // Job 5: one sound per network streams the local file; a bad file reports an error, the server stops, the player is told.
    @Test
    void clientStreamsTheSongAndABadFileStopsTheSession() throws Exception {
        BlockPos a = new BlockPos(-24, 64, 24);
        BlockPos b = a.east(4);
        wiredPair(a, b);
        host.use(a);
        host.press("  Rock");
        host.press("Play");
        host.tick(2);
        // One sound instance carries the whole network, so it contains b as well.
        List<StageBoxSpeakerSoundInstance> playing = sounds(a);
        assertEquals(1, playing.size());
        assertTrue(playing.get(0).containsSpeaker(b));
        AudioStream stream = host.minecraft().getSoundManager().openStream(playing.get(0)).join();
        assertInstanceOf(StageBoxOggAudioStream.class, stream);
        assertTrue(stream.getFormat().getSampleRate() > 0);
        // Reading 8192 bytes must yield decoded samples from the copied tone.
        ByteBuffer pcm = stream.read(8192);
        assertTrue(pcm.remaining() > 0);
        stream.close();

        // Picking a song row while a session is playing switches the session to that song.
        host.press("  Scratch");
        host.press("  Broken");
        host.tick();
        StageBoxSpeakerSoundInstance broken = sounds(a).get(0);
        assertEquals("Scratch/Broken.ogg", broken.getSongPath());
        // A few ticks give the stream time to fail and the client time to report it. The server
        // then stops the session, the sound goes away and the player gets a chat message naming
        // the song.
        host.tick(3);
        assertTrue(broken.hasFailed());
        assertSession(StageBoxPlaybackState.STOPPED, "Scratch/Broken.ogg", a, b);
        assertTrue(sounds(a).isEmpty());
        String last = host.localPlayer().displayedMessages.getLast().getString();
        assertTrue(last.contains("Broken"), last);
        host.closeScreen();
    }

    // Job 6: coloured wires join speakers at their backs into one network; blocks and items are tinted.
    @Test
    void wiresOfAnyColourJoinSpeakersAndAreTinted() {
        BlockPos a = new BlockPos(8, 64, -24);
        BlockPos b = a.east(4);
        wiredPair(a, b);
        BlockState behindA = host.clientLevel().getBlockState(a.north());
        // The wire behind a joins the speaker to its south and the next wire to its east; there is
        // nothing to its west.
        assertTrue(behindA.getValue(SpeakerWireBlock.SOUTH) && behindA.getValue(SpeakerWireBlock.EAST));
        assertFalse(behindA.getValue(SpeakerWireBlock.WEST));
        List<StageBoxSpeakerBlockEntity> network = StageBoxSpeakerWireNetwork.findConnectedSpeakers(server(host, a));
        assertEquals(List.of(a, b), network.stream().map(StageBoxSpeakerBlockEntity::getBlockPos).toList());
        // Tint index 0 gives the wire's dye colour; the wire at a.x + 1 is odd, so it is blue.
        assertEquals(SpeakerWireColors.getRgb(DyeColor.BLUE), host.minecraft().getBlockColors()
                .getColor(host.clientLevel().getBlockState(a.north().east()), host.clientLevel(), a.north().east(), 0));
        // Tint index 1 gives this fixed colour whatever the wire's dye.
        assertEquals(0xB87333, host.minecraft().getBlockColors().getColor(behindA, host.clientLevel(), a.north(), 1));
        assertEquals(0xFFB02E26, host.minecraft().getItemColors()
                .getColor(new ItemStack(StageBox.SPEAKER_WIRE_ITEMS.get(DyeColor.RED).get()), 0));
        // Cutting the wire at a.x + 2 splits the pair, leaving a alone in its network.
        host.breakBlock(a.north().east(2));
        host.tick();
        assertEquals(1, StageBoxSpeakerWireNetwork.findConnectedSpeakers(server(host, a)).size());
    }

    // Job 19: parrots near a playing speaker dance, far ones do not, and all stop when the music stops.
    @Test
    void parrotsNearAPlayingSpeakerDance() {
        BlockPos pos = new BlockPos(8, 64, -8);
        place(host, pos, "stagebox_speaker");
        Parrot near = new Parrot(EntityType.PARROT, host.clientLevel());
        // The near parrot is 2 blocks east and 3 blocks south of the speaker; the far one is 22
        // blocks east.
        near.moveTo(10.0D, 64.0D, -5.0D, 0.0F, 0.0F);
        Parrot far = new Parrot(EntityType.PARROT, host.clientLevel());
        far.moveTo(30.0D, 64.0D, -8.0D, 0.0F, 0.0F);
        host.clientLevel().addFreshEntity(near);
        host.clientLevel().addFreshEntity(far);
        host.use(pos);
        host.press("Play");
        host.tick();
        assertTrue(near.isPartyParrot());
        // The parrot records the main block's position as the one playing.
        assertEquals(pos, near.getRecordPlayingPos());
        assertFalse(far.isPartyParrot());
        host.press("Stop");
        host.tick();
        assertFalse(near.isPartyParrot());
        host.closeScreen();
    }

    // Song paths are normalised, never leave the music folder; sub-folders are playlists; the server drops bad paths.
    @Test
    void musicLibraryNormalisesPathsRejectsTraversalAndGroupsSubFolders() {
        // Normalising trims spaces, turns backslashes into slashes, collapses doubled slashes and
        // drops "./" parts.
        assertEquals("Rock/Live/Encore.ogg", StageBoxMusicLibrary.normalizeSongPath(" .\\Rock//Live/./Encore.ogg "));
        // Each of these paths fails normalising with "" and fails resolving with null: it climbs
        // out, is absolute or has a drive, is not .ogg, or has no name.
        for (String bad : List.of("../Opening.ogg", "Rock/../../x.ogg", "/abs/x.ogg", "C:/x.ogg", "Rock/notes.txt", ".ogg")) {
            assertEquals("", StageBoxMusicLibrary.normalizeSongPath(bad), bad);
            assertNull(StageBoxMusicLibrary.resolveSongFile(bad), bad);
        }
        Path music = dir.resolve(StageBoxMusicLibrary.MUSIC_DIRECTORY_NAME).toAbsolutePath().normalize();
        // A path with backslashes still resolves to a file inside the absolute music folder.
        assertEquals(music.resolve("Rock/Live/Encore.ogg"), StageBoxMusicLibrary.resolveSongFile("Rock\\Live\\Encore.ogg"));
        StageBoxMusicLibrary.MusicLibrarySnapshot library = StageBoxMusicLibrary.scanLibrary();
        assertEquals(List.of("Default", "Rock", "Scratch"),
                library.playlists().stream().map(StageBoxMusicLibrary.MusicPlaylist::name).toList());
        // Looking up a playlist ignores case, and the Live sub-folder's song is counted in Rock.
        assertEquals(List.of("Anthem", "Beta", "Encore", "Zulu"),
                library.songsForPlaylist("rOCK").stream().map(StageBoxMusicLibrary.MusicSong::displayName).toList());
        // Finding a song ignores case too and reports the top-level playlist.
        assertEquals("Rock", library.findSong("rock/live/ENCORE.ogg").playlistName());

        BlockPos pos = new BlockPos(40, 64, 8);
        place(host, pos, "stagebox_speaker");
        host.use(pos);
        // Neither a PLAY nor a SELECT with a path that climbs out has any effect: the session
        // stays stopped and no song is selected.
        action(pos, SpeakerActionPacket.Action.PLAY, "../Opening.ogg", 100, 0);
        action(pos, SpeakerActionPacket.Action.SELECT, "Rock/../../Opening.ogg", 100, 0);
        StageBoxSpeakerBlockEntity speaker = server(host, pos);
        assertEquals(StageBoxPlaybackState.STOPPED, speaker.getPlaybackState());
        assertEquals("", speaker.getSelectedSongPath());
        host.closeScreen();
    }

    // PLAY, SEEK and STOP bump the revision (PAUSE/RESUME do not); stale reports are ignored; the server ends on its own.
    @Test
    void revisionsStaleReportsAndServerSideEndOfSong() {
        BlockPos pos = new BlockPos(24, 64, 8);
        place(host, pos, "stagebox_speaker");
        host.use(pos);
        StageBoxSpeakerBlockEntity speaker = server(host, pos);
        action(pos, SpeakerActionPacket.Action.PLAY, "Rock/Anthem.ogg", 100, 0);
        int revision = speaker.getPlaybackRevision();
        assertEquals(40, speaker.getPlayingDurationTicks());
        action(pos, SpeakerActionPacket.Action.PAUSE, "", 100, 0);
        // A SEEK naming a song other than the one playing is ignored and leaves the revision
        // alone.
        action(pos, SpeakerActionPacket.Action.SEEK, "Rock/Beta.ogg", 100, 10);
        assertEquals(revision, speaker.getPlaybackRevision());
        // A SEEK on the playing song while paused moves the position to 10 and raises the revision
        // by one; the RESUME after it does not raise it.
        action(pos, SpeakerActionPacket.Action.SEEK, "Rock/Anthem.ogg", 100, 10);
        assertEquals(10, speaker.getPlaybackTicks());
        action(pos, SpeakerActionPacket.Action.RESUME, "", 100, 0);
        assertEquals(revision + 1, speaker.getPlaybackRevision());
        assertEquals(StageBoxPlaybackState.PLAYING, speaker.getPlaybackState());

        // Both reports are ignored: the end report carries an old revision and the error report
        // names a song that is not playing.
        StageBoxNetwork.sendToServer(new SpeakerPlaybackEndedPacket(pos, "Rock/Anthem.ogg", revision));
        StageBoxNetwork.sendToServer(new SpeakerPlaybackErrorPacket(pos, "Rock/Beta.ogg", revision + 1));
        host.settle();
        assertEquals(StageBoxPlaybackState.PLAYING, speaker.getPlaybackState());
        // An end report with the current revision stops the session, and that stop raises the
        // revision again.
        StageBoxNetwork.sendToServer(new SpeakerPlaybackEndedPacket(pos, "Rock/Anthem.ogg", revision + 1));
        host.settle();
        assertEquals(StageBoxPlaybackState.STOPPED, speaker.getPlaybackState());
        assertEquals(revision + 2, speaker.getPlaybackRevision());

        action(pos, SpeakerActionPacket.Action.PLAY, "Rock/Anthem.ogg", 100, 0);
        ClientPacketListener connection = host.minecraft().getConnection();
        // Without a connection the client cannot report the end, so the server has to end the
        // 40-tick song by itself.
        host.minecraft().setConnection(null);
        try {
            host.tick(39);
            assertEquals(StageBoxPlaybackState.PLAYING, speaker.getPlaybackState());
            assertEquals(39, speaker.getPlaybackTicks());
            // Two more ticks take the position past 40, and the server stops the session.
            host.tick(2);
            assertEquals(StageBoxPlaybackState.STOPPED, speaker.getPlaybackState());
        } finally {
            // The connection is put back even if an assert fails, because later tests share this
            // host.
            host.minecraft().setConnection(connection);
        }
        host.closeScreen();
    }

    // Requests are dropped without the speaker's open menu or for another speaker; values are clamped.
    @Test
    void actionRequestsAreCheckedAndClamped() {
        BlockPos a = new BlockPos(24, 64, -24);
        BlockPos other = a.east(4);
        place(host, a, "stagebox_speaker");
        place(host, other, "stagebox_speaker");
        // With no menu open, the PLAY that follows is dropped.
        host.closeScreen();
        action(a, SpeakerActionPacket.Action.PLAY, "Rock/Anthem.ogg", 100, 0);
        assertEquals(StageBoxPlaybackState.STOPPED, ((StageBoxSpeakerBlockEntity) server(host, a)).getPlaybackState());
        host.use(a);
        // a's menu is open, but this request names the other speaker, so it is dropped.
        action(other, SpeakerActionPacket.Action.PLAY, "Rock/Anthem.ogg", 100, 0);
        assertEquals(StageBoxPlaybackState.STOPPED, ((StageBoxSpeakerBlockEntity) server(host, other)).getPlaybackState());
        StageBoxSpeakerBlockEntity speaker = server(host, a);
        // Volume is clamped at both ends: -20 becomes 0 and 150 becomes 100.
        action(a, SpeakerActionPacket.Action.VOLUME, "", -20, 0);
        assertEquals(0, speaker.getVolumePercent());
        action(a, SpeakerActionPacket.Action.VOLUME, "", 150, 0);
        assertEquals(100, speaker.getVolumePercent());
        // A SEEK while stopped changes nothing, so the new speaker's revision stays at 0.
        action(a, SpeakerActionPacket.Action.SEEK, "Rock/Anthem.ogg", 100, 10);
        assertEquals(0, speaker.getPlaybackRevision());
        // The last argument asks for a duration of Integer.MAX_VALUE, which is clamped to
        // MAX_DURATION_TICKS.
        StageBoxNetwork.sendToServer(new SpeakerActionPacket(a, SpeakerActionPacket.Action.PLAY, "Rock",
                "Rock/Anthem.ogg", 100, 0, Integer.MAX_VALUE));
        host.settle();
        assertEquals(StageBoxSpeakerBlockEntity.MAX_DURATION_TICKS, speaker.getPlayingDurationTicks());
        action(a, SpeakerActionPacket.Action.STOP, "", 100, 0);
        host.closeScreen();
    }

    // Speakers take wires at the back of either half only; a smoke machine only at its back.
    @Test
    void devicesConnectOnlyOnAllowedSides() {
        // The speaker faces south with its part at (25, 64, 24), so its back is on the wire row at
        // z = 23.
        BlockPos speakerPos = new BlockPos(24, 64, 24);
        place(host, speakerPos, "stagebox_speaker");
        // This speaker's front faces the wire row, so it must not join.
        place(host, new BlockPos(22, 64, 22), "stagebox_speaker");
        // This machine's back is at (30, 64, 23), on the wire, so it connects.
        place(host, new BlockPos(30, 64, 24), "smoke_machine");
        // This machine faces the wire with its front and must not connect.
        place(host, new BlockPos(28, 64, 22), "smoke_machine");
        for (int x = 23; x <= 30; x++) {
            place(host, new BlockPos(x, 64, 23), "black_speaker_wire");
        }
        // This wire touches the side of the speaker's main block, which must not count.
        place(host, speakerPos.west(), "black_speaker_wire");
        StageBoxSpeakerBlockEntity speaker = server(host, speakerPos);
        assertEquals(List.of(speakerPos), StageBoxSpeakerWireNetwork.findConnectedSpeakers(speaker).stream()
                .map(StageBoxSpeakerBlockEntity::getBlockPos).toList());
        assertEquals(List.of(new BlockPos(30, 64, 24)), StageBoxSpeakerWireNetwork.findConnectedSmokeMachines(speaker)
                .stream().map(machine -> machine.getBlockPos()).toList());
        assertFalse(host.serverLevel().getBlockState(new BlockPos(23, 64, 23)).getValue(SpeakerWireBlock.NORTH));
        assertFalse(host.serverLevel().getBlockState(new BlockPos(28, 64, 23)).getValue(SpeakerWireBlock.NORTH));
        // The wire behind the speaker's part does connect south, so either half can take a wire at
        // its back.
        assertTrue(host.serverLevel().getBlockState(new BlockPos(25, 64, 23)).getValue(SpeakerWireBlock.SOUTH));
        assertFalse(host.serverLevel().getBlockState(speakerPos.west()).getValue(SpeakerWireBlock.EAST));
    }

    // Light colours need more than one 16-bit data slot to reach the client menu intact.
    @Test
    void menuCarriesLightColoursAbove16Bits() {
        BlockPos pos = new BlockPos(8, 64, 8);
        place(host, pos, "stagebox_speaker");
        place(host, pos.north(), "green_speaker_wire");
        place(host, pos.north(2), "stage_laser_light");
        host.use(pos);
        // 0xABCDEF needs 24 bits, more than a single 16-bit slot can hold.
        StageBoxNetwork.sendToServer(new StageLightControlPacket(pos, StageLightType.LASER,
                StageLightControlPacket.Action.COLOR, 0xABCDEF));
        host.tick(2);
        StageBoxSpeakerMenu menu = (StageBoxSpeakerMenu) host.clientMenu();
        assertEquals(1, menu.getLaserCount());
        assertEquals(0xABCDEF, menu.getLaserColorRgb());
        host.closeScreen();
    }

    // A paused session survives its chunk being saved and loaded again, on the server and the client.
    @Test
    void sessionSurvivesChunkUnloadAndReload() {
        // x 40 and z -24 fall in chunk (40 >> 4, -24 >> 4), which is (2, -2), the chunk unloaded
        // below.
        BlockPos pos = new BlockPos(40, 64, -24);
        place(host, pos, "stagebox_speaker");
        host.use(pos);
        action(pos, SpeakerActionPacket.Action.PLAY, "Rock/Beta.ogg", 100, 0);
        action(pos, SpeakerActionPacket.Action.VOLUME, "", 40, 0);
        action(pos, SpeakerActionPacket.Action.PAUSE, "", 100, 0);
        // The paused session is moved to 15 ticks, and the state, song, position, revision and
        // volume must all survive the reload.
        action(pos, SpeakerActionPacket.Action.SEEK, "Rock/Beta.ogg", 100, 15);
        int revision = ((StageBoxSpeakerBlockEntity) server(host, pos)).getPlaybackRevision();
        host.closeScreen();
        host.serverLevel().unloadChunk(2, -2);
        host.tick();
        // While the chunk is unloaded, the server has no block entity at pos.
        assertNull(server(host, pos));
        host.serverLevel().loadChunk(2, -2);
        host.tick();
        for (StageBoxSpeakerBlockEntity be : List.<StageBoxSpeakerBlockEntity>of(server(host, pos), client(host, pos))) {
            assertEquals(StageBoxPlaybackState.PAUSED, be.getPlaybackState());
            assertEquals("Rock/Beta.ogg", be.getPlayingSongPath());
            assertEquals(15, be.getPlaybackTicks());
            assertEquals(revision, be.getPlaybackRevision());
            assertEquals(40, be.getVolumePercent());
            // A paused session leaves the speaker's ACTIVE block property false after the reload.
            assertFalse(be.getBlockState().getValue(StageBoxSpeakerBlock.ACTIVE));
        }
    }
}
