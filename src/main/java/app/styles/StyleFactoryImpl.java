package app.styles;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import app.drawing.Resources2;

/**
 * Makes the vertex buffers of the 3D view (Resources2.colorSource). A buffer is filled on any
 * thread while a level is built and is copied into the bound GL array buffer later, on the GL
 * thread, by finish or setOffset; nothing here touches GL before that.
 */
public class StyleFactoryImpl implements Resources2.StyleFactory {

    /**
     * @param hint the size in 32-bit words (a vertex of the scene takes 5: three floats, the
     *             normal as four signed bytes and the colour as four bytes)
     */
    @Override
    public Resources2.VertexWriter createStyle(int hint) {
        return new VertexBuffer(hint);
    }

    /**
     * A direct buffer in native byte order.
     */
    static final class VertexBuffer implements Resources2.VertexWriter {
        private ByteBuffer buffer;

        VertexBuffer(int words) {
            buffer = ByteBuffer.allocateDirect(Math.max(0, words) * 4).order(ByteOrder.nativeOrder());
        }

        /**
         * Writes one float.
         */
        @Override
        public void setScale(float value) {
            buffer.putFloat(value);
        }

        /**
         * Writes a unit normal as four signed bytes (x, y, z, 0), read back normalized to -1..1.
         */
        @Override
        public void addVertex(float x, float y, float z) {
            buffer.put(toByte(x));
            buffer.put(toByte(y));
            buffer.put(toByte(z));
            buffer.put((byte) 0);
        }

        private static byte toByte(float v) {
            return (byte) Math.round(Math.max(-1f, Math.min(1f, v)) * 127);
        }

        /**
         * Writes an RGB colour as four bytes r, g, b, 255.
         */
        @Override
        public void setMode(int value) {
            buffer.put((byte) (value >> 16));
            buffer.put((byte) (value >> 8));
            buffer.put((byte) value);
            buffer.put((byte) 255);
        }

        /**
         * The write position in bytes.
         */
        @Override
        public int count() {
            return buffer.position();
        }

        /**
         * Moves the write position (bytes).
         */
        @Override
        public void setIndex(int value) {
            buffer.position(value);
        }

        /**
         * Copies the buffer from the write position to its end into the bound GL array buffer,
         * which is (re)allocated to that size.
         */
        @Override
        public void finish() {
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, buffer.remaining(), buffer, GLES20.GL_STATIC_DRAW);
        }

        /**
         * Copies the buffer from the write position to its end into the bound GL array buffer at
         * the given byte offset, which must already have room for it.
         */
        @Override
        public void setOffset(int groups) {
            GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, groups, buffer.remaining(), buffer);
        }

        /**
         * 0 releases the client copy once it has been uploaded; the writer is not used after.
         */
        @Override
        public void setFlags(int flags) {
            if (flags == 0) {
                buffer = null;
            }
        }
    }
}
