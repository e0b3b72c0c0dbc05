/*
 * Decides, for one batch item, whether to reverse its parcelamento, and records the outcome on the
 * item itself. The checks run in a fixed order. An already active reversal ends as PROCESSADO
 * without calling any service, and fully paid debts end as ERRO. An impeding judicial or
 * administrative situation lets the validator set the outcome through the item's setters. Only if
 * none of these apply is the reversal requested from AiseEstornoParcelamentoService. Any exception
 * raised here propagates, so the step skips the item and the skip listener records it as ERRO.
 */
package br.com.ralronex.tributos.batch.estornoparcelamento;

import br.com.ralronex.tributos.domain.parcelamento.SituacaoGeracaoEstornoParcelamentoItem;
import br.com.ralronex.tributos.dto.parcelamento.AiseEstornoParcelamentoDTO;
import br.com.ralronex.tributos.dto.parcelamento.EstornoParcelamentoEmLoteItemProcessavelDTO;
import br.com.ralronex.tributos.repository.parcelamento.EstornoParcelamentoRepository;
import br.com.ralronex.tributos.service.ParcelamentoService;
import br.com.ralronex.tributos.service.parcelamento.EstornoParcelamentoSubJudiceValidator;
import br.com.ralronex.tributos.service.ws.AiseEstornoParcelamentoService;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@StepScope
@Slf4j
@RequiredArgsConstructor
public class EstornoParcelamentoEmLoteBatchProcessor
        implements ItemProcessor<EstornoParcelamentoEmLoteItemProcessavelDTO, EstornoParcelamentoEmLoteItemProcessavelDTO> {

    private final AiseEstornoParcelamentoService aiseEstornoParcelamentoService;
    private final EstornoParcelamentoRepository estornoParcelamentoRepository;
    private final ParcelamentoService parcelamentoService;
    private final EstornoParcelamentoSubJudiceValidator estornoParcelamentoSubJudiceValidator;

    /**
     * This is true only when the parameter is present and equals the string 'true'. Any other
     * value, such as 'TRUE' or a missing key, keeps the blocking check active.
     */
    @Value("#{jobParameters['skipBloqueioJudicial'] != null && jobParameters['skipBloqueioJudicial'] == 'true'}")
    private boolean skipBloqueioJudicial;

    @Override
    public EstornoParcelamentoEmLoteItemProcessavelDTO process(EstornoParcelamentoEmLoteItemProcessavelDTO item) throws Exception {
        log.debug("Processando estorno do parcelamento id={}", item.getIdParcelamento());

        // An item whose parcelamento already has an active reversal is counted as done and is not
        // sent to the service again.
        if (parcelamentoJaFoiEstornado(item.getIdParcelamento())) {
            log.debug("Parcelamento id={} já possui estorno ativo, marcando como PROCESSADO", item.getIdParcelamento());
            item.setSituacao(SituacaoGeracaoEstornoParcelamentoItem.PROCESSADO);
            item.setMensagemErro(null);
            return item;
        }

        // A null answer from the service counts as not fully paid, and the item continues to the
        // next check.
        if (Boolean.TRUE.equals(parcelamentoService.parcelamentoComDebitosQuitados(item.getIdParcelamento()))) {
            log.debug("Parcelamento id={} com todos os débitos quitados, marcando como ERRO", item.getIdParcelamento());
            item.setSituacao(SituacaoGeracaoEstornoParcelamentoItem.ERRO);
            item.setMensagemErro("Não é possível estornar o contrato pois todos os débitos já estão quitados.");
            return item;
        }

        // Itens com impedimento judicial/administrativo são descartados, salvo quando o job ignora o bloqueio.
        if (!skipBloqueioJudicial &&
                estornoParcelamentoSubJudiceValidator.descartarSeImpeditivo(
                        item.getIdParcelamento(), item::setSituacao, item::setMensagemErro)) {
            log.debug("Parcelamento id={} descartado do lote por situação Sub-Júdice/Recurso Administrativo/Dívida Suspensa",
                    item.getIdParcelamento());
            return item;
        }

        // This is reached only when no earlier check returned. The outcome is set after the call,
        // so an exception from the call leaves the situation as it was and the skip listener takes
        // over.
        aiseEstornoParcelamentoService.estornarParcelamentoBatch(buildRequest(item));
        item.setSituacao(SituacaoGeracaoEstornoParcelamentoItem.PROCESSADO);
        item.setMensagemErro(null);
        log.debug("Parcelamento id={} estornado com sucesso", item.getIdParcelamento());
        return item;
    }

    /**
     * Only the most recent reversal record (highest id) is examined, and the method returns true
     * when its estornado flag is exactly FALSE. For example, if the newest record has estornado
     * TRUE or null, the result is false even when older records hold FALSE.
     */
    private boolean parcelamentoJaFoiEstornado(Long idParcelamento) {
        return estornoParcelamentoRepository.findTopByIdParcelamentoOrderByIdDesc(idParcelamento)
                .filter(e -> Boolean.FALSE.equals(e.getEstornado()))
                .isPresent();
    }

    /**
     * Copies the four fields the reversal request needs from the item.
     */
    private AiseEstornoParcelamentoDTO buildRequest(EstornoParcelamentoEmLoteItemProcessavelDTO item) {
        AiseEstornoParcelamentoDTO dto = new AiseEstornoParcelamentoDTO();
        dto.setIdParcelamento(item.getIdParcelamento());
        dto.setMotivo(item.getMotivo());
        dto.setRetornaOrigem(item.getRetornaOrigem());
        dto.setIndevido(item.getIndevido());
        return dto;
    }
}
