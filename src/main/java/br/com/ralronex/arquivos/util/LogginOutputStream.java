/*
 * Collects the bytes written to it into lines and sends each finished line to the given logger at
 * the chosen level. A line ends at a newline or at a flush or close.
 */
package br.com.ralronex.arquivos.util;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.event.Level;

/**
 * OutputStream que escreve no log, uma linha por entrada, o que recebe (usado para o trace do cliente MINIO).
 */
public class LogginOutputStream extends OutputStream {

    private final Logger logger;
    private final Level level;
    /**
     * Holds the bytes of the current line until a newline or a flush; it is emptied after each
     * line is logged.
     */
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public LogginOutputStream(final Logger logger, final Level level) {
        this.logger = logger;
        // A null level falls back to DEBUG, so the switch below always has a value.
        this.level = level == null ? Level.DEBUG : level;
    }

    @Override
    public synchronized void write(final int b) {
        // Carriage returns are dropped, so a CRLF line is logged without a trailing '\r'.
        if (b == '\n') {
            flushLine();
        } else if (b != '\r') {
            buffer.write(b);
        }
    }

    @Override
    public synchronized void flush() {
        flushLine();
    }

    @Override
    public void close() {
        flush();
    }

    private void flushLine() {
        // Nothing is logged for an empty buffer, so blank lines and repeated flushes produce no
        // entries.
        if (buffer.size() == 0) {
            return;
        }
        // The whole line is decoded at once, so a multi-byte UTF-8 character split across several
        // write calls still decodes correctly.
        final String line = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        buffer.reset();
        switch (level) {
            case ERROR:
                logger.error(line);
                break;
            case WARN:
                logger.warn(line);
                break;
            case INFO:
                logger.info(line);
                break;
            case TRACE:
                logger.trace(line);
                break;
            // DEBUG is handled here too.
            default:
                logger.debug(line);
                break;
        }
    }
}
