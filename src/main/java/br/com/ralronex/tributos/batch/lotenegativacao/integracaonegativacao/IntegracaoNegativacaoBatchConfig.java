/*
 * Wires the Spring Batch job that sends each negativation of a lot to an integration. A validated
 * job runs one multithreaded step: a synchronized JDBC reader feeds items to the processor, which
 * calls the integration and returns a summary or null, and then a writer receives the summaries.
 * The worker pool size comes from the job parameters at step scope, so each step execution gets
 * its own executor.
 */
package br.com.ralronex.tributos.batch.lotenegativacao.integracaonegativacao;

import br.com.ralronex.multitenant.async.MultitenantTaskDecorator;
import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.dto.lotenegativacao.IntegracaoNegativacaoDTO;
import br.com.ralronex.tributos.dto.negativacao.NegativacaoResumoDTO;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.configuration.annotation.JobBuilderFactory;
import org.springframework.batch.core.configuration.annotation.StepBuilderFactory;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.core.job.DefaultJobParametersValidator;
import org.springframework.batch.core.launch.support.RunIdIncrementer;
import org.springframework.batch.item.support.SynchronizedItemStreamReader;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.task.TaskExecutor;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@Configuration
public class IntegracaoNegativacaoBatchConfig {
	
	private static final String THREADS = "threads";
	
	@Bean
	@Qualifier("integracaoNegativacaoBatchJob")
	public Job integracaoNegativacaoBatchJob(JobBuilderFactory jobBuilderFactory,
				Step integracaoNegativacaoBatchStep, IntegracaoNegativacaoJobListener listener) {
		
		// A launch without idLote or tipoIntegracao fails validation before any step runs; the
		// reader and processor both read these two keys and would otherwise fail on null.
		DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
		validator.setRequiredKeys(new String[] {"idLote", "tipoIntegracao"});
		
		// The incrementer gives launches that ask for the next parameters a new run.id, so
		// identical lot parameters can form a new job instance.
		return jobBuilderFactory.get(JobType.INTEGRACAO_NEGATIVACAO.getTipo())
			.validator(validator)
			.listener(listener)
			.incrementer(new RunIdIncrementer())
			.start(integracaoNegativacaoBatchStep)
			.build();
	}
	
	@Bean
	public Step integracaoNegativacaoBatchStep(StepBuilderFactory stepBuilderFactory, 
			SynchronizedItemStreamReader<IntegracaoNegativacaoDTO> integracaoNegativacaoSynchronizedReader, 
			IntegracaoNegativacaoBatchProcessor processor, IntegracaoNegativacaoBatchWriter writer,
			@Qualifier("integracaoNegativacaoTaskExecutor") TaskExecutor integracaoNegativacaoTaskExecutor) {

		DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();
		
		// With chunks of one item, each negativation is processed and committed on its own while
		// the executor runs several chunks in parallel; allowStartIfComplete lets the step run
		// again after a completed execution.
		return stepBuilderFactory.get("integracaoNegativacaoBatchStep")
				.<IntegracaoNegativacaoDTO, NegativacaoResumoDTO>chunk(1)
			.reader(integracaoNegativacaoSynchronizedReader)
			.processor(processor)
			.writer(writer)
			.listener((Object) defaultItemFailureListener)
			.listener((Object) defaultItemFailureListener)
			.listener((Object) defaultItemFailureListener)
			.taskExecutor(integracaoNegativacaoTaskExecutor)
			.allowStartIfComplete(Boolean.TRUE)
			.build();
	} 
	
	@Bean
	public SynchronizedItemStreamReader<IntegracaoNegativacaoDTO> integracaoNegativacaoSynchronizedReader(
			IntegracaoNegativacaoBatchReader reader) {

		// JdbcCursorItemReader is not thread-safe, so this wrapper serializes read calls from the
		// pool threads while processing stays parallel.
		SynchronizedItemStreamReader<IntegracaoNegativacaoDTO> synchronizedReader = 
				new SynchronizedItemStreamReader<>();
		synchronizedReader.setDelegate(reader);
		return synchronizedReader;
	}
	
	@Bean("integracaoNegativacaoTaskExecutor")
	@StepScope
	public TaskExecutor integracaoNegativacaoTaskExecutor(@Value("#{jobParameters['threads']}") Long threads) {
		ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
		// A missing threads parameter gives five workers, and equal core and max sizes fix the
		// pool, e.g. threads=8 runs at most eight chunks at once.
		int pool = threads != null ? threads.intValue() : 5; 
		executor.setCorePoolSize(pool);
		executor.setMaxPoolSize(pool);
		executor.setThreadNamePrefix("integracao-negativacao-");
		executor.setTaskDecorator(new MultitenantTaskDecorator());
		executor.initialize();
		return executor;
	}
}
