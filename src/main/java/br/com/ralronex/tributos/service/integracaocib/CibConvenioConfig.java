/*
 * Reads the CIB connection settings of the current principal entity from its stored configuration
 * row and exposes them one at a time. Each getter looks the row up again by entity id and throws
 * EloValidationException when it is missing. The client secret is stored encrypted and is
 * decrypted through the crypto service on every read.
 */
package br.com.ralronex.tributos.service.integracaocib;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.CibConfiguracao;
import br.com.ralronex.tributos.repository.CibConfiguracaoRepository;
import br.com.ralronex.tributos.service.ContextService;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class CibConvenioConfig {

    private final CibConfiguracaoRepository cibConfiguracaoRepository;
    private final CibClientSecretCryptoService cibClientSecretCryptoService;
    private final ContextService contextService;

    public String getClientId() {
        return buscarConfiguracao().getClientId();
    }

    public String getClientSecret() {
        var configuracao = buscarConfiguracao();
        // Without this check, decrypt would receive null and fail outside its crypto error
        // handling.
        if (configuracao.getClientSecretCifrado() == null) {
            throw new EloValidationException("Client Secret do CIB não configurado para esta entidade.");
        }
        return cibClientSecretCryptoService.decrypt(configuracao.getClientSecretCifrado());
    }

    public String getTokenUrl() {
        var configuracao = buscarConfiguracao();
        if (StringUtils.isBlank(configuracao.getBaseUrl())) {
            throw new EloValidationException("URL do token do CIB não configurada para esta entidade.");
        }
        return configuracao.getTokenUrl();
    }

    public String getBaseUrl() {
        var configuracao = buscarConfiguracao();
        if (StringUtils.isBlank(configuracao.getBaseUrl())) {
            throw new EloValidationException("URL base do CIB não configurada para esta entidade.");
        }
        return configuracao.getBaseUrl();
    }

    /**
     * This value comes from the request context rather than the stored configuration, so it works
     * even when no CIB row exists.
     */
    public String getCodigoIbge() {
        return contextService.getIbgeCidadeEntidadePrincipal();
    }

    private CibConfiguracao buscarConfiguracao() {
        var entidade = contextService.getEntidadePrincipal();
        // The entity id serves as the configuration's primary key, which allows at most one
        // configuration per entity.
        return cibConfiguracaoRepository.findById(entidade)
                .orElseThrow(() -> new EloValidationException("CIB não configurado para esta entidade."));
    }
}
