/*
 * Reads the period bounds from the job parameters, turns them into LocalDate and hands both to
 * MovimentacaoMensalAtualizaSaldo, which runs the value-updating SQL in one call.
 */
package br.com.ralronex.tributos.batch.simam.movimentacaomensal;

import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;
import java.util.Date;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.stereotype.Component;

@RequiredArgsConstructor
@Component
@StepScope
@Slf4j
public class AtualizaValoresFinaisTasklet implements Tasklet {

    private final MovimentacaoMensalAtualizaSaldo movimentacaoMensalAtualizaSaldo;

    @Override
    public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) {
        // The job validator requires dataInicial and dataFinal, so both keys are present, but the
        // casts below assume each was passed as a date parameter.
        Map<String, Object> params = chunkContext.getStepContext().getJobParameters();

        Date dataInicial = (Date) params.get("dataInicial");
        Date dataFinal = (Date) params.get("dataFinal");

        LocalDate dataInicialLocal = DateUtils.dateToLocalDate(dataInicial);
        LocalDate dataFinalLocal = DateUtils.dateToLocalDate(dataFinal);

        movimentacaoMensalAtualizaSaldo.atualizarValoresEmArquivos(dataInicialLocal, dataFinalLocal);

        // FINISHED makes the tasklet run exactly once per step execution, because the whole update
        // is done by the single call above.
        return RepeatStatus.FINISHED;
    }

}
