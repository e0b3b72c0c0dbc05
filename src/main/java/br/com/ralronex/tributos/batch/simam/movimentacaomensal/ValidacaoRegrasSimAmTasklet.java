/*
 * Clears earlier import errors for a date range, then runs the rules-validation job inline on the
 * calling thread, with parameters copied from the current job. The launcher is built on each call
 * with a synchronous executor, so execute returns only once the validation job has ended. A FAILED
 * result is only logged, and the step still finishes normally.
 */
package br.com.ralronex.tributos.batch.simam.movimentacaomensal;

import static br.com.ralronex.tributos.util.DateUtils.dateToLocalDate;

import br.com.ralronex.tributos.repository.simam.ErrosImportacaoSIMAMCustomRepository;

import java.util.Date;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import lombok.val;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.core.launch.support.SimpleJobLauncher;
import org.springframework.batch.core.repository.JobRepository;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.task.SyncTaskExecutor;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@StepScope
@RequiredArgsConstructor
public class ValidacaoRegrasSimAmTasklet implements Tasklet {

    private final JobRepository jobRepository;
    @Qualifier("validaRegrasImportacaoSimAmJob")
    private final Job validaRegrasImportacaoSimAmJob;
    private final ErrosImportacaoSIMAMCustomRepository errosCustomRepository;

    @Override
    public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {
        // Job parameters arrive as plain objects, so each cast below throws ClassCastException if
        // a value was stored with another type.
        val params = chunkContext.getStepContext().getJobParameters();
        val dataInicial = dateToLocalDate((Date) params.get("dataInicial"));
        val dataFinal = dateToLocalDate((Date) params.get("dataFinal"));
        val entidade = (Long) params.get("entidade");

        // deleta eventuais erros anteriores
        errosCustomRepository.clearErrosImportacao(dataInicial, dataFinal);

        // A SyncTaskExecutor makes run block until the job ends, so the returned execution already
        // carries the final status checked below. afterPropertiesSet checks that a job repository
        // has been set.
        val syncLauncher = new SimpleJobLauncher();
        syncLauncher.setJobRepository(jobRepository);
        syncLauncher.setTaskExecutor(new SyncTaskExecutor());
        syncLauncher.afterPropertiesSet();

        // dataReferencia is the current time, so each launch has distinct identifying parameters
        // and creates a new job instance instead of being rejected as already complete.
        JobExecution validacaoExecution = syncLauncher.run(validaRegrasImportacaoSimAmJob,
                new JobParametersBuilder()
                        .addDate("dataInicial", (Date) params.get("dataInicial"))
                        .addDate("dataFinal", (Date) params.get("dataFinal"))
                        .addLong("entidade", entidade)
                        .addLong("exercicio", (Long) params.get("exercicio"))
                        .addDate("dataReferencia", new Date())
                        .toJobParameters());
        // Only FAILED is logged; other statuses such as STOPPED pass silently.
        if (BatchStatus.FAILED == validacaoExecution.getStatus()) {
            log.warn("Validação automática concluída com falha técnica para entidade {} / {}→{}", entidade, dataInicial, dataFinal);
        }

        // The step returns FINISHED in every case, so the outer job carries on.
        return RepeatStatus.FINISHED;
    }
}
