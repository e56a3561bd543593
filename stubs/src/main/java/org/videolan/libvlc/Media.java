/*
 * Stand-in for libVLC's media (org.videolan.libvlc.Media). Nothing is decoded. Parsing reads what
 * is cheap to read: the length, video size and track kinds of an MP4/MOV file (its moov box, also
 * at the start of a network address), the entries of a local directory, and the entries of a local
 * .m3u/.m3u8/.pls playlist. Any other input has length 0, like a live stream. A media keeps its
 * options and the slaves added to it.
 */
package org.videolan.libvlc;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import org.videolan.libvlc.interfaces.IMedia;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class Media implements IMedia {
    private static final String IGNORE_FILETYPES = ":ignore-filetypes=";
    /** How much of a network address is read for its moov box. */
    private static final int NETWORK_HEAD_BYTES = 1024 * 1024;
    /** A moov box larger than this is not read. */
    private static final long MAX_MOOV_BYTES = 32L * 1024 * 1024;

    private final LibVLC libVLC;
    private final Uri uri;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<String> options = new ArrayList<>();
    private final ArrayList<Slave> slaves = new ArrayList<>();
    private EventListener eventListener;
    private String title;
    private int refCount = 1;
    private int state = State.NothingSpecial;

    private boolean parsed;
    private boolean found;
    private long duration;
    private int videoTracks;
    private int audioTracks;
    private int videoWidth;
    private int videoHeight;
    private final ArrayList<Media> subItems = new ArrayList<>();

    public Media(LibVLC libVLC, Uri uri) {
        this.libVLC = libVLC;
        this.uri = uri;
    }

    public Media(LibVLC libVLC, String path) {
        this(libVLC, Uri.fromFile(new File(path)));
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public int getType() {
        File file = localFile();
        if (file != null) {
            return file.isDirectory() ? Type.Directory : Type.File;
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return Type.File;
        }
        return uri.getScheme() != null ? Type.Stream : Type.Unknown;
    }

    /** The title is the playlist's name for the entry, else the last segment of the address. */
    @Override
    public String getMeta(int id) {
        // Only the title is answered; every other meta id gives null, while libVLC fills artist,
        // album and others from the file's tags.
        if (id != Meta.Title) {
            return null;
        }
        if (title != null) {
            return title;
        }
        String segment = uri.getLastPathSegment();
        return segment != null ? segment : uri.toString();
    }

    @Override
    public int getState() {
        return state;
    }

    void setState(int state) {
        this.state = state;
    }

    @Override
    public int getTrackCount() {
        parseOnce();
        // Only video and sound tracks of an MP4/MOV are counted; libVLC also counts text tracks,
        // and other containers here give 0.
        return videoTracks + audioTracks;
    }

    @Override
    public boolean parse() {
        return parse(Parse.ParseLocal);
    }

    /**
     * Reads the input once; the listener then gets ParsedChanged. False when a local file or
     * directory does not exist.
     */
    @Override
    public boolean parse(int flags) {
        // The flags are ignored: an http or https address is fetched even for ParseLocal, which in
        // libVLC leaves network input unparsed.
        parseOnce();
        return found;
    }

    @Override
    public MediaList subItems() {
        parseOnce();
        return new MediaList(subItems);
    }

    @Override
    public void addOption(String option) {
        options.add(option);
    }

    @Override
    public void addSlave(Slave slave) {
        slaves.add(slave);
    }

    @Override
    public void clearSlaves() {
        slaves.clear();
    }

    @Override
    public Slave[] getSlaves() {
        return slaves.toArray(new Slave[0]);
    }

    @Override
    public void setEventListener(EventListener listener) {
        this.eventListener = listener;
    }

    @Override
    public boolean retain() {
        // This always reports success, even after release has brought the count to 0; libVLC's
        // retain returns false once the object is released.
        refCount++;
        return true;
    }

    /** Nothing native is held; the count only mirrors retain and release. */
    @Override
    public void release() {
        if (refCount > 0) {
            refCount--;
        }
    }

    long getDuration() {
        parseOnce();
        return duration;
    }

    int getVideoTracks() {
        parseOnce();
        return videoTracks;
    }

    int getAudioTracks() {
        parseOnce();
        return audioTracks;
    }

    int getVideoWidth() {
        return videoWidth;
    }

    int getVideoHeight() {
        return videoHeight;
    }

    /** False for a local file or directory that is not there; anything else can be tried. */
    boolean exists() {
        parseOnce();
        return found;
    }

    private synchronized void parseOnce() {
        if (parsed) {
            return;
        }
        parsed = true;
        File file = localFile();
        found = file == null || file.exists();
        if (file != null && file.isDirectory()) {
            listDirectory(file);
        } else if (isNetwork()) {
            readNetworkHead();
        } else if (isPlaylist()) {
            readPlaylist(file);
        } else if (file != null || ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            readContainer();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                EventListener listener = eventListener;
                if (listener != null) {
                    listener.onEvent(new Event(Event.ParsedChanged));
                }
            }
        });
    }

    private File localFile() {
        String scheme = uri.getScheme();
        if ((scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) && uri.getPath() != null) {
            return new File(uri.getPath());
        }
        return null;
    }

    private boolean isNetwork() {
        return "http".equals(uri.getScheme()) || "https".equals(uri.getScheme());
    }

    /**
     * A network address plays as a stream; when it answers with an MP4/MOV whose moov box comes
     * within the first NETWORK_HEAD_BYTES, that box gives the length as for a file.
     */
    private void readNetworkHead() {
        File head = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestProperty("Range", "bytes=0-" + (NETWORK_HEAD_BYTES - 1));
            head = File.createTempFile("head", ".mp4");
            try (InputStream in = connection.getInputStream(); FileOutputStream out = new FileOutputStream(head)) {
                byte[] buffer = new byte[8192];
                long total = 0;
                for (int n; total < NETWORK_HEAD_BYTES && (n = in.read(buffer)) > 0; total += n) {
                    out.write(buffer, 0, n);
                }
            }
            try (FileInputStream in = new FileInputStream(head)) {
                ByteBuffer moov = findMoov(in.getChannel());
                if (moov != null) {
                    readMoov(moov);
                }
            }
        } catch (IOException | RuntimeException e) {
            // Not reachable or not a container: the media stays at length 0, like a live stream.
        } finally {
            if (head != null) {
                head.delete();
            }
        }
    }

    private String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ENGLISH);
    }

    private boolean isPlaylist() {
        String segment = uri.getLastPathSegment();
        if (segment == null) {
            return false;
        }
        String ext = extension(segment);
        // Only m3u, m3u8 and pls, judged by extension, are read as playlists; libVLC also knows
        // other playlist formats such as XSPF and probes the content to recognise them.
        return ext.equals("m3u") || ext.equals("m3u8") || ext.equals("pls");
    }

    private void listDirectory(File dir) {
        List<String> ignored = new ArrayList<>();
        for (String option : options) {
            if (option.startsWith(IGNORE_FILETYPES)) {
                ignored.addAll(Arrays.asList(option.substring(IGNORE_FILETYPES.length()).toLowerCase(Locale.ENGLISH).split(",")));
            }
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        for (File child : files) {
            if (child.getName().startsWith(".")
                    || (child.isFile() && ignored.contains(extension(child.getName())))) {
                continue;
            }
            subItems.add(new Media(libVLC, Uri.fromFile(child)));
        }
    }

    private void readPlaylist(File file) {
        InputStream in = null;
        try {
            in = file != null ? new FileInputStream(file)
                    : libVLC.getAppContext().getContentResolver().openInputStream(uri);
            if (in == null) {
                return;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            boolean pls = extension(uri.getLastPathSegment()).equals("pls");
            List<String> entries = new ArrayList<>();
            List<String> titles = new ArrayList<>();
            String pendingTitle = null;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (pls) {
                    int eq = line.indexOf('=');
                    if (eq < 0) {
                        continue;
                    }
                    String key = line.substring(0, eq).toLowerCase(Locale.ENGLISH);
                    String value = line.substring(eq + 1).trim();
                    if (key.matches("file\\d+")) {
                        int n = Integer.parseInt(key.substring(4));
                        setAt(entries, n - 1, value);
                    } else if (key.matches("title\\d+")) {
                        int n = Integer.parseInt(key.substring(5));
                        setAt(titles, n - 1, value);
                    }
                } else if (line.startsWith("#EXTINF:")) {
                    int comma = line.indexOf(',');
                    pendingTitle = comma >= 0 ? line.substring(comma + 1).trim() : null;
                } else if (!line.isEmpty() && !line.startsWith("#")) {
                    titles.add(pendingTitle);
                    entries.add(line);
                    pendingTitle = null;
                }
            }
            for (int i = 0; i < entries.size(); i++) {
                String entry = entries.get(i);
                if (entry == null) {
                    continue;
                }
                Media item = new Media(libVLC, entryUri(file, entry));
                String entryTitle = i < titles.size() ? titles.get(i) : null;
                item.title = entryTitle == null || entryTitle.isEmpty() ? null : entryTitle;
                subItems.add(item);
            }
        } catch (IOException | RuntimeException e) {
            found = false;
        } finally {
            closeQuietly(in);
        }
    }

    private static void setAt(List<String> list, int index, String value) {
        if (index < 0) {
            return;
        }
        while (list.size() <= index) {
            list.add(null);
        }
        list.set(index, value);
    }

    /** An entry with a scheme is taken as it is; a path is read against the playlist's folder. */
    private Uri entryUri(File playlist, String entry) {
        if (entry.contains("://")) {
            return Uri.parse(entry);
        }
        File target = new File(entry);
        if (!target.isAbsolute() && playlist != null) {
            target = new File(playlist.getParentFile(), entry);
        }
        return Uri.fromFile(target);
    }

    /** Reads the moov box of an MP4/MOV file; other files are left at length 0. */
    private void readContainer() {
        FileInputStream in = null;
        ParcelFileDescriptor pfd = null;
        try {
            File file = localFile();
            if (file != null) {
                if (!file.isFile()) {
                    return;
                }
                in = new FileInputStream(file);
            } else {
                pfd = libVLC.getAppContext().getContentResolver().openFileDescriptor(uri, "r");
                if (pfd == null) {
                    return;
                }
                in = new FileInputStream(pfd.getFileDescriptor());
            }
            FileChannel channel = in.getChannel();
            ByteBuffer moov = findMoov(channel);
            if (moov != null) {
                readMoov(moov);
            }
        } catch (IOException | RuntimeException e) {
            // Not a readable container: the media stays at length 0.
        } finally {
            closeQuietly(in);
            closeQuietly(pfd);
        }
    }

    private static ByteBuffer findMoov(FileChannel channel) throws IOException {
        long size = channel.size();
        long offset = 0;
        ByteBuffer header = ByteBuffer.allocate(16);
        while (offset + 8 <= size) {
            header.clear();
            header.limit(8);
            if (read(channel, header, offset) < 8) {
                return null;
            }
            long boxSize = header.getInt(0) & 0xffffffffL;
            String type = new String(header.array(), 4, 4, StandardCharsets.ISO_8859_1);
            int headerSize = 8;
            if (boxSize == 1) {
                header.clear();
                header.limit(8);
                if (read(channel, header, offset + 8) < 8) {
                    return null;
                }
                boxSize = header.getLong(0);
                headerSize = 16;
            } else if (boxSize == 0) {
                boxSize = size - offset;
            }
            if (!type.matches("[a-zA-Z0-9 ]{4}") || boxSize < headerSize) {
                return null;
            }
            if (type.equals("moov")) {
                long bodySize = boxSize - headerSize;
                if (bodySize > MAX_MOOV_BYTES || offset + boxSize > size) {
                    return null;
                }
                ByteBuffer body = ByteBuffer.allocate((int) bodySize);
                read(channel, body, offset + headerSize);
                body.flip();
                return body;
            }
            offset += boxSize;
        }
        return null;
    }

    private static int read(FileChannel channel, ByteBuffer buffer, long position) throws IOException {
        int total = 0;
        while (buffer.hasRemaining()) {
            int n = channel.read(buffer, position + total);
            if (n < 0) {
                break;
            }
            total += n;
        }
        return total;
    }

    private void readMoov(ByteBuffer moov) {
        for (ByteBuffer[] box = nextBox(moov); box != null; box = nextBox(moov)) {
            String type = new String(box[0].array(), StandardCharsets.ISO_8859_1);
            if (type.equals("mvhd")) {
                ByteBuffer b = box[1];
                int version = b.get(0);
                long timescale;
                long length;
                if (version == 1) {
                    timescale = b.getInt(20) & 0xffffffffL;
                    length = b.getLong(24);
                } else {
                    timescale = b.getInt(12) & 0xffffffffL;
                    length = b.getInt(16) & 0xffffffffL;
                }
                if (timescale > 0) {
                    duration = length * 1000 / timescale;
                }
            } else if (type.equals("trak")) {
                readTrak(box[1]);
            }
        }
    }

    private void readTrak(ByteBuffer trak) {
        int width = 0;
        int height = 0;
        String handlerType = null;
        for (ByteBuffer[] box = nextBox(trak); box != null; box = nextBox(trak)) {
            String type = new String(box[0].array(), StandardCharsets.ISO_8859_1);
            if (type.equals("tkhd")) {
                ByteBuffer b = box[1];
                int at = b.get(0) == 1 ? 88 : 76;
                width = b.getInt(at) >>> 16;
                height = b.getInt(at + 4) >>> 16;
            } else if (type.equals("mdia")) {
                ByteBuffer mdia = box[1];
                for (ByteBuffer[] inner = nextBox(mdia); inner != null; inner = nextBox(mdia)) {
                    if (new String(inner[0].array(), StandardCharsets.ISO_8859_1).equals("hdlr")) {
                        handlerType = new String(inner[1].array(), inner[1].arrayOffset() + 8, 4, StandardCharsets.ISO_8859_1);
                    }
                }
            }
        }
        if ("vide".equals(handlerType)) {
            videoTracks++;
            if (videoWidth == 0) {
                videoWidth = width;
                videoHeight = height;
            }
        } else if ("soun".equals(handlerType)) {
            audioTracks++;
        }
    }

    /** The next child box of a box body: {four-letter type, body}, or null at the end. */
    private static ByteBuffer[] nextBox(ByteBuffer parent) {
        if (parent.remaining() < 8) {
            return null;
        }
        int start = parent.position();
        long size = parent.getInt(start) & 0xffffffffL;
        byte[] type = new byte[4];
        parent.position(start + 4);
        parent.get(type);
        int headerSize = 8;
        if (size == 1) {
            if (parent.remaining() < 8) {
                return null;
            }
            size = parent.getLong();
            headerSize = 16;
        } else if (size == 0) {
            size = parent.limit() - start;
        }
        if (size < headerSize || start + size > parent.limit()) {
            return null;
        }
        ByteBuffer body = ByteBuffer.wrap(Arrays.copyOfRange(parent.array(),
                parent.arrayOffset() + start + headerSize, parent.arrayOffset() + (int) (start + size)));
        parent.position((int) (start + size));
        return new ByteBuffer[]{ByteBuffer.wrap(type), body};
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
