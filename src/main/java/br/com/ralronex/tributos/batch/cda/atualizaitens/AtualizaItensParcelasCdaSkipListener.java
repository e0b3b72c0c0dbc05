package br.com.ralronex.tributos.batch.cda.atualizaitens;

import br.com.ralronex.tributos.domain.DocumentoItemDividaAtiva;
import br.com.ralronex.tributos.service.documento.cda.AtualizaItensParcelasCdaHistoricoService;

import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.SkipListener;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Records every skipped item of the CDA item/installment update as an ERRO occurrence of the
 * execution's history, with the item's document and the failure message.
 */
@Slf4j
@Component
@StepScope
public class AtualizaItensParcelasCdaSkipListener
        implements SkipListener<DocumentoItemDividaAtiva, DocumentoItemDividaAtiva> {

    private final AtualizaItensParcelasCdaHistoricoService historicoService;
    private final Long executionId;

    public AtualizaItensParcelasCdaSkipListener(AtualizaItensParcelasCdaHistoricoService historicoService,
                                                @Value("#{stepExecution.jobExecutionId}") Long executionId) {
        this.historicoService = historicoService;
        this.executionId = executionId;
    }

    /**
     * A read failure has no item, so the occurrence carries no document.
     */
    @Override
    public void onSkipInRead(Throwable t) {
        log.error("Erro ignorado na leitura dos itens de CDA. Motivo: {}", t.getMessage(), t);
        historicoService.registrarOcorrencia(executionId, null, null, null,
                AtualizaItensParcelasCdaPreProcessTasklet.OCORRENCIA_ERRO, t.getMessage());
    }

    @Override
    public void onSkipInProcess(DocumentoItemDividaAtiva item, Throwable t) {
        registrar(item, t, "processamento");
    }

    @Override
    public void onSkipInWrite(DocumentoItemDividaAtiva item, Throwable t) {
        registrar(item, t, "escrita");
    }

    private void registrar(DocumentoItemDividaAtiva item, Throwable t, String fase) {
        Long numeroCda = Objects.isNull(item.getId()) ? null : item.getId().getDocumento();
        Long exercicioCda = Objects.isNull(item.getId()) ? null : item.getId().getExercicio();
        Long idDocumento = Objects.isNull(item.getDocumento()) ? null : item.getDocumento().getId();
        log.error("Item {} da CDA {}/{} ignorado na {}. Motivo: {}",
                Objects.isNull(item.getId()) ? null : item.getId().getSequenciaItem(), numeroCda, exercicioCda,
                fase, t.getMessage(), t);
        historicoService.registrarOcorrencia(executionId, idDocumento, numeroCda, exercicioCda,
                AtualizaItensParcelasCdaPreProcessTasklet.OCORRENCIA_ERRO, t.getMessage());
    }
}
