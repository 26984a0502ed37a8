package archive;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.drawing.Resources2;

/**
 * Writes a zip archive of UTF-8 text entries. Text goes into the entry opened last; write throws
 * UncheckedIOException, so it can be called from callbacks that declare no exceptions.
 */
public class ZipWriter implements Resources2.ExportResult {
    private final ZipOutputStream zip;
    private final Writer writer;

    public ZipWriter(File file) throws IOException {
        this(new FileOutputStream(file));
    }

    public ZipWriter(OutputStream out) throws IOException {
        if (out == null) {
            throw new IOException("no output stream");
        }
        this.zip = new ZipOutputStream(new BufferedOutputStream(out));
        this.writer = new OutputStreamWriter(zip, StandardCharsets.UTF_8);
    }

    public void beginEntry(String name) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
    }

    public void write(String text) {
        try {
            writer.write(text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void endEntry() throws IOException {
        writer.flush();
        zip.closeEntry();
    }

    /**
     * Adds a whole entry with the given text.
     */
    public void addEntry(String name, String text) throws IOException {
        beginEntry(name);
        write(text);
        endEntry();
    }

    public void close() throws IOException {
        writer.flush();
        zip.close();
    }
}
