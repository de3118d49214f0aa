package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Reads lines from a byte stream through an internal buffer, decoding them
 * with the given charset.
 */
class LineReader implements Closeable {
    private final InputStream inputStream;
    private final Charset charset;
    private byte[] buffer;
    private int bufferPos;
    private int bufferEnd;

    /**
     * Constructor using default buffer size.
     *
     * @param in      The {@code InputStream} to be read from
     * @param charset The character set to apply in the decoding
     * @throws NullPointerException if {@code in == null} or {@code charset == null}
     */
    public LineReader(InputStream in, Charset charset) {
        this(in, 8192, charset);
    }

    /**
     * Constructor using specified buffer size.
     *
     * @param in         The {@code InputStream} to be read from
     * @param bufferSize The size of the buffer to be used
     * @param charset    The character set to apply in the decoding
     * @throws NullPointerException     if {@code in == null} or {@code charset == null}
     * @throws IllegalArgumentException if bufferSize is negative or if the
     *                                  charset is not supported
     */
    public LineReader(InputStream in, int bufferSize, Charset charset) {
        if (in == null || charset == null) {
            throw new NullPointerException();
        }

        if (bufferSize < 0) {
            throw new IllegalArgumentException("capacity <= 0");
        }

        // Only US-ASCII is accepted. Each byte is then one character, so scanning the raw bytes
        // for '\n' and '\r' cannot split a character.
        if (!(charset.equals(java.nio.charset.StandardCharsets.US_ASCII))) {
            throw new IllegalArgumentException("Unsupported encoding");
        }

        this.inputStream = in;
        this.charset = charset;
        this.buffer = new byte[bufferSize];
    }

    /**
     * Closes this reader and its underlying I/O stream. After closing it, most
     * public methods in this class will throw an IOException if they are called
     * subsequently.
     *
     * @throws IOException if an I/O error occurs while closing this reader
     */
    @Override
    public void close() throws IOException {
        // Locks on the same stream as readLine. A null buffer marks the reader closed, so a second
        // close() leaves the stream alone.
        synchronized (inputStream) {
            if (buffer != null) {
                buffer = null;
                inputStream.close();
            }
        }
    }

    /**
     * Reads a single line from the underlying stream. Lines are defined to be
     * terminated by a CR-LF or a single LF.
     *
     * @return the content of a line
     * @throws EOFException if the end of the stream has been reached
     * @throws IOException  if an I/O error occurs while reading the input stream
     */
    public String readLine() throws IOException {
        synchronized (inputStream) {
            if (buffer == null) {
                throw new IOException("LineReader is closed");
            }
            // An empty buffer is refilled first, so a read at end of stream throws EOFException
            // rather than returning an empty line.
            if (bufferPos >= bufferEnd) {
                fillBuffer();
            }

            for (int pos = bufferPos; pos != bufferEnd; ++pos) {
                if (buffer[pos] == '\n') {
                    // Strips a CR only when it sits in the same buffered chunk as the LF; a CR at
                    // the end of an earlier chunk is dropped by the toString override below. For
                    // example, "ab\r\n" gives "ab".
                    int end = (pos != bufferPos && buffer[pos - 1] == '\r') ? pos - 1 : pos;
                    String res = new String(buffer, bufferPos, end - bufferPos, charset.name());
                    bufferPos = pos + 1;
                    return res;
                }
            }

            // Initial capacity is the unread bytes plus 80. With 8192 bytes read and 8000
            // consumed, that is 272.
            ByteArrayOutputStream out = new ByteArrayOutputStream(
                    (bufferEnd - bufferPos + 80)) {
                @Override
                public String toString() {
                    int new_length = (count > 0 && buf[count - 1] == '\r') ? count - 1
                            : count;
                    try {
                        return new String(buf, 0, new_length, charset.name());
                    } catch (UnsupportedEncodingException e) {
                        throw new AssertionError(e);
                    }
                }
            };

            while (true) {
                out.write(buffer, bufferPos, bufferEnd - bufferPos);
                // Mark unfilled
                bufferEnd = -1;
                fillBuffer();
                // scan the newly read bytes for a line feed
                for (int pos = bufferPos; pos != bufferEnd; ++pos) {
                    if (buffer[pos] == '\n') {
                        if (pos != bufferPos) {
                            out.write(buffer, bufferPos, pos - bufferPos);
                        }
                        bufferPos = pos + 1;
                        return out.toString();
                    }
                }
            }
        }
    }

    /**
     * return if we have been end of stream
     */
    public boolean isEndOfStream() {
        return bufferEnd == -1;
    }

    private void fillBuffer() throws IOException {
        int result = inputStream.read(buffer, 0, buffer.length);
        if (result == -1) {
            throw new EOFException();
        }
        bufferPos = 0;
        bufferEnd = result;
    }
}
