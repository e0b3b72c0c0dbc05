package br.com.ralronex.core.common.license.rest;

import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Client of the licence server at {@code ralronex.licenca.url}: asks for the licence of a module and
 * product name. No server configured, no licence found or any failure gives no licence.
 */
@Slf4j
@Component
public class LicenseClientRest {

    private final String url;
    private final RestTemplate restTemplate = new RestTemplate();

    public LicenseClientRest(@Value("${ralronex.licenca.url:}") String url) {
        this.url = url;
    }

    public Optional<License> getLicense(String modulo, String nome) {
        if (!StringUtils.hasText(url)) {
            return Optional.empty();
        }
        try {
            return Optional.ofNullable(restTemplate.getForObject(url + "/license/{modulo}/{nome}", License.class,
                modulo, nome));
        } catch (RestClientException e) {
            log.warn("Licença de {} / {} não obtida: {}", modulo, nome, e.getMessage());
            return Optional.empty();
        }
    }
}
