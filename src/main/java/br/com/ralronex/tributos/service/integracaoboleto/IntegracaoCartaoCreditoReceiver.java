/*
 * Chooses the credit-card integration for a boleto by the id of the bank on its convênio and
 * forwards link generation, payment lookup and activity checks to it. The bank map is built once
 * from every injected IntegracaoCartaoCredito. Unsupported banks become an HTTP 400 for link and
 * lookup calls, while the activity check simply answers false.
 */
package br.com.ralronex.tributos.service.integracaoboleto;

import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.dto.integracaoboleto.ConsultaPixResponseDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.LinkPagamentoCartaoDTO;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

@Service
public class IntegracaoCartaoCreditoReceiver {
    private final Map<Long, IntegracaoCartaoCredito> services;

    public IntegracaoCartaoCreditoReceiver(List<IntegracaoCartaoCredito> services) {
        // Keys must be unique: toMap throws IllegalStateException if two integrations return the
        // same bank code.
        this.services = services.stream()
                .collect(Collectors.toMap(IntegracaoCartaoCredito::getCodigoBanco, Function.identity()));
    }

    public LinkPagamentoCartaoDTO gerarLinkPagamento(Bloqueto boleto) {
        return getService(boleto.getModeloBloqueto().getConvenio().getBanco().getId()).gerarLinkPagamento(boleto);
    }

    public ConsultaPixResponseDTO consultarPagamento(Bloqueto boleto) {
        return getService(boleto.getModeloBloqueto().getConvenio().getBanco().getId()).consultarPagamento(boleto);
    }

    public boolean isIntegracaoAtiva(Bloqueto boleto) {
        Long banco = boleto.getModeloBloqueto().getConvenio().getBanco().getId();
        // Never throws for an unknown bank: a missing integration yields false, so callers can
        // probe any boleto.
        return Optional.ofNullable(services.get(banco))
                .map(service -> service.isIntegracaoAtiva(boleto))
                .orElse(false);
    }

    /**
     * Shared guard for gerarLinkPagamento and consultarPagamento; the bank id goes into the 400
     * message.
     */
    private IntegracaoCartaoCredito getService(Long banco) {
        if (!services.containsKey(banco)) {
            throw new RestException(HttpStatus.BAD_REQUEST, "Pagamento por cartão de crédito não disponível para o banco " + banco);
        }

        return services.get(banco);
    }

}
