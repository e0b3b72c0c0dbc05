/*
 * Contract for a bank's credit-card payment integration, keyed by bank code; payment lookup is
 * optional and integrations report inactive unless overridden.
 */
package br.com.ralronex.tributos.service.integracaoboleto;

import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.dto.integracaoboleto.ConsultaPixResponseDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.LinkPagamentoCartaoDTO;

import org.apache.commons.lang.NotImplementedException;

public interface IntegracaoCartaoCredito {

    Long getCodigoBanco();

    LinkPagamentoCartaoDTO gerarLinkPagamento(Bloqueto boleto);

    /**
     * Implementations without payment lookup throw NotImplementedException here.
     */
    default ConsultaPixResponseDTO consultarPagamento(Bloqueto boleto) {
        throw new NotImplementedException();
    }

    /**
     * Defaults to inactive so a bank must opt in explicitly.
     */
    default boolean isIntegracaoAtiva(Bloqueto boleto) {
        return false;
    }
}
