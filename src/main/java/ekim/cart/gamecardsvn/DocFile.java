/*
 * Wraps one file in a folder that the constructor creates, reading it whole and writing it as
 * UTF-8; I/O errors are printed and turn into an empty result or a skipped write.
 */
package ekim.cart.gamecardsvn;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A text file of the app's log folder. readFile gives "" for a missing file; writeFile with mode 0
 * replaces the content, any other mode appends to it.
 */
public class DocFile {
    private final File file;
    private final Context context;
    private final String access;

    public DocFile(String fileName, String folderPath, String access, Context context) {
        this.context = context;
        this.access = access;
        File folder = new File(folderPath);
        folder.mkdirs();
        this.file = new File(folder, fileName);
    }

    public File getFile() {
        return this.file;
    }

    public String readFile() {
        if (!this.file.exists()) return "";
        try {
            FileInputStream in = new FileInputStream(this.file);
            // The buffer is sized from the length at this moment; the loop repeats because one
            // read may return fewer bytes, and stops at end of stream if the file shrank.
            byte[] data = new byte[(int) this.file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) break;
                read += n;
            }
            in.close();
            // Only the bytes actually read are decoded, so a short read adds no trailing zero
            // characters.
            return new String(data, 0, read, "UTF-8");
        } catch (IOException e) {
            System.out.println("DocFile read " + this.file + " error: " + e.getMessage());
            return "";
        }
    }

    public void writeFile(String content, int mode) {
        try {
            FileOutputStream out = new FileOutputStream(this.file, mode != 0);
            out.write(content.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            System.out.println("DocFile write " + this.file + " error: " + e.getMessage());
        }
    }

    /** Writes the content as one line of its own. */
    public void _writeFile(String content, int mode) {
        // Adds a newline only when it is missing, e.g. "a" is written as "a\n" while "a\n" stays
        // as it is.
        writeFile(content.endsWith("\n") ? content : content + "\n", mode);
    }
}
