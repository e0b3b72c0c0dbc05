/*
 * Turns each cadastro id from the reader into a CalculoCadastro with a generated débito, or
 * filters it out when its calculated value is zero. Before the step starts, it loads the custom
 * installment due dates for the job's cálculo. The CalculoTabelaValores is loaded on the first
 * processed item and reused after that. Both live in this step-scoped instance, so each step
 * execution, including each partition, holds its own copy. After generation, the débito's due date
 * may be adjusted and saved, and the cálculo's dynamic fields are stored before the item goes to
 * the writer.
 */
package br.com.ralronex.tributos.batch.geracaodebitocalculo;

import br.com.ralronex.tributos.calculo.domain.CalculoCadastro;
import br.com.ralronex.tributos.calculo.domain.CalculoVencimentoParcela;
import br.com.ralronex.tributos.calculo.repository.CalculoVencimentoParcelaRepository;
import br.com.ralronex.tributos.calculo.service.CalculoCadastroService;
import br.com.ralronex.tributos.calculo.service.CalculoDataVencimento;
import br.com.ralronex.tributos.calculo.service.CalculoService;
import br.com.ralronex.tributos.calculo.service.CalculoTabelaValores;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.service.DebitoService;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@Component
@StepScope
@RequiredArgsConstructor
public class GeracaoDebitoCalculoBatchProcessor implements ItemProcessor<Long, CalculoCadastro> {

    private static final Logger LOGGER = LoggerFactory.getLogger(GeracaoDebitoCalculoBatchProcessor.class);

    private final CalculoService calculoService;
    private final CalculoCadastroService calculoCadastroService;
    private final DebitoService debitoService;
    private final CalculoVencimentoParcelaRepository calculoVencimentoParcelaRepository;

    /**
     * Captured in beforeStep and read by process for job parameters and counts, so process depends
     * on the step listener having run first.
     */
    private StepExecution stepExecution;
    private CalculoTabelaValores calculoTabelaValores;
    private List<CalculoVencimentoParcela> vencimentosCustomizados = Collections.emptyList();

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
        Long idCalculo = stepExecution.getJobParameters().getLong("idCalculo");
        // Loaded once per step. buildVencimentosDivida filters this list in memory for each item
        // instead of querying again.
        this.vencimentosCustomizados = calculoVencimentoParcelaRepository.findByCalculoId(idCalculo);
    }

    /**
     * Does nothing when the service supplies no CalculoDataVencimento or the cadastro has no
     * débito. Otherwise it changes the débito's due date and saves the débito again.
     */
    private void alterarDataVencimentoDebito(Debito debito) {
        CalculoDataVencimento calculoDataVencimento = calculoCadastroService.getCalculoDataVencimento();
        if (Objects.isNull(calculoDataVencimento) || Objects.isNull(debito))  {
            return;
        }
        calculoDataVencimento.alterarDataVencimento(debito);
        debitoService.save(debito);
    }

    @Override
    public CalculoCadastro process(final Long idCalculoCadastroConsistente) {
        LOGGER.info("ExecutionId: {}, StepId: {}, ReadCount: {}.",
                stepExecution.getJobExecution().getId(),
                stepExecution.getId(),
                stepExecution.getReadCount());
        LOGGER.info("Realizando a geração de débitos do calculoCadastro com ID: {}", idCalculoCadastroConsistente);
        final Long entidade = stepExecution.getJobParameters().getLong("entidade");

        CalculoCadastro calculoCadastro = calculoCadastroService.findOne(idCalculoCadastroConsistente);
        // Runs before the zero check, so an item that ends up filtered out can still trigger the
        // one-time table load.
        loadCalculoTabelaValores(calculoCadastro.getCalculo().getExercicio());
        if (calculoCadastro.isValorCalculadoZerado()) {
            // Returning null filters the item: Spring Batch counts it as filtered and does not
            // pass it to the writer.
            return null;
        }
        calculoCadastro.removeResultadoComValorZerado();
        final Map<Long, LocalDate> vencimentosDivida = buildVencimentosDivida(calculoCadastro);
        calculoCadastro = calculoService.gerarDebitoCadastroConsistente(calculoCadastro, entidade, calculoTabelaValores, vencimentosDivida);

        alterarDataVencimentoDebito(calculoCadastro.getDebito());
        calculoService.salvarCamposDinamicosCalculo(calculoCadastro);

        return calculoCadastro;
    }

    /**
     * Keeps the custom due dates of the cadastro's dívida whose ativo is TRUE, keyed by parcela; a
     * null ativo counts as inactive. For example, entries (dívida 5, parcela 1, active), (dívida
     * 5, parcela 2, inactive) and (dívida 7, parcela 1, active) give a one-entry map for parcela 1
     * when the dívida is 5. Two active entries for the same dívida and parcela make toMap throw
     * IllegalStateException.
     */
    private Map<Long, LocalDate> buildVencimentosDivida(CalculoCadastro calculoCadastro) {
        final Long idDivida = calculoCadastro.getDivida().getId();
        return vencimentosCustomizados.stream()
                .filter(v -> v.getDivida().getId().equals(idDivida))
                .filter(v -> Boolean.TRUE.equals(v.getAtivo()))
                .collect(Collectors.toMap(CalculoVencimentoParcela::getParcela, CalculoVencimentoParcela::getDataVencimento));
    }

    /**
     * Loads the table only while none is cached. The table is therefore tied to the exercicio of
     * the first item this instance processes, and later calls return immediately.
     */
    private void loadCalculoTabelaValores(Long exercicio) {
        if (Objects.nonNull(this.calculoTabelaValores)) {
            return;
        }

        this.calculoTabelaValores = this.calculoService.loadCalculoTabelaValores(exercicio);
    }
}
