/*
 * Finds .ogg songs in a stagebox_music folder under the game directory and groups them into
 * playlists by their first subfolder. scanLibrary walks the folder, checks each file's
 * slash-separated relative path with normalizeSongPath, files it under a case-insensitive playlist
 * key, and sorts the result into an immutable snapshot. resolveSongFile maps such a path back to a
 * file, repeating the checks and refusing anything outside the folder.
 */
package com.example.stagebox.speaker;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraftforge.fml.loading.FMLPaths;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

public final class StageBoxMusicLibrary {
    private static final Logger LOGGER = LogUtils.getLogger();
    public static final String MUSIC_DIRECTORY_NAME = "stagebox_music";
    public static final String DEFAULT_PLAYLIST_NAME = "Default";
    private static final String SONG_EXTENSION = ".ogg";
    /**
     * Files.walk depth, counted from the music folder: a file inside seven nested folders (depth
     * 8) is found, and deeper files are skipped without a warning.
     */
    private static final int MAX_SCAN_DEPTH = 8;

    private StageBoxMusicLibrary() {
    }

    public static Path getMusicDirectory() {
        return FMLPaths.GAMEDIR.get().resolve(MUSIC_DIRECTORY_NAME).toAbsolutePath().normalize();
    }

    public static void ensureMusicDirectory() {
        Path directory = getMusicDirectory();
        try {
            Files.createDirectories(directory);
        } catch (IOException exception) {
            LOGGER.warn("Could not create the StageBox music folder {}", directory, exception);
        }
    }

    // "" when the path is absolute, leaves the music folder or does not name an .ogg file.
    public static String normalizeSongPath(String songPath) {
        if (songPath == null) {
            return "";
        }
        String path = songPath.trim().replace('\\', '/');
        // Backslashes have already been turned into slashes, so a leading slash, any colon (as in
        // a drive letter) or a NUL character rejects the path.
        if (path.isEmpty() || path.startsWith("/") || path.indexOf(':') >= 0 || path.indexOf('\0') >= 0) {
            return "";
        }

        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            // Empty and "." segments are dropped, so "Rock//./a.ogg" becomes "Rock/a.ogg". A ".."
            // anywhere rejects the path rather than being resolved.
            if (segment.isEmpty() || segment.equals(".")) {
                continue;
            }
            if (segment.equals("..")) {
                return "";
            }
            segments.add(segment);
        }
        if (segments.isEmpty()) {
            return "";
        }

