/*
 * Downloads the whole body at a URL into a byte array. A malformed URL becomes a validation error,
 * and any other I/O failure becomes an unchecked exception.
 */
package br.com.ralronex.tributos.service.pdfService;

import br.com.ralronex.core.exception.EloValidationException;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.springframework.stereotype.Service;

@Service
public class PdfFetchService {

    public byte[] fetchPdfFromUrl(String pdfUrl) throws IOException {
        try (InputStream inputStream = new URL(pdfUrl).openStream()) {
            // Lê todos os bytes do PDF
            return inputStream.readAllBytes();
        } catch (MalformedURLException ex) {
            // This catch must stay before the IOException one, because MalformedURLException
            // extends IOException.
            throw new EloValidationException("URL para impressão do documento inválida.");
        } catch (IOException ex) {
            throw new RuntimeException("Falha ao buscar o PDF.", ex);
        }
    }
}
