/*
 * Saves each processed CalculoCadastro of a chunk. For those whose dívida is of type IPTU, it also
 * records a CadastroImobiliarioAvaliacao built from the summed venal values of the cadastro's
 * results. All items are saved first, then the avaliações are created. A final flush pushes every
 * pending change to the database inside the chunk's transaction.
 */
package br.com.ralronex.tributos.batch.geracaodebitocalculo;

import br.com.ralronex.tributos.calculo.domain.CalculoCadastro;
import br.com.ralronex.tributos.calculo.domain.CalculoResultado;
import br.com.ralronex.tributos.calculo.service.CalculoCadastroService;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.TipoDivida;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioAvaliacao;
import br.com.ralronex.tributos.service.CadastroImobiliarioAvaliacaoService;

import java.math.BigDecimal;
import java.util.List;
import java.util.Optional;

import javax.persistence.EntityManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@StepScope
@Component
public class GeracaoDebitoCalculoBatchWriter implements ItemWriter<CalculoCadastro> {

    private static final Logger LOGGER = LoggerFactory.getLogger(GeracaoDebitoCalculoBatchWriter.class);

    private final CalculoCadastroService calculoCadastroService;
    private final EntityManager entityManager;
    private final CadastroImobiliarioAvaliacaoService avaliacaoService;

    /**
     * Set by beforeStep and used only to log the read count and the job execution id.
     */
    private StepExecution stepExecution;

    public GeracaoDebitoCalculoBatchWriter(final CalculoCadastroService calculoCadastroService,
                                            EntityManager entityManager, CadastroImobiliarioAvaliacaoService avaliacaoService) {
        this.calculoCadastroService = calculoCadastroService;
        this.entityManager = entityManager;
        this.avaliacaoService = avaliacaoService;
    }
    @BeforeStep
    void beforeStep(final StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public void write(final List<? extends CalculoCadastro> items) {
        LOGGER.info("Salvando a geração de débitos dos cadastros. Read count {}. Job Id {}.", stepExecution.getReadCount(), stepExecution.getJobExecution().getId());

        // Items for which the processor returned null never reach this list, because Spring Batch
        // filters them out before writing.
        items.forEach(calculoCadastro -> this.calculoCadastroService.save(calculoCadastro, null));

        items.stream()
                .filter(calculoCadastro -> TipoDivida.IPTU.equals(Optional.ofNullable(calculoCadastro.getDivida()).map(Divida::getTipoDivida).orElse(null)))
                .forEach(this::createNewCadastroImobiliarioAvaliacao);

        entityManager.flush();
    }

    private void createNewCadastroImobiliarioAvaliacao(CalculoCadastro calculoCadastro) {
        BigDecimal valorPredialSomado = BigDecimal.ZERO;
        BigDecimal valorTerritorialSomado = BigDecimal.ZERO;
        // With no results, both sums stay zero, so no avaliação is created.
        if (!calculoCadastro.getResultados().isEmpty()) {
             valorTerritorialSomado = sumValoresTerritoriais(calculoCadastro.getResultados());
             valorPredialSomado = sumValoresPrediais(calculoCadastro.getResultados());
        }
        if (areTheValuesValidForGenaration(valorPredialSomado, valorTerritorialSomado)) {
            newCadastroImobiliarioAvaliacao(calculoCadastro, valorPredialSomado, valorTerritorialSomado);
        }
    }

    /**
     * Null venal values count as zero; for example, territorial values 100, null and 50 sum to
     * 150.
     */
    public BigDecimal sumValoresTerritoriais(List<CalculoResultado> resultados) {
        return resultados.stream()
                .map(resultado -> Optional.ofNullable(resultado.getValorVenalTerritorial()).orElse(BigDecimal.ZERO))
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    public BigDecimal sumValoresPrediais(List<CalculoResultado> resultados) {
        return resultados.stream()
                .map(resultado -> Optional.ofNullable(resultado.getValorVenalPredial()).orElse(BigDecimal.ZERO))
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * True when either sum is strictly positive. Predial 0 with territorial 150 passes, while both
     * zero, or one negative sum with the other zero, does not.
     */
    public boolean areTheValuesValidForGenaration(BigDecimal predial, BigDecimal territorial) {
        return predial.compareTo(BigDecimal.ZERO) > 0 || territorial.compareTo(BigDecimal.ZERO) > 0;
    }

    /**
     * Builds the avaliação from the cadastro and the two sums, then saves it. An exception here
     * fails the write of the whole chunk.
     */
    public void newCadastroImobiliarioAvaliacao(CalculoCadastro calculoCadastro, BigDecimal valorPredial, BigDecimal valorTerritorial) {
        CadastroImobiliarioAvaliacao avaliacao = CadastroImobiliarioAvaliacao.fromGeracaoDebito(calculoCadastro, valorPredial,valorTerritorial);
        avaliacaoService.save(avaliacao, null);
    }
}
