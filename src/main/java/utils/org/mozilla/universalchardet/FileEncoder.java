package utils.org.mozilla.universalchardet;

import android.content.Context;

import org.mozilla.universalchardet.UniversalDetector;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Subtitle file encodings: detects a file's charset, copies a file into UTF-8, and names a charset
 * the way the player's subtitle decoder option (--subsdec-encoding) takes it.
 */
public class FileEncoder {

    /** The charset juniversalchardet detects, e.g. "UTF-16LE" or "EUC-KR"; "" when it finds none. */
    public static String detectEncoding(File file) throws IOException {
        String charset = UniversalDetector.detectCharset(file);
        return charset == null ? "" : charset;
    }

    /** Writes the file's text, read as charset, to a UTF-8 file in the cache and gives its path. */
    public static String convertToUtf8(Context context, File file, String charset) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), Charset.forName(charset));
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }
        File out = new File(context.getCacheDir(), "utf8_" + file.getName());
        Files.write(out.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return out.getAbsolutePath();
    }

    /** The decoder takes iconv names; "" leaves the choice to the player. */
    public static String toSubtitleEncoding(String charset) {
        if (charset == null || charset.isEmpty()) {
            return "";
        }
        return charset.toUpperCase().startsWith("X-") ? charset.substring(2) : charset;
    }
}
