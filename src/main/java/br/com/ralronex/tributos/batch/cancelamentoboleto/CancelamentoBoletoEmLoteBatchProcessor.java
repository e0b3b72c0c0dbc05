/*
 * Decides each cancellation item's outcome. A boleto already flagged as cancelled locally is
 * marked CANCELADO without contacting the bank; otherwise the bank cancellation is attempted and
 * its result or failure is recorded on the item, which is returned for the writer to persist. Bank
 * failures are caught here, so they never reach the step's skip policy, and the item is still
 * written with situation ERRO.
 */
package br.com.ralronex.tributos.batch.cancelamentoboleto;

import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.SituacaoCancelamentoBoletoItem;
import br.com.ralronex.tributos.dto.cancelamentoboleto.CancelamentoBoletoEmLoteItemProcessavelDTO;
import br.com.ralronex.tributos.service.BloquetoService;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoBoletoRegistradoReceiver;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@Component
@StepScope
@Slf4j
@RequiredArgsConstructor
public class CancelamentoBoletoEmLoteBatchProcessor
        implements ItemProcessor<CancelamentoBoletoEmLoteItemProcessavelDTO, CancelamentoBoletoEmLoteItemProcessavelDTO> {

    /**
     * Error messages are cut to this many characters before being set on the item.
     */
    private static final int MAX_CARACTERES_MENSAGEM_ERRO = 255;

    private final BloquetoService bloquetoService;
    private final IntegracaoBoletoRegistradoReceiver integracaoBoletoRegistradoReceiver;

    @Override
    public CancelamentoBoletoEmLoteItemProcessavelDTO process(CancelamentoBoletoEmLoteItemProcessavelDTO item) {
        log.debug("Processando cancelamento do boleto id={}", item.getIdBoleto());

        Bloqueto boleto = bloquetoService.findOne(item.getIdBoleto());

        if (Boolean.TRUE.equals(boleto.getCancelado())) {
            log.debug("Boleto id={} já está cancelado, marcando item como CANCELADO", item.getIdBoleto());
            item.setSituacao(SituacaoCancelamentoBoletoItem.CANCELADO);
            item.setMensagem(null);
            return item;
        }

        try {
            // A true result means the bank already had the boleto settled or cancelled; the item
            // is still CANCELADO but gets an explanatory message.
            boolean jaCanceladoNoBanco = integracaoBoletoRegistradoReceiver.cancelarBoletoNoBanco(boleto);
            item.setSituacao(SituacaoCancelamentoBoletoItem.CANCELADO);
            item.setMensagem(jaCanceladoNoBanco ? "Boleto já estava baixado/cancelado no banco." : null);
            log.debug("Boleto id={} cancelado com sucesso no banco (jaCanceladoNoBanco={})",
                    item.getIdBoleto(), jaCanceladoNoBanco);

        } catch (Exception e) {
            item.setSituacao(SituacaoCancelamentoBoletoItem.ERRO);
            // StringUtils.left keeps the first 255 characters. A null exception message produces
            // text ending in the word null.
            item.setMensagem(StringUtils.left("Erro ao cancelar o boleto: " + e.getMessage(),
                    MAX_CARACTERES_MENSAGEM_ERRO));
            log.error("Erro ao cancelar o boleto id={} no banco", item.getIdBoleto(), e);
        }

        return item;
    }
}
