/*
 * Checks a district before it is saved, rejecting one without an id. The error message names the
 * field using the district label from the cadastral registration configuration.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Distrito;
import br.com.ralronex.tributos.domain.inscricaocadastral.ConfiguracaoInscricaoCadastral;

import java.util.Objects;

import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@Service
public class DistritoService extends CrudService<Distrito, String> {

    private final ConfiguracaoInscricaoCadastralService configuracaoInscricaoCadastralService;

    public DistritoService(ConfiguracaoInscricaoCadastralService configuracaoInscricaoCadastralService) {
        this.configuracaoInscricaoCadastralService = configuracaoInscricaoCadastralService;
    }

    /**
     * Save hook called from CrudService. The configuration is read before the id check so its
     * district label can head the message, as in "<label> deve ser preenchido.".
     */
    @Override
    protected void beforeSave(Distrito distrito, Authentication authentication) {
        ConfiguracaoInscricaoCadastral configuracao = configuracaoInscricaoCadastralService.getConfiguracao();
        if (Objects.isNull(distrito.getId())) {
            throw new EloValidationException(String.format("%s deve ser preenchido.", configuracao.getDistrito().getDescricao()));
        }
    }
}
