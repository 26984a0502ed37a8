// Stand-in for the Bosch MT protocol library (not served): the byte link a protocol talks over.
package app.protocol;

import java.io.IOException;

public interface ProtocolConnection {
    /** Ends the link; the protocol calls it when the link's input has ended. */
    void closeConnection();

    boolean isConnected();

    /**
     * Reads into the buffer like InputStream.read: the count of bytes read, 0 while there is nothing to
     * read from yet, -1 at the end of the input.
     */
    int read2(byte[] buffer) throws IOException;

    void write2(byte[] data) throws IOException;
}
