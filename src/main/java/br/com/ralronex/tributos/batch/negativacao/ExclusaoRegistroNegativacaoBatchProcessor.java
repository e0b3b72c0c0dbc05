/*
 * Turns each negativacao id into the result of an exclusion request: it loads the entity and sends
 * it to the integration receiver as EXCLUSAO. When that call throws, it records the error on the
 * entity and returns null, so Spring Batch filters the item instead of failing the step.
 */
package br.com.ralronex.tributos.batch.negativacao;

import br.com.ralronex.tributos.domain.negativacao.Negativacao;
import br.com.ralronex.tributos.dto.negativacao.NegativacaoResumoDTO;
import br.com.ralronex.tributos.enums.integracaonegativacao.TipoIntegracaoNegativacao;
import br.com.ralronex.tributos.service.integracaonegativacao.IntegracaoNegativacaoReceiver;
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
@StepScope
@RequiredArgsConstructor
public class ExclusaoRegistroNegativacaoBatchProcessor implements ItemProcessor<Long, NegativacaoResumoDTO> {

    private final IntegracaoNegativacaoReceiver integracaoNegativacaoReceiver;
    private final NegativacaoService negativacaoService;

    @BeforeStep
    public void beforeStep(final StepExecution stepExecution) {
        log.info("Iniciado exclusão automática das negativações. Data Referência: {} - JobExecutionId: {}.",
                stepExecution.getJobParameters().getDate("dataReferencia"), stepExecution.getJobExecution().getId());
    }

    @Override
    public NegativacaoResumoDTO process(final Long idNegativacao) {
        // Loaded outside the try, so a failure here propagates to the step rather than being
        // recorded as an integration error.
        Negativacao negativacao = negativacaoService.findOne(idNegativacao);
        try {
            return integracaoNegativacaoReceiver.receiveRequest(negativacao, TipoIntegracaoNegativacao.EXCLUSAO);
        } catch (Exception ex) {
            log.error("Erro na exclusão da Negativação {} Erro: {}", idNegativacao, ex.getMessage(), ex);
            negativacaoService.registrarErroIntegracao(negativacao, false, montarMensagemErro(ex));
            // A null result is counted in the step's filter count, which the job listener reports
            // as records with error.
            return null;
        }
    }

    /**
     * Falls back to the exception's simple class name when it has no message; for example, a
     * NullPointerException without text yields "NullPointerException".
     */
    private String montarMensagemErro(Exception ex) {
        return ex.getMessage() != null ? ex.getMessage() : ex.getClass().getSimpleName();
    }

}
