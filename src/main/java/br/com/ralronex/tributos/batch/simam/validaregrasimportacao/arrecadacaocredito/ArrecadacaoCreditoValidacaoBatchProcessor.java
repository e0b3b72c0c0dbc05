/*
 * Processes each ArrecadacaoCreditoValidacao by passing it to
 * ArrecadacaoCreditoValidacaoSimAmService.validaArrecadacao and returning the resulting error
 * list. The StepExecution stored before the step starts is forwarded on every call.
 */
package br.com.ralronex.tributos.batch.simam.validaregrasimportacao.arrecadacaocredito;

import br.com.ralronex.tributos.domain.simam.validacoes.ErrosImportacaoSIMAM;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.ArrecadacaoCreditoValidacao;
import br.com.ralronex.tributos.service.simam.validacaoregrasimportacao.ArrecadacaoCreditoValidacaoSimAmService;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@RequiredArgsConstructor
@Component
@StepScope
public class ArrecadacaoCreditoValidacaoBatchProcessor implements ItemProcessor<ArrecadacaoCreditoValidacao, List<ErrosImportacaoSIMAM>> {

    private final ArrecadacaoCreditoValidacaoSimAmService service;
    /**
     * This field stays null until beforeStep runs, and each step execution gets a fresh value
     * because the bean is step scoped.
     */
    private StepExecution stepExecution;

    /**
     * The step builder treats this annotated processor as a step listener, so this method runs
     * before any item is processed.
     */
    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public List<ErrosImportacaoSIMAM> process(ArrecadacaoCreditoValidacao arrecadacaoCreditoValidacao) throws Exception {
        // The processor declares Exception, so whatever the service throws reaches the step's
        // chunk handling without being wrapped.
        return service.validaArrecadacao(arrecadacaoCreditoValidacao, stepExecution);
    }

}
