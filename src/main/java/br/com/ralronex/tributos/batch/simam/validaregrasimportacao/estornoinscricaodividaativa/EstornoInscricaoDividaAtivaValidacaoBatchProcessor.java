/*
 * Connects the estorno-de-inscrição validation service to the step. Each
 * EstornoInscricaoDividaAtivaValidacao is passed to validateEstorno along with the StepExecution.
 * Whatever error list comes back becomes the item sent on to the writer.
 */
package br.com.ralronex.tributos.batch.simam.validaregrasimportacao.estornoinscricaodividaativa;

import br.com.ralronex.tributos.domain.simam.validacoes.ErrosImportacaoSIMAM;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.EstornoInscricaoDividaAtivaValidacao;
import br.com.ralronex.tributos.service.simam.validacaoregrasimportacao.EstornoInscricaoDividaAtivaValidacaoSimAmService;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@Component
@StepScope
@RequiredArgsConstructor
public class EstornoInscricaoDividaAtivaValidacaoBatchProcessor implements ItemProcessor<EstornoInscricaoDividaAtivaValidacao, List<ErrosImportacaoSIMAM>> {

    /**
     * Filled by beforeStep. Before that it is null, and a null value would be passed to the
     * service.
     */
    private StepExecution stepExecution;
    private final EstornoInscricaoDividaAtivaValidacaoSimAmService service;


    /**
     * Spring Batch calls this once per step execution before any item, because annotated
     * processors given to a step are registered as listeners.
     */
    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }


    @Override
    public List<ErrosImportacaoSIMAM> process(EstornoInscricaoDividaAtivaValidacao inscricao) throws Exception {
        // A null return would make Spring Batch skip the item instead of writing it.
        return service.validateEstorno(inscricao, stepExecution);
    }

}
