/*
 * Contract for a bank-specific Pix-paid integration. IntegracaoPixPagoContext calls accept to
 * choose the first implementation for a Convenio, then delegates import, payment-request, webhook
 * and webhook-toggle calls to it.
 */
package br.com.ralronex.tributos.service.integracaoboleto;

import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.integracaoboleto.IntegracaoPixPagoLog;
import br.com.ralronex.tributos.dto.pagamento.ImportacaoPixPagoResultadoDTO;
import br.com.ralronex.tributos.dto.pagamento.solicitacaopagamento.SolicitacaoPagamentoDTO;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDate;
import java.util.List;

public interface IntegracaoPixPagoService {

    ImportacaoPixPagoResultadoDTO importarPixPago(Convenio convenio, LocalDate dataReferencia);

    SolicitacaoPagamentoDTO solicitarArquivoPagamento(Convenio convenio, LocalDate dataReferencia);

    /**
     * Imports the result of a payment request identified by idSolicitacao, returning one result
     * DTO per imported item in a list.
     */
    List<ImportacaoPixPagoResultadoDTO> importarSolicitacaoPagamento(Convenio convenio,  LocalDate dataReferencia, Long idSolicitacao);

    /**
     * Returns a boxed Boolean; the context passes it straight to a stream filter.
     */
    Boolean accept(Convenio convenio);

    /**
     * Receives a log already filled with Convenio, timestamps and user by the context, and returns
     * the log to the caller.
     */
    IntegracaoPixPagoLog processarPixPagosWebHook(JsonNode pixPagos, Convenio convenio, IntegracaoPixPagoLog integracaoPixPagoLog);

    void togglePixBoletoPagoWebhook(Convenio convenio);
}
