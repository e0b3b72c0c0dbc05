/*
 * Gives read-only access to AppWebConf and returns the presentation text of the configuration row
 * with id 1, changed for HTML display.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.tributos.domain.AppWebConf;
import br.com.ralronex.tributos.repository.AppWebConfRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AppWebConfService extends ReadOnlyService<AppWebConf, Long> {

    private final AppWebConfRepository appWebConfRepository;

    /**
     * Id of the single configuration row that getTextoApresentacao reads.
     */
    private static final Long CONFIGURACAO_PADRAO = 1L;

    @Autowired
    public AppWebConfService(AppWebConfRepository appWebConfRepository) {
        this.appWebConfRepository = appWebConfRepository;
    }

    public String getTextoApresentacao() {
        AppWebConf appWebConf = appWebConfRepository.findOne(CONFIGURACAO_PADRAO);

        if (appWebConf.getTextoApresentacao() != null) {
            // CRLF is tried before LF, so each Windows line break becomes a single tag; for
            // example "a\r\nb" gives "a<br />b". A lone CR is left as it is, and null text yields
            // an empty string.
            return appWebConf.getTextoApresentacao().replaceAll("(\\r\\n|\\n)", "<br />");
        }
        return "";
    }

}
