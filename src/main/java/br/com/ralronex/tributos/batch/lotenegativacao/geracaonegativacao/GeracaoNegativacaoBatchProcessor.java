/*
 * Completes each grouped item with the convênio id from the job parameters and with the
 * Negativacao that NegativacaoService builds from it. The convênio id is read once in beforeStep
 * and kept in a field, so beforeStep must run before any process call.
 */
package br.com.ralronex.tributos.batch.lotenegativacao.geracaonegativacao;

import br.com.ralronex.tributos.domain.negativacao.Negativacao;
import br.com.ralronex.tributos.service.negativacao.NegativacaoService;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@RequiredArgsConstructor
@StepScope
public class GeracaoNegativacaoBatchProcessor implements ItemProcessor<ItemGeracaoNegativacao, ItemGeracaoNegativacao> {

    private static final String ID_LOTE = "idLote";
    private static final String CONVENIO_NEGATIVACAO = "idConvenioNegativacao";

    private final NegativacaoService negativacaoService;
    private Long idConvenioNegativacao;

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        Long idLote = stepExecution.getJobParameters().getLong(ID_LOTE);
        // getLong gives null when idConvenioNegativacao is absent, and the job validator does not
        // require it, so items can then carry a null convênio.
        this.idConvenioNegativacao = stepExecution.getJobParameters().getLong(CONVENIO_NEGATIVACAO);
        log.info("Iniciando processamento das negativações do lote de negativação - IdLote: {}, JobExecutionId: {}.",
                idLote,
                stepExecution.getJobExecution().getId());
    }

    @Override
    public ItemGeracaoNegativacao process(ItemGeracaoNegativacao item) throws Exception {
        // The convênio is set before criarNegativacao so the service sees it on the item; the
        // returned Negativacao stays on the item for the writer to persist.
        item.setIdConvenioNegativacao(idConvenioNegativacao);
        Negativacao negativacao = negativacaoService.criarNegativacao(item);
        item.setNegativacao(negativacao);
        return item;
    }
}
