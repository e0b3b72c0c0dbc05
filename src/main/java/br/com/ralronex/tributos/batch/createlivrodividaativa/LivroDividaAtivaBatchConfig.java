/*
 * Builds the job that generates a livro from debits. Job parameters are validated, a job listener
 * is attached, and one chunk-oriented step follows. The step reads debit ids 10 at a time. It maps
 * each id to the installment entries to update, grouped by LivroRegistro, and passes those maps to
 * the writer. One DefaultItemFailureListener instance observes read, process and write events.
 */
package br.com.ralronex.tributos.batch.createlivrodividaativa;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.LivroRegistro;
import br.com.ralronex.tributos.dto.dividaativa.GeraLivroDebitoParcelaTributoDTO;

import java.util.List;
import java.util.Map;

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
public class LivroDividaAtivaBatchConfig {

  @Qualifier("livroDividaAtivaBatchJob")
  @Bean
  public Job livroDividaAtivaBatchJob(JobBuilderFactory jobBuilderFactory,
      LivroDividaAtivaJobListener listener, Step livroDividaAtivaStep) {

    // The first array lists required keys and the second lists optional ones. A launch fails if a
    // required key is missing. Because optional keys are given, it also fails on any key found in
    // neither list, so every new job parameter must be added here.
    DefaultJobParametersValidator validator = new DefaultJobParametersValidator(
        new String[] { "filtro", "inscricaoPorParcela", "entidade", "livroId", "date", "dataInscricao" },
        new String[] { "idAgendamento" });

    // The processor reads livro, filtro and other values from the job execution context, so they
    // must be present before this step runs. Neither the reader nor the processor puts them there.
    final Job livroDividaAtivaJob = jobBuilderFactory.get(JobType.CREATE_LIVRO_DIVIDA_ATIVA.getTipo())
        .validator(validator)
        .listener(listener)
        .incrementer(new RunIdIncrementer())
        .start(livroDividaAtivaStep)
        .build();

    return livroDividaAtivaJob;
  }

  @Bean
  public Step livroDividaAtivaStep(StepBuilderFactory stepBuilderFactory,
      LivroDividaAtivaBatchProcessor processor,
      LivroDividaAtivaBatchWriter writer,
      LivroDividaAtivaBatchReader reader) {

    // One listener object implements three listener interfaces. The casts below pick the
    // listener() overload for each call.
    DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();

    // Each transaction covers 10 debit ids, the same as the reader's fetch size.
    final Step livroDividaAtivaStep = stepBuilderFactory.get("livroDividaAtivaStep")
        .<Long, Map<LivroRegistro, List<GeraLivroDebitoParcelaTributoDTO>>>chunk(10)
        .reader(reader)
        .processor(processor)
        .writer(writer)
        .listener((ItemReadListener<? super Long>) defaultItemFailureListener)
        .listener((ItemProcessListener<? super Long, ? super Object>) defaultItemFailureListener)
        .listener((ItemWriteListener<? super Object>) defaultItemFailureListener)
        .build();

    return livroDividaAtivaStep;
  }
}
