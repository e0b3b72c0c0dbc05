/*
 * Turns one cadastro geral id into the CalculoCadastro results for the calculation named by the
 * idCalculo job parameter. It depends on data that the job listener put into the job execution
 * context before the step: "tributos" with already compiled formulas, and the two exemption
 * parameters. It also depends on the StepExecution captured in beforeStep, so beforeStep must run
 * before process. The table of values is loaded once per step-scoped instance and reused for every
 * item.
 */
package br.com.ralronex.tributos.batch.simulacaocalculo;

import br.com.ralronex.tributos.calculo.domain.Calculo;
import br.com.ralronex.tributos.calculo.domain.CalculoCadastro;
import br.com.ralronex.tributos.calculo.service.CalculoService;
import br.com.ralronex.tributos.calculo.service.CalculoTabelaValores;
import br.com.ralronex.tributos.domain.calculo.CalculoTributo;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@StepScope
@RequiredArgsConstructor
public class SimulacaoCalculoBatchProcessor implements ItemProcessor<Long, List<CalculoCadastro>> {

    private static final Logger LOGGER = LoggerFactory.getLogger (SimulacaoCalculoBatchProcessor.class);
    /**
     * Set by beforeStep. Until then it is null, and process would fail with a
     * NullPointerException.
     */
    private StepExecution stepExecution;
    /**
     * Filled lazily on the first item. Because the bean is step-scoped, it is then kept for the
     * rest of the step.
     */
    private CalculoTabelaValores calculoTabelaValores;

    private final CalculoService calculoService;

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public List<CalculoCadastro> process(Long idCadastroGeral) {
        LOGGER.info ("ExecutionId: {}, StepId: {}, ReadCount: {}.",
                stepExecution.getJobExecution ().getId (),
                stepExecution.getId (),
                stepExecution.getReadCount ()
        );

        LOGGER.info ("Realizando a simulação de cálculo do cadastro geral com ID: {}", idCadastroGeral);
        // Unchecked casts of values stored by SimulacaoCalculoJobListener.beforeJob. The formulas
        // were already compiled there, which is why the service call below is the variant that
        // does not compile them.
        List<CalculoTributo> tributos = (List<CalculoTributo>) stepExecution.getJobExecution ().getExecutionContext ().get ("tributos");
        String parametroIsencaoValorMinimo = (String) stepExecution.getJobExecution ().getExecutionContext ().get ("parametroIsencaoValorMinimo");
        BigDecimal parametroIsencaoValorMaximoReducao = (BigDecimal) stepExecution.getJobExecution ().getExecutionContext ().get ("parametroIsencaoValorMaximoReducao");
        Long idCalculo = stepExecution.getJobParameters ().getLong ("idCalculo");
        // Fetched again for every item. Since idCalculo is fixed for the job, each call looks up
        // the same calculation.
        Calculo calculo = calculoService.findOne (idCalculo);

        // Only the first item's exercicio decides which table is loaded; every item shares the
        // same calculation, so that value holds for all of them.
        loadCalculoTabelaValores (calculo.getExercicio ());
        return calculoService.calcularByCadastroSemCompilarFormulas (
                calculo,
                tributos,
                idCadastroGeral,
                parametroIsencaoValorMinimo,
                parametroIsencaoValorMaximoReducao,
                calculoTabelaValores
        );
    }

    private void loadCalculoTabelaValores(Long exercicio) {
        if (Objects.nonNull (this.calculoTabelaValores)) {
            return;
        }
        this.calculoTabelaValores = calculoService.loadCalculoTabelaValores (exercicio);
    }
}
