/*
 * Provides REST entry points for the period-tracking collection report. Two POST endpoints launch
 * the batch job through AcompanhamentoPeriodoJobStarter, one with an explicit day and one that
 * passes day zero. A GET endpoint reads the summary through AcompanhamentoPeriodoService.
 * Launching and reading are separate calls with no shared state in this class.
 */
package br.com.ralronex.tributos.resource.relatoriogerencialarrecadacao;

import br.com.ralronex.tributos.dto.relatoriogerencial.ResumoAnaliseArrecadacaoDTO;
import br.com.ralronex.tributos.service.relatoriogerencial.acompanhamentoperiodo.AcompanhamentoPeriodoJobStarter;
import br.com.ralronex.tributos.service.relatoriogerencial.acompanhamentoperiodo.AcompanhamentoPeriodoService;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/relatoriogerencial/acompanhamento-periodo")
@RequiredArgsConstructor
public class AcompanhamentoPeriodoResource {

    private final AcompanhamentoPeriodoJobStarter acompanhamentoPeriodoJobStarter;
    private final AcompanhamentoPeriodoService acompanhamentoPeriodoService;

    /**
     * The Spring Batch launch exceptions are not caught here and propagate to the caller. The 200
     * response, with no body, is sent once startJob returns.
     */
    @PostMapping(value = "/{exercicio}/{mesAnalise}/{dia}")
    public ResponseEntity<Void> acompanhamentoDiario(@PathVariable("exercicio") Long exercicio,
                                                     @PathVariable("mesAnalise") Long mesAnalise,
                                                     @PathVariable("dia") Long dia
    ) throws JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException, JobParametersInvalidException, JobRestartException {
        acompanhamentoPeriodoJobStarter.startJob(exercicio, mesAnalise, dia);
        return ResponseEntity.ok().build();
    }

    @PostMapping(value = "/{exercicio}/{mesAnalise}")
    public ResponseEntity<Void> acompanhamentoMensal(@PathVariable("exercicio") Long exercicio,
                                                     @PathVariable("mesAnalise") Long mesAnalise
    ) throws JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException, JobParametersInvalidException, JobRestartException {
        // Shares the daily starter and fixes the day argument at zero. The two mappings differ in
        // segment count, so a two-segment path such as /{exercicio}/{mesAnalise} reaches this
        // method and a three-segment path reaches the daily one.
        acompanhamentoPeriodoJobStarter.startJob(exercicio, mesAnalise, 0l);
        return ResponseEntity.ok().build();
    }

    @GetMapping(value = "/resumo/{exercicio}/{mesAnalise}")
    public ResponseEntity<List<ResumoAnaliseArrecadacaoDTO>> findResumoAnaliseArrecadacao(
            @PathVariable("exercicio") Long exercicio,
            @PathVariable("mesAnalise") Long mesAnalise) {
        // This endpoint takes no day parameter: the summary is requested by exercicio and
        // mesAnalise alone, and the service's list is returned as is.
        List<ResumoAnaliseArrecadacaoDTO> dto = acompanhamentoPeriodoService.findResumoAnaliseArrecadacao(exercicio, mesAnalise);
        return ResponseEntity.ok(dto);
    }
}
