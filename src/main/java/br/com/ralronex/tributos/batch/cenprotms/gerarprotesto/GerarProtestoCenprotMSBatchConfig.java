package br.com.ralronex.tributos.batch.cenprotms.gerarprotesto;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.protesto.Protesto;
import br.com.ralronex.tributos.dto.cenprot.CenprotMSRetornoDTO;

import org.springframework.batch.core.ItemProcessListener;
import org.springframework.batch.core.ItemReadListener;
import org.springframework.batch.core.ItemWriteListener;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.configuration.annotation.JobBuilderFactory;
import org.springframework.batch.core.configuration.annotation.StepBuilderFactory;
import org.springframework.batch.core.job.DefaultJobParametersValidator;
import org.springframework.batch.core.launch.support.RunIdIncrementer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Configuração do job batch para envio de protestos ao CENPROTMS.
 *
 * <p>Esta configuração define o job e o step responsáveis pelo processo de envio
 * de títulos de protesto ao CENPROTMS.</p>
 *
 * <p>Características da implementação:</p>
 * <ul>
 *   <li><strong>Chunk-Oriented:</strong> Processamento em blocos de 10 registros
 *       para otimizar uso de memória e transações</li>
 *   <li><strong>Incremental:</strong> Suporta reexecução com os mesmos job
 *       parameters via RunIdIncrementer</li>
 *   <li><strong>Validação:</strong> Exige o parâmetro "idsProtesto" obrigatoriamente</li>
 *   <li><strong>Error Handling:</strong> Utiliza DefaultItemFailureListener para
 *       logging centralizado de falhas</li>
 * </ul>
 *
 * <p>Fluxo de execução:</p>
 * <ol>
 *   <li>GerarProtestoCenprotMSBatchReader: Lê protestos selecionados por ID</li>
 *   <li>GerarProtestoCenprotMSBatchProcessor: Valida e envia cada protesto ao CENPROTMS</li>
 *   <li>GerarProtestoCenprotMSBatchWriter: Registra resultados (sucesso/erro)</li>
 * </ol>
 *
 * @see GerarProtestoCenprotMSBatchReader
 * @see GerarProtestoCenprotMSBatchProcessor
 * @see GerarProtestoCenprotMSBatchWriter
 * @see GerarProtestoCenprotMSJobListener
 */
@Configuration
public class GerarProtestoCenprotMSBatchConfig {

    /**
     * Configura o job principal de envio de protestos ao CENPROTMS.
     *
     * <p>Define o job batch com seus parâmetros obrigatórios, listeners e
     * estratégia de execução. O job utiliza RunIdIncrementer para permitir
     * reexecução com os mesmos parâmetros, validando parâmetros antes da execução.</p>
     *
     * <p>Configurações aplicadas:</p>
     * <ul>
     *   <li>Validação obrigatória dos parâmetros via DefaultJobParametersValidator</li>
     *   <li>Parâmetro obrigatório: "idsProtesto" (lista de IDs separados por vírgula)</li>
     *   <li>Incremento automático de execuções com RunIdIncrementer</li>
     *   <li>Listener customizado para logs e monitoramento</li>
     * </ul>
     *
     * @param jobBuilderFactory        Factory para construção do job
     * @param cenprotMSJobListener     Listener que gerencia ciclo de vida do job
     * @param gerarProtestoCenprotMSStep Step principal de processamento
     * @return Job configurado e pronto para execução
     */
    @Bean
    public Job gerarProtestoCenprotMSBatchJob(final JobBuilderFactory jobBuilderFactory,
                                              final GerarProtestoCenprotMSJobListener cenprotMSJobListener,
                                              final Step gerarProtestoCenprotMSStep) {

        // Without "idsProtesto" the launch is rejected before the listener or the reader runs. No
        // optional keys are set, so other parameters such as "dataExecucao" are still accepted.
        final DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
        validator.setRequiredKeys(new String[]{"idsProtesto"});


        // The job name comes from JobType, and the starter searches running executions by the same
        // name, so both must stay the same. The incrementer only adds a run id when the job is
        // started as a next instance. JobLauncher.run, as the starter uses it, takes the
        // parameters as they are given.
        return jobBuilderFactory.get(JobType.GERAR_PROTESTO_CENPROTMS.getTipo())
                .validator(validator)
                .listener(cenprotMSJobListener)
                .incrementer(new RunIdIncrementer())
                .start(gerarProtestoCenprotMSStep)
                .build();
    }

    /**
     * Configura o step de processamento de protestos para envio ao CENPROTMS.
     *
     * <p>Define o step chunk-oriented que processa protestos em blocos de 10 registros,
     * processando cada item individualmente através do processor e writer especializados.</p>
     *
     * <p>Características do step:</p>
     * <ul>
     *   <li>Chunk Size: 10 - processa 10 protestos por transação</li>
     *   <li>Reader: Lê protestos do banco de dados por IDs</li>
     *   <li>Processor: Valida e envia protestos para CENPROTMS</li>
     *   <li>Writer: Registra resultados de sucesso/erro</li>
     *   <li>Listeners: Captura erros de leitura, processamento e escrita</li>
     * </ul>
     *
     * @param gerarProtestoCenprotMSStepBuilderFactory Factory para construção de steps
     * @param gerarProtestoCenprotMSBatchReader        Reader de protestos
     * @param gerarProtestoCenprotMSBatchProcessor     Processor de envio ao CENPROTMS
     * @param gerarProtestoCenprotMSBatchWriter        Writer de resultados
     * @return Step configurado e pronto para uso
     */
    @Bean
    public Step gerarProtestoCenprotMSStep(final StepBuilderFactory gerarProtestoCenprotMSStepBuilderFactory,
                                           final GerarProtestoCenprotMSBatchReader gerarProtestoCenprotMSBatchReader,
                                           final GerarProtestoCenprotMSBatchProcessor gerarProtestoCenprotMSBatchProcessor,
                                           final GerarProtestoCenprotMSBatchWriter gerarProtestoCenprotMSBatchWriter) {
        // One listener instance serves three roles. The casts select the read and write listener
        // overloads, and the uncast call registers it by its own type.
        final DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();
        // Each transaction covers up to 10 items, and the reader's page size is also 10. The
        // processor turns every exception into a failed result and never returns null. So
        // processor errors never roll back a chunk or filter an item, and every read item reaches
        // the writer.
        return gerarProtestoCenprotMSStepBuilderFactory.get("gerarProtestoCenprotMSStep")
                .<Protesto, CenprotMSRetornoDTO>chunk(10)
                .reader(gerarProtestoCenprotMSBatchReader)
                .processor(gerarProtestoCenprotMSBatchProcessor)
                .writer(gerarProtestoCenprotMSBatchWriter)
                .listener((ItemReadListener) defaultItemFailureListener)
                .listener((ItemProcessListener) defaultItemFailureListener)
                .listener((ItemWriteListener) defaultItemFailureListener)
                .build();
    }

}
