/*
 * Processes each PGFN item read by the step. Items whose debit situation does not permit baixa are
 * dropped. The rest go to the debit generation service, together with the configuration loaded
 * when the step starts.
 */
package br.com.ralronex.tributos.batch.supersimples.pgfn.processamento;

import br.com.ralronex.tributos.domain.supersimples.pgfn.PgfnConfiguracao;
import br.com.ralronex.tributos.dto.supersimples.pgfn.PgfnArquivoItemEntityDTO;
import br.com.ralronex.tributos.service.supersimples.pgfn.GeracaoDebitoPgfnService;
import br.com.ralronex.tributos.service.supersimples.pgfn.PgfnConfiguracaoService;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@RequiredArgsConstructor
@Component
@Slf4j
public class ProcessamentoArquivoPgfnProcessor implements ItemProcessor<PgfnArquivoItemEntityDTO, PgfnArquivoItemEntityDTO> {

    private final static Logger LOGGER = LoggerFactory.getLogger(ProcessamentoArquivoPgfnProcessor.class);

    private final GeracaoDebitoPgfnService geracaoDebitoPgfnService;
    private final PgfnConfiguracaoService pgfnConfiguracaoService;

    private StepExecution stepExecution;
    /**
     * Loaded once per step in beforeStep and shared by every item of that step.
     */
    private PgfnConfiguracao configuracao;

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;

        // The bean is not step scoped, so both fields are overwritten at the start of each step
        // execution.
        configuracao = pgfnConfiguracaoService.findByEntidadePrincipalAndExercicioAtual();
        log.info("Configuração carregada: {}", configuracao);
    }

    @Override
    public PgfnArquivoItemEntityDTO process(PgfnArquivoItemEntityDTO item) {

        // The reader's inner join on the debit means every item it returns has a debit. Returning
        // null filters the item out, so it never reaches the writer.
        if (!item.getDadosDebito().getSituacao().permiteBaixar()) {
            //Caso a situação do débito não permita baixa, o registro é ignorado
            return null;
        }
        LOGGER.debug(
                "ExecutionId: {}, StepId: {}, ReadCount: {}",
                stepExecution.getJobExecution().getId(),
                stepExecution.getId(),
                stepExecution.getReadCount()
        );
        LOGGER.debug("Realizando a geração de débito do registro {}", item);
        // The same item is returned after generation, so whatever the service sets on it reaches
        // the writer, which saves its debit record.
        geracaoDebitoPgfnService.generateNovoDebito(item, configuracao);
        return item;
    }
}
