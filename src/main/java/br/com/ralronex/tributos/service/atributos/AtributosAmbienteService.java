package br.com.ralronex.tributos.service.atributos;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.config.TributosProperties;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * Base URLs of the services of the running environment, from the
 * tributos.atributos-ambiente-service.* settings, read on every call.
 */
@Service
public class AtributosAmbienteService {

    private final TributosProperties tributosProperties;

    public AtributosAmbienteService(TributosProperties tributosProperties) {
        this.tributosProperties = tributosProperties;
    }

    /**
     * The report server's base URL without a trailing slash; fails with a validation error when it
     * is not configured.
     */
    public String getReportServerBaseUrl() {
        String url = tributosProperties.getAtributosAmbienteService().getReportServerBaseUrl();
        if (StringUtils.isBlank(url)) {
            throw new EloValidationException("URL do servidor de relatórios não configurada.");
        }
        return StringUtils.removeEnd(url.trim(), "/");
    }
}
