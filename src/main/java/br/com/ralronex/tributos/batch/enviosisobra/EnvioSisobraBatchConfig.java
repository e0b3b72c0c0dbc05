/*
 * Wires two Sisobra send jobs, one for alvarás and one for habite-se documents, each made of a
 * single chunk-oriented step. Both jobs share the parameter validator and the job listener, and
 * both steps share the chunk size and the step listener. Only the reader, processor and writer
 * differ by document type. A launch is accepted only with tipoDocumento, documentIds and
 * totalItems present. The job listener later reads documentIds and tipoDocumento to reset
 * documents left in PROCESSANDO.
 */
package br.com.ralronex.tributos.batch.enviosisobra;

import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.dto.sisobra.SisObraAlvaraDTO;
import br.com.ralronex.tributos.dto.sisobra.SisObraHabiteseDTO;
import br.com.ralronex.tributos.service.sisobra.SisObraDocumentoEnvioResult;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.configuration.annotation.JobBuilderFactory;
import org.springframework.batch.core.configuration.annotation.StepBuilderFactory;
import org.springframework.batch.core.job.DefaultJobParametersValidator;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class EnvioSisobraBatchConfig {

    /**
     * Items per chunk. With 40 ids the writer runs three times, with 15, 15 and 10 results, and
     * each chunk commits in its own transaction.
     */
    private static final int CHUNK = 15;

    /**
     * Builds a new validator for each job. Because optional keys are set, any parameter outside
     * the required and optional lists is rejected at launch, along with a missing required key.
     */
    private DefaultJobParametersValidator validator()
    {
        var v = new DefaultJobParametersValidator();
        v.setRequiredKeys(new String[]{
            "tipoDocumento",
            "documentIds",
            "totalItems",
        });
        v.setOptionalKeys(new String[]{
            "timestamp",
        });
        return v;
    }

    @Bean("envioSisobraAlvaraJob")
    public Job envioSisobraAlvaraJob(JobBuilderFactory jobBuilderFactory,
                                     EnvioSisobraJobListener jobListener,
                                     @Qualifier("envioSisobraAlvaraStep") Step step)
    {
        return jobBuilderFactory.get(JobType.ENVIO_SISOBRA_ALVARA.getTipo())
                                .validator(validator())
                                .listener(jobListener)
                                .start(step)
                                .build();
    }

    @Bean("envioSisobraAlvaraStep")
    public Step envioSisobraAlvaraStep(StepBuilderFactory stepBuilderFactory,
                                       EnvioSisobraAlvaraReader reader,
                                       EnvioSisobraAlvaraProcessor processor,
                                       EnvioSisobraAlvaraWriter writer,
                                       EnvioSisobraStepListener stepListener)
    {
        return stepBuilderFactory.get("envioSisobraAlvaraStep")
                                 .<SisObraAlvaraDTO, SisObraDocumentoEnvioResult>chunk(CHUNK)
                                 .reader(reader)
                                 .processor(processor)
                                 .writer(writer)
                                 .listener(stepListener)
                                 .build();
    }

    @Bean("envioSisobraHabiteseJob")
    public Job envioSisobraHabiteseJob(JobBuilderFactory jobBuilderFactory,
                                       EnvioSisobraJobListener jobListener,
                                       @Qualifier("envioSisobraHabiteseStep") Step step)
    {
        return jobBuilderFactory.get(JobType.ENVIO_SISOBRA_HABITESE.getTipo())
                                .validator(validator())
                                .listener(jobListener)
                                .start(step)
                                .build();
    }

    @Bean("envioSisobraHabiteseStep")
    public Step envioSisobraHabiteseStep(StepBuilderFactory stepBuilderFactory,
                                         EnvioSisobraHabiteseReader reader,
                                         EnvioSisobraHabiteseProcessor processor,
                                         EnvioSisobraHabiteseWriter writer,
                                         EnvioSisobraStepListener stepListener)
    {
        return stepBuilderFactory.get("envioSisobraHabiteseStep")
                                 .<SisObraHabiteseDTO, SisObraDocumentoEnvioResult>chunk(CHUNK)
                                 .reader(reader)
                                 .processor(processor)
                                 .writer(writer)
                                 .listener(stepListener)
                                 .build();
    }
}
