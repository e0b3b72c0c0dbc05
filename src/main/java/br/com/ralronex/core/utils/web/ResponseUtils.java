/*
 * Each call sets the PDF content type, an attachment Content-Disposition with the given file name
 * and the exact body length before writing, because headers can no longer change once the body has
 * been committed.
 */
package br.com.ralronex.core.utils.web;

import java.io.IOException;
import java.io.UncheckedIOException;

import javax.servlet.http.HttpServletResponse;

import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

/**
 * Writes generated files straight to the servlet response.
 */
public final class ResponseUtils {

    private ResponseUtils() {
    }

    /** Sends the bytes as a PDF attachment with the file name given. */
    public static void writePdfToResponse(HttpServletResponse response, byte[] content, String fileName) {
        response.setContentType(MediaType.APPLICATION_PDF_VALUE);
        response.setHeader(HttpHeaders.CONTENT_DISPOSITION,
            ContentDisposition.attachment().filename(fileName).build().toString());
        // A null content still yields a valid, empty attachment with length 0 instead of failing
        // on body.length.
        byte[] body = content == null ? new byte[0] : content;
        response.setContentLength(body.length);
        try {
            response.getOutputStream().write(body);
            // Flushing commits the status, headers and bytes at once; a write or flush failure
            // surfaces as UncheckedIOException.
            response.flushBuffer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
