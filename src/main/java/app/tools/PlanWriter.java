package app.tools;

import app.collision.Project;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.zip.DeflaterOutputStream;

/**
 * Writes a project file: the project as XML (the "model" element and its levels, see
 * XmlNode.writeXml), UTF-8, deflate-compressed. FloorplanLoader.parseStream reads it back.
 */
public final class PlanWriter {
    private PlanWriter() {
    }

    /**
     * Writes the project and closes the stream, so that wrapping encoders flush their last bytes.
     *
     * @return the revision of the written content: equal plans give equal revisions; -1 when
     * writing failed
     */
    public static long write(Project project, OutputStream out) {
        try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new DeflaterOutputStream(out), StandardCharsets.UTF_8))) {
            return project.writeXml(writer);
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }
}
