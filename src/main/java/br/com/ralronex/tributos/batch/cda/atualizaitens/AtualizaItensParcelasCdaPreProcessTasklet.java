package br.com.ralronex.tributos.batch.cda.atualizaitens;

import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.dto.documento.cda.AtualizaItensParcelasDTO;
import br.com.ralronex.tributos.service.DocumentoItemDividaAtivaService;
import br.com.ralronex.tributos.service.DocumentoService;
import br.com.ralronex.tributos.service.documento.cda.AtualizaItensParcelasCdaHistoricoService;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * First step of the CDA item/installment update: trims each requested document (items no longer
 * open are dropped when the general parameter says so, and a document left without items is
 * cancelled), records an occurrence for every document that is cancelled or fails, and writes the
 * ids of the documents still to update into the job context as "idsValidos". With none left the
 * step ends with exit status DOCUMENTO_SEM_ITENS, which ends the job.
 */
@Slf4j
@Component
@StepScope
public class AtualizaItensParcelasCdaPreProcessTasklet implements Tasklet {

    public static final String DOCUMENTO_SEM_ITENS = "DOCUMENTO_SEM_ITENS";

    static final String IDS_VALIDOS = "idsValidos";

    static final String OCORRENCIA_ERRO = "ERRO";

    private final DocumentoService documentoService;
    private final DocumentoItemDividaAtivaService documentoItemDividaAtivaService;
    private final AtualizaItensParcelasCdaHistoricoService historicoService;
    private final TransactionTemplate transactionTemplate;

    public AtualizaItensParcelasCdaPreProcessTasklet(DocumentoService documentoService,
                                                     DocumentoItemDividaAtivaService documentoItemDividaAtivaService,
                                                     AtualizaItensParcelasCdaHistoricoService historicoService,
                                                     PlatformTransactionManager transactionManager) {
        this.documentoService = documentoService;
        this.documentoItemDividaAtivaService = documentoItemDividaAtivaService;
        this.historicoService = historicoService;
        // Each document is trimmed in its own transaction, so one failing document neither rolls
        // back the others nor the step.
        this.transactionTemplate = new TransactionTemplate(transactionManager);
        this.transactionTemplate.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
    }

    @Override
    public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) {
        JobExecution jobExecution = chunkContext.getStepContext().getStepExecution().getJobExecution();
        List<Long> idsDocumentos = parseIds(jobExecution.getJobParameters().getString("idsDocumentos"));
        LocalDate dataReferencia = dataReferencia(jobExecution.getJobParameters().getString("dataReferencia"));

        List<Long> idsValidos = new ArrayList<>();
        for (Long idDocumento : idsDocumentos) {
            if (validarDocumento(jobExecution.getId(), idDocumento, dataReferencia)) {
                idsValidos.add(idDocumento);
            }
        }

        jobExecution.getExecutionContext().putString(IDS_VALIDOS,
                idsValidos.stream().map(String::valueOf).collect(Collectors.joining(",")));
        log.info("Atualização de itens/parcelas CDA - documentos={} válidos={}", idsDocumentos.size(), idsValidos.size());

        if (idsValidos.isEmpty()) {
            contribution.setExitStatus(new ExitStatus(DOCUMENTO_SEM_ITENS,
                    "Nenhuma CDA com itens em aberto para atualizar."));
        }
        return RepeatStatus.FINISHED;
    }

    /**
     * True when the document still has items after the trimming. A cancelled document and any
     * failure are recorded as occurrences of the execution.
     */
    private boolean validarDocumento(Long executionId, Long idDocumento, LocalDate dataReferencia) {
        try {
            Documento documento = transactionTemplate.execute(status -> {
                Documento encontrado = documentoService.findDocumentoDomainById(idDocumento);
                return documentoItemDividaAtivaService.validateItensAtualizacao(idDocumento,
                        AtualizaItensParcelasDTO.from(encontrado, dataReferencia));
            });
            if (documento == null || documento.isCancelado()) {
                historicoService.registrarOcorrencia(executionId, idDocumento,
                        documento == null ? null : documento.getDocumento(),
                        documento == null ? null : documento.getExercicio(),
                        DOCUMENTO_SEM_ITENS,
                        "A CDA não possui parcelas em aberto vinculadas e foi cancelada.");
                return false;
            }
            return true;
        } catch (RuntimeException e) {
            log.error("Falha ao preparar a CDA id={} para atualização de itens/parcelas: {}", idDocumento, e.getMessage(), e);
            historicoService.registrarOcorrencia(executionId, idDocumento, null, null, OCORRENCIA_ERRO, e.getMessage());
            return false;
        }
    }

    /** "3,5,,7" gives [3, 5, 7]; blank or absent gives an empty list. */
    static List<Long> parseIds(String ids) {
        if (ids == null || ids.isBlank()) {
            return List.of();
        }
        return Arrays.stream(ids.split(","))
                .map(String::trim)
                .filter(s -> !s.isEmpty())
                .map(Long::parseLong)
                .toList();
    }

    /** The ISO date job parameter, or today when it is absent (as the job listener does). */
    static LocalDate dataReferencia(String dataReferencia) {
        return dataReferencia != null ? LocalDate.parse(dataReferencia) : LocalDate.now();
    }
}
