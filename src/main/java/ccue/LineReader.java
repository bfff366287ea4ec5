/*
 * Reads US-ASCII lines from an InputStream through a reusable byte buffer, stripping a trailing LF
 * or CRLF. readLine first scans the bytes between pos and end; if no LF is there, it copies them
 * into a growable stream and refills until one appears. Reads and close all lock on the wrapped
 * stream, and close drops the buffer so later readLine calls throw. Running out of input surfaces
 * as EOFException from fillBuffer.
 */
package ccue;

import java.nio.charset.StandardCharsets;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class LineReader implements Closeable {
    public static Charset charsetOf(LineReader lineReader) {
        return lineReader.charset;
    }

    public final Charset charset;
    public byte[] buffer;
    public int pos;
    public int end;

    public LineReader(InputStream inputStream, Charset charset) {
        this(inputStream, 8192, charset);
    }

    public final InputStream stream;

    public LineReader(InputStream in, int capacity, Charset charset) {
        if (in == null || charset == null) {
            throw null;
        }
        if (capacity < 0) {
            throw new IllegalArgumentException("capacity <= 0");
        }
        // Only US-ASCII is accepted, so each byte is one character and searching bytes for LF
        // finds line ends.
        if (!charset.equals(StandardCharsets.US_ASCII)) {
            throw new IllegalArgumentException("Unsupported encoding");
        }
        stream = in;
        buffer = new byte[capacity];
        this.charset = charset;
    }

    @Override
    public void close() throws IOException {
        // A null buffer marks the reader closed, so a second close does nothing.
        synchronized (stream) {
            if (buffer != null) {
                buffer = null;
                stream.close();
            }
        }
    }

    /**
     * Overwrites the buffer from index 0; on end of stream it throws before pos and end change.
     */
    public final void fillBuffer() throws IOException {
        int read = stream.read(buffer, 0, buffer.length);
        if (read == -1) {
            throw new EOFException();
        }
        pos = 0;
        end = read;
    }

    /**
     * Returns true if a read hit the end of the stream in the middle of a line.
     */
    public boolean hasReachedEof() {
        return end == -1;
    }

    public String readLine() throws IOException {
        synchronized (stream) {
            if (buffer == null) {
                throw new IOException("LineReader is closed");
            } else if (pos >= end) {
                fillBuffer();
            }
            for (int i = pos; i != end; ++i) {
                if (buffer[i] == '\n') {
                    String res;
                    // Drops a CR right before the LF: for bytes a, b, CR, LF at pos 0, i is 3,
                    // lineEnd is 2 and the line is "ab".
                    int lineEnd = (i != pos && buffer[i - 1] == '\r') ? i - 1 : i;
                    res = new String(buffer, pos, lineEnd - pos, charset.name());
                    pos = i + 1;
                    return res;
                }
            }

            // No LF in the buffered bytes: gather them across refills, starting with room for the
            // remainder plus 80 bytes.
            ByteArrayOutputStream out = new ByteArrayOutputStream(end - pos + 80) {
                @Override
                public String toString() {
                    // A CR that ended one buffer and an LF that starts the next leave the CR at
                    // the end of out, so it is trimmed here rather than during the scan.
                    int length = (count > 0 && buf[count - 1] == '\r') ? count - 1 : count;
                    try {
                        return new String(buf, 0, length, charset.name());
                    } catch (UnsupportedEncodingException e) {
                        throw new AssertionError(e);
                    }
                }
            };


            loop: while (true) {
                out.write(buffer, pos, end - pos);
                // Set to -1 before refilling, so if fillBuffer throws EOFException, end stays -1
                // and hasReachedEof reports true, and the bytes gathered in out are not returned.
                end = -1;
                fillBuffer();
                for (int i = pos; i != end; ++i) {
                    if (buffer[i] == '\n') {
                        if (i != pos) {
                            out.write(buffer, pos, i - pos);
                        }
                        pos = i + 1;
                        break loop;
                    }
                }
            }

            return out.toString();
        }
    }


}
