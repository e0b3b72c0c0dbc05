/*
 * Wires the super simples processing job as two chunked steps run in sequence. The first reads the
 * solicitation's CNPJs and turns each into a situation record for the sweep. The second reads the
 * situation records of the same solicitation and sweep and produces the file of vedados CNPJs.
 * Both steps use chunks of 500, equal to their readers' page sizes, and each step gets its own
 * failure listener for read, process and write events. The job listener wraps the whole run with
 * start and end handling.
 */
package br.com.ralronex.tributos.batch.supersimples.solicitacao.processamento;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacaoCnpj;
import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacaoSituacao;
import br.com.ralronex.tributos.dto.supersimples.SuperSimplesSolicitacaoCnpjDTO;

import org.springframework.batch.core.ItemProcessListener;
import org.springframework.batch.core.ItemReadListener;
import org.springframework.batch.core.ItemWriteListener;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.configuration.annotation.JobBuilderFactory;
import org.springframework.batch.core.configuration.annotation.StepBuilderFactory;
import org.springframework.batch.core.job.DefaultJobParametersValidator;
import org.springframework.batch.core.launch.support.RunIdIncrementer;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ProcessamentoSuperSimplesBatchConfig {

  @Qualifier("processamentoSuperSimplesBatchJob")
  @Bean
  public Job processamentoSuperSimplesBatchJob(
      JobBuilderFactory jobBuilderFactory,
      Step processamentoVarreduraSuperSimplesStep,
      Step processamentoArquivoVedadosSuperSimplesStep,
      ProcessamentoSuperSimplesJobListener listener) {
    // The three keys are required because the readers, the writer and the job listener read them.
    // A launch missing any of them is rejected before any step runs.
    final var validator = new DefaultJobParametersValidator();
    validator.setRequiredKeys(new String[] {"idSolicitacao", "sequenciaVarredura", "tipoOperacao"});
    return jobBuilderFactory
        .get(JobType.PROCESSAMENTO_ARQUIVO_SUPER_SIMPLES.getTipo())
        .incrementer(new RunIdIncrementer())
        .start(processamentoVarreduraSuperSimplesStep)
        .next(processamentoArquivoVedadosSuperSimplesStep)
        .validator(validator)
        .listener(listener)
        .build();
  }

  @Bean
  public Step processamentoVarreduraSuperSimplesStep(
      StepBuilderFactory stepBuilderFactory,
      ProcessamentoVarreduraSuperSimplesReader reader,
      ProcessamentoVarreduraSuperSimplesProcessor processor,
      ProcessamentoVarreduraSuperSimplesWriter writer) {
    // A new listener instance per step, registered three times; each cast picks the typed listener
    // overload for read, process or write events.
    final DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();

    return stepBuilderFactory
        .get("processamentoVarreduraSuperSimplesStep")
        .<SuperSimplesSolicitacaoCnpj, SuperSimplesSolicitacaoSituacao>chunk(500)
        .reader(reader)
        .processor(processor)
        .writer(writer)
        .listener((ItemReadListener<? super SuperSimplesSolicitacaoCnpj>) defaultItemFailureListener)
        .listener((ItemProcessListener<? super SuperSimplesSolicitacaoCnpj, ? super SuperSimplesSolicitacaoSituacao>) defaultItemFailureListener)
        .listener((ItemWriteListener<? super SuperSimplesSolicitacaoSituacao>) defaultItemFailureListener)
        .build();
  }

  @Bean
  public Step processamentoArquivoVedadosSuperSimplesStep(
      StepBuilderFactory stepBuilderFactory,
      ProcessamentoArquivoVedadosSuperSimplesReader reader,
      ProcessamentoArquivoVedadosSuperSimplesProcessor processor,
      ProcessamentoArquivoVedadosSuperSimplesWriter writer) {
    final DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();

    return stepBuilderFactory
        .get("processamentoArquivoVedadosSuperSimplesStep")
        .<SuperSimplesSolicitacaoSituacao, SuperSimplesSolicitacaoCnpjDTO>chunk(500)
        .reader(reader)
        .processor(processor)
        .writer(writer)
        .listener((ItemReadListener<? super SuperSimplesSolicitacaoSituacao>) defaultItemFailureListener)
        .listener((ItemProcessListener<? super SuperSimplesSolicitacaoSituacao, ? super SuperSimplesSolicitacaoCnpjDTO>) defaultItemFailureListener)
        .listener((ItemWriteListener<? super SuperSimplesSolicitacaoCnpjDTO>) defaultItemFailureListener)
        .build();
  }

}
