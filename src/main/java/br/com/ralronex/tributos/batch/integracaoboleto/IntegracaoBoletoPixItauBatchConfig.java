/*
 * Wires the barcode and QR code update job and its only step. The job takes its name from
 * JobType.ALTERA_CODIGO_BARRAS_QR_CODE and runs integracaoBoletoStep once. A RunIdIncrementer
 * gives each launch a new run id, so the job can be started again with otherwise equal parameters.
 * The step reads CodigoBarrasQrCodePixItauDTO rows and turns each into an IntegracaoBoletoPixLog.
 * It writes them in chunks, with one failure listener watching reads, processing and writes.
 */
package br.com.ralronex.tributos.batch.integracaoboleto;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.integracaoboleto.IntegracaoBoletoPixLog;
import br.com.ralronex.tributos.dto.integracaoboleto.itau.CodigoBarrasQrCodePixItauDTO;

import org.springframework.batch.core.ItemProcessListener;
import org.springframework.batch.core.ItemReadListener;
import org.springframework.batch.core.ItemWriteListener;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.configuration.annotation.JobBuilderFactory;
import org.springframework.batch.core.configuration.annotation.StepBuilderFactory;
import org.springframework.batch.core.launch.support.RunIdIncrementer;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class IntegracaoBoletoPixItauBatchConfig {

    /**
     * Injection points can select this job by the qualifier name, which differs from the method
     * name.
     */
    @Bean
    @Qualifier("integracaoboletoPixItauBatchJob")
    public Job integracaoBoletoBatchJob(final JobBuilderFactory jobBuilderFactory,
                                        final Step integracaoBoletoStep,
                                        final IntegracaoBoletoPixItauJobListener listener) {
        Job integracaoBoleto = jobBuilderFactory
                .get(JobType.ALTERA_CODIGO_BARRAS_QR_CODE.getTipo())
                .listener(listener)
                .incrementer(new RunIdIncrementer())
                .start(integracaoBoletoStep)
                .build();

        return integracaoBoleto;
    }

    @Bean
    public Step integracaoBoletoStep(final StepBuilderFactory stepBuilderFactory,
                                     final IntegracaoBoletoPixItauBatchProcessor processor,
                                     final IntegracaoBoletoPixItauBatchReader reader,
                                     final IntegracaoBoletoPixItauBatchWriter writer) {

        DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();

        return stepBuilderFactory.get("integracaoBoletoStep")
                .<CodigoBarrasQrCodePixItauDTO, IntegracaoBoletoPixLog>chunk(50)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener((ItemReadListener<? super CodigoBarrasQrCodePixItauDTO>) defaultItemFailureListener)
                .listener((ItemProcessListener<? super CodigoBarrasQrCodePixItauDTO, ? super IntegracaoBoletoPixLog>) defaultItemFailureListener)
                .listener((ItemWriteListener<? super IntegracaoBoletoPixLog>) defaultItemFailureListener)
                .build();

    }

}
