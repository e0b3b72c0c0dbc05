/*
 * Unchecked exception for a credential group that the agreement's current setup requires while
 * per-agreement credentials are on.
 */
package br.com.ralronex.tributos.service.exception;

import br.com.ralronex.tributos.domain.GrupoCredencialConvenio;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;

import java.util.stream.Collectors;

public class ConvenioCredencialObrigatoriaException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * The bank fills the first %s. The second gets the getValue text of each required parameter in
     * the group, joined with ", ".
     */
    public ConvenioCredencialObrigatoriaException(final GrupoCredencialConvenio grupo, final String banco) {
        super(String.format(
                "\"Credenciais por Convênio\" está marcado e a configuração atual do convênio %s exige: %s",
                banco,
                grupo.getParametros().stream()
                        .map(ParametroGeralEnum::getValue)
                        .collect(Collectors.joining(", "))));
    }
}
