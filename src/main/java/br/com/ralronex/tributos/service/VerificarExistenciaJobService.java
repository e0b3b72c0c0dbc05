/*
 * Reports whether a Spring Batch job that conflicts with a new request is already running, by
 * reading the parameters of each running execution from the JobExplorer. One method matches a job
 * name on entity, year and lot; the other matches the CDA item update job on lot id or on shared
 * document ids.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.domain.JobType;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.stereotype.Service;

@Service
public class VerificarExistenciaJobService {

    private final JobExplorer jobExplorer;

    public VerificarExistenciaJobService(JobExplorer jobExplorer) {
        this.jobExplorer = jobExplorer;
    }


    /**
     * True when any running execution of tipoDeJob has the same entidade, exercicio and lote; a
     * single differing value makes that execution not match.
     */
    public boolean existeJobEmAndamento(Long entidade, Long exercicio, Long lote, String tipoDeJob) {
        return this.jobExplorer.findRunningJobExecutions(tipoDeJob).stream()
                .anyMatch(jobExecution -> {
                    var parametroEntidade = jobExecution.getJobParameters().getLong("entidade");
                    var parametroExercicio = jobExecution.getJobParameters().getLong("exercicio");
                    var parametroLote = jobExecution.getJobParameters().getLong("lote");

                    return parametroEntidade.equals(entidade)
                            && parametroExercicio.equals(exercicio)
                            && parametroLote.equals(lote);
                });
    }

    public boolean existeAtualizaItensParcelasCdaEmAndamento(Long idLote, List<Long> idsDocumentos) {
        return jobExplorer.findRunningJobExecutions(JobType.ATUALIZA_ITENS_PARCELAS_CDA.getTipo()).stream()
                .anyMatch(jobExecution -> {
                    // A null idLote skips the lot match and relies only on the document ids.
                    if (idLote != null) {
                        Long idLoteEmAndamento = jobExecution.getJobParameters().getLong("idLote");
                        if (idLote.equals(idLoteEmAndamento)) {
                            return true;
                        }
                    }
                    String idsParam = jobExecution.getJobParameters().getString("idsDocumentos");
                    // The parameter holds ids joined by commas, e.g. "3,7,9" with idsDocumentos
                    // [7, 12] gives a match on 7; a missing or blank parameter means this
                    // execution does not match.
                    if (idsParam != null && !idsParam.isBlank()) {
                        Set<Long> idsEmAndamento = Arrays.stream(idsParam.split(","))
                                .map(Long::parseLong).collect(Collectors.toSet());
                        return idsDocumentos.stream().anyMatch(idsEmAndamento::contains);
                    }

                    return false;
                });
    }
}
