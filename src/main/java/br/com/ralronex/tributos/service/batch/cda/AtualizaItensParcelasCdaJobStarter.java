/*
 * Collects the documents whose CDA items and instalments are to be updated and launches the update
 * job for them. It merges the ids sent in the request with the ids of the documents in the given
 * lot and removes duplicates. The request is rejected when the existence-check service reports a
 * run in progress for that lot or those ids. Otherwise the job is launched with the ids as one
 * comma-separated string. The timestamp parameter makes every launch a new job instance.
 */
package br.com.ralronex.tributos.service.batch.cda;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.dto.documento.cda.AtualizaItensEmLoteDTO;
import br.com.ralronex.tributos.repository.documento.cda.LoteCdaItemRepository;
import br.com.ralronex.tributos.service.VerificarExistenciaJobService;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class AtualizaItensParcelasCdaJobStarter {
    private final JobLauncher jobLauncher;
    private final Job job;
    private final LoteCdaItemRepository loteCdaItemRepository;
    private final VerificarExistenciaJobService verificarExistenciaJobService;

    public AtualizaItensParcelasCdaJobStarter(JobLauncher jobLauncher,
                                              @Qualifier("atualizaItensParcelasCdaBatchJob") Job job,
                                              LoteCdaItemRepository loteCdaItemRepository,
                                              VerificarExistenciaJobService verificarExistenciaJobService) {
        this.jobLauncher = jobLauncher;
        this.job = job;
        this.loteCdaItemRepository = loteCdaItemRepository;
        this.verificarExistenciaJobService = verificarExistenciaJobService;
    }

    public JobExecution startJob(AtualizaItensEmLoteDTO dto) throws JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException, JobParametersInvalidException, JobRestartException {
        // The ids are copied into a mutable ArrayList because the lot's document ids are appended
        // below. dto.getIdsDocumentos() must not be null, or the ArrayList constructor throws
        // NullPointerException.
        List<Long> documentosParaAtualizar = new ArrayList<>(dto.getIdsDocumentos());

        if (dto.getIdLote() != null) {
            loteCdaItemRepository.findDocumentosByLoteId(dto.getIdLote()).stream()
                    .map(Documento::getId)
                    .forEach(documentosParaAtualizar::add);
        }

        // distinct keeps the order of first occurrence. For example, request ids [3, 5] plus lot
        // documents [5, 9] give [3, 5, 9].
        List<Long> idsDistintos = documentosParaAtualizar.stream()
                .distinct()
                .toList();

        // The check receives the deduplicated ids and the raw lot id, which is null when no lot
        // was sent.
        if (verificarExistenciaJobService.existeAtualizaItensParcelasCdaEmAndamento(dto.getIdLote(), idsDistintos)) {
            throw new EloValidationException("Já existe um processamento em andamento para o mesmo lote ou CDAs selecionadas.");
        }

        // [3, 5, 9] becomes "3,5,9". An empty list yields an empty string parameter.
        String idsDocumentosParam = idsDistintos.stream()
                .map(String::valueOf)
                .collect(Collectors.joining(","));
        log.info("Iniciando job de atualização de itens/parcelas CDA. idsDocumentos={}", idsDocumentosParam);
        var builder = new JobParametersBuilder()
                .addLong("timestamp", System.currentTimeMillis())
                .addString("origemAtualizacao", String.valueOf(dto.getOrigemAtualizacao()))
                .addString("idsDocumentos", idsDocumentosParam);

        // Lot id and reference date are added only when present, so a run may lack either
        // parameter.
        if (dto.getIdLote() != null) {
            builder.addLong("idLote", dto.getIdLote());
        }

        if (dto.getDataReferencia() != null) {
            builder.addString("dataReferencia", dto.getDataReferencia().toString());
        }

        JobParameters jobParameters = builder.toJobParameters();
        return jobLauncher.run(job, jobParameters);
    }
}
