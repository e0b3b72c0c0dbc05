/*
 * Wraps a URL as a Spring resource whose HTTP existence and size checks go out as GET requests.
 */
package br.com.ralronex.tributos.batch.sanepar.importacao;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.springframework.core.io.UrlResource;

public class UrlResourceWithGet extends UrlResource {

    public UrlResourceWithGet(final URL url) {
        super(url);
    }

    /**
     * An empty body leaves HttpURLConnection on its default GET, instead of the HEAD method the
     * Spring parent class sets here.
     */
    @Override
    protected void customizeConnection(final HttpURLConnection con) throws IOException {
        // Não usa o head para fazer a chamada
    }

}