        String normalized = String.join("/", segments);
        // The joined path must end in .ogg in any letter case and be longer than that, so "a.OGG"
        // passes and ".ogg" alone is rejected.
        return isSongFileName(normalized) ? normalized : "";
    }

    @Nullable
    public static Path resolveSongFile(String songPath) {
        String normalized = normalizeSongPath(songPath);
        if (normalized.isEmpty()) {
            return null;
        }
        try {
            Path directory = getMusicDirectory();
            Path file = directory.resolve(normalized).normalize();
            // Refuses results outside the music folder and the folder itself. An
            // InvalidPathException, raised for characters the file system cannot represent, also
            // yields null.
            return file.startsWith(directory) && !file.equals(directory) ? file : null;
        } catch (InvalidPathException exception) {
            return null;
        }
    }

    /**
     * Takes the text after the last slash of either kind and drops a trailing .ogg in any case, so
     * "Rock/Intro.OGG" gives "Intro". This method validates nothing.
     */
    public static String getSongDisplayName(String songPath) {
        if (songPath == null) {
            return "";
        }
        String path = songPath.replace('\\', '/');
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (isSongFileName(name)) {
            name = name.substring(0, name.length() - SONG_EXTENSION.length());
        }
        return name;
    }

    public static MusicLibrarySnapshot scanLibrary() {
        Path directory = getMusicDirectory();
        if (!Files.isDirectory(directory)) {
            return MusicLibrarySnapshot.empty();
        }

        Map<String, PlaylistBuilder> builders = new LinkedHashMap<>();
        // The walk stream holds directory handles, so try-with-resources closes it. An error
        // partway through is logged, and the songs already added are kept.
        try (Stream<Path> files = Files.walk(directory, MAX_SCAN_DEPTH)) {
            files.filter(Files::isRegularFile)
                    .filter(file -> isSongFileName(file.getFileName().toString()))
                    .forEach(file -> addSong(builders, directory, file));
        } catch (IOException | RuntimeException exception) {
            LOGGER.warn("Could not scan the StageBox music folder {}", directory, exception);
        }

        List<MusicPlaylist> playlists = new ArrayList<>();
        for (PlaylistBuilder builder : builders.values()) {
            // Display names are compared ignoring case, and relative paths break ties, so
            // "Rock/a/Intro.ogg" and "Rock/b/Intro.ogg" keep a fixed order.
            builder.songs.sort(Comparator.comparing((MusicSong song) -> song.displayName().toLowerCase(Locale.ROOT))
                    .thenComparing(MusicSong::relativePath));
            playlists.add(new MusicPlaylist(builder.name, List.copyOf(builder.songs)));
        }
        // Sorting by name, ignoring case, replaces the LinkedHashMap's discovery order.
        playlists.sort(Comparator.comparing(playlist -> playlist.name().toLowerCase(Locale.ROOT)));
        return new MusicLibrarySnapshot(List.copyOf(playlists));
    }

    private static void addSong(Map<String, PlaylistBuilder> builders, Path directory, Path file) {
        Path relative = directory.relativize(file);
        StringBuilder joined = new StringBuilder();
        // Joins the segments with '/' whatever the platform separator, so stored paths use the
        // same separator on every platform.
        for (Path segment : relative) {
            if (!joined.isEmpty()) {
                joined.append('/');
            }
            joined.append(segment);
        }
        String relativePath = normalizeSongPath(joined.toString());
        if (relativePath.isEmpty()) {
            return;
        }

        // Only the first folder names the playlist: "Rock/Live/a.ogg" goes to Rock, and a file
        // directly in the music folder goes to Default.
        String folderName = relative.getNameCount() > 1 ? relative.getName(0).toString().trim() : "";
        String playlistName = folderName.isEmpty() ? DEFAULT_PLAYLIST_NAME : folderName;
        // The lower-cased key merges folders named "Rock" and "rock" into one playlist, named
        // after whichever the walk reached first.
        PlaylistBuilder builder = builders.computeIfAbsent(
                playlistName.toLowerCase(Locale.ROOT),
                ignored -> new PlaylistBuilder(playlistName));
        builder.songs.add(new MusicSong(builder.name, relativePath, getSongDisplayName(relativePath)));
    }

    private static boolean isSongFileName(String name) {
        return name.length() > SONG_EXTENSION.length()
                && name.toLowerCase(Locale.ROOT).endsWith(SONG_EXTENSION);
    }

    private static final class PlaylistBuilder {
        private final String name;
        private final List<MusicSong> songs = new ArrayList<>();

        private PlaylistBuilder(String name) {
            this.name = name;
        }
    }

    /**
     * Holds the result of one scan. Its lookups search linearly, compare names and paths ignoring
     * case, and take the first match.
     */
    public record MusicLibrarySnapshot(List<MusicPlaylist> playlists) {
        private static final MusicLibrarySnapshot EMPTY = new MusicLibrarySnapshot(List.of());

        public static MusicLibrarySnapshot empty() {
            return EMPTY;
        }

        public boolean hasSongs() {
            for (MusicPlaylist playlist : playlists) {
                if (!playlist.songs().isEmpty()) {
                    return true;
                }
            }
            return false;
        }

        @Nullable
        public MusicPlaylist findPlaylist(String name) {
            if (name == null || name.isBlank()) {
                return null;
            }
            for (MusicPlaylist playlist : playlists) {
                if (playlist.name().equalsIgnoreCase(name)) {
                    return playlist;
                }
            }
            return null;
        }

        public List<MusicSong> songsForPlaylist(String name) {
            MusicPlaylist playlist = findPlaylist(name);
            return playlist == null ? List.of() : playlist.songs();
        }

        @Nullable
        public MusicSong findSong(String relativePath) {
            // Normalizes first, so "./Rock/a.ogg" or a backslash form finds the stored
            // "Rock/a.ogg". A rejected path gives null.
            String normalized = normalizeSongPath(relativePath);
            if (normalized.isEmpty()) {
                return null;
            }
            for (MusicPlaylist playlist : playlists) {
                for (MusicSong song : playlist.songs()) {
                    if (song.relativePath().equalsIgnoreCase(normalized)) {
                        return song;
                    }
                }
            }
            return null;
        }
    }

    public record MusicPlaylist(String name, List<MusicSong> songs) {
    }

    public record MusicSong(String playlistName, String relativePath, String displayName) {
    }
}
