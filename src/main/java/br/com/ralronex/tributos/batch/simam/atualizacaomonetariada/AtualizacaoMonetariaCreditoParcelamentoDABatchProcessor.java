/*
 * Turns each parcelamento and receita row from the reader into stored monetary-update records for
 * active debt. beforeStep must run first: it reads the date range from the job parameters, fixes
 * the update year and the next update number, and fills cargaExistente with the ids already stored
 * for the range. process then loads the parcelamento's lines and, for each line, its debts. Each
 * debt's key is looked up in cargaExistente or added to it, with a new parent record saved when
 * the key is missing, and then a child row holding the debt's share of the value is saved. All
 * saving happens in process, which returns null, so no item reaches the writer.
 */
package br.com.ralronex.tributos.batch.simam.atualizacaomonetariada;

import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCreditoDA;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCreditoParcelamentoDA;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCreditoParcelamentoDAId;
import br.com.ralronex.tributos.dto.simam.LancamentoCreditoConsultaDTO;
import br.com.ralronex.tributos.domain.simam.TipoAtualizacaoMonetariaCreditoDA;
import br.com.ralronex.tributos.dto.ClassificacaoTributo;
import br.com.ralronex.tributos.dto.simam.AtualizacaoMonetariaDAParcelamentoDTO;
import br.com.ralronex.tributos.dto.simam.AtualizacaoMonetariaDAParcelamentoNrDividaDTO;
import br.com.ralronex.tributos.dto.simam.AtualizacaoMonetariaDAParcelamentoReceitaDTO;
import br.com.ralronex.tributos.repository.SequenceGeneratorRepository;
import br.com.ralronex.tributos.repository.simam.AtualizacaoMonetariaCreditoDARepository;
import br.com.ralronex.tributos.repository.simam.AtualizacaoMonetariaCreditoParcelamentoDARepository;
import br.com.ralronex.tributos.util.DateUtils;

import com.amazonaws.jmespath.ObjectMapperSingleton;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.annotation.OnProcessError;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

import static java.util.Objects.nonNull;
import static java.util.Objects.requireNonNull;

@Component
@StepScope
@RequiredArgsConstructor
public class AtualizacaoMonetariaCreditoParcelamentoDABatchProcessor implements ItemProcessor<AtualizacaoMonetariaDAParcelamentoReceitaDTO, TipoAtualizacaoMonetariaCreditoDA> {

    private final static Logger LOGGER = LoggerFactory.getLogger(AtualizacaoMonetariaCreditoParcelamentoDABatchProcessor.class);

    private static String PREFIXO = "SIM-AM - Atualização Monetária da Dívida Ativa (Parcelamento) - ";

    /**
     * Next update number to hand out: set in beforeStep and taken with getAndIncrement, so each
     * new record gets its own number; starting at 15, the first two new records get 15 and 16.
     */
    private AtomicLong ultimoNrAtualizacao = new AtomicLong(0);

    /**
     * Maps a key of type id, debt number, debt year and update date to the id of its stored parent
     * record. beforeStep loads it and process extends it, so within one step each key gets a
     * single parent record.
     */
    private final Map<String, Long> cargaExistente = new ConcurrentHashMap<>();

    /**
     * Year stamped on every new parent record, taken from dataInicial in beforeStep.
     */
    private Long nrAnoAtualizacao;

    private StepExecution stepExecution;

    private final SequenceGeneratorRepository sequenceGeneratorRepository;
    private final AtualizacaoMonetariaCreditoDARepository atualizacaoMonetariaCreditoDARepository;
    private final AtualizacaoMonetariaCreditoParcelamentoDARepository atualizacaoMonetariaCreditoParcelamentoDARepository;

    @BeforeStep
    public void beforeStep(final StepExecution stepExecution) {

        this.stepExecution = stepExecution;

        LOGGER.info(PREFIXO + "Iniciando geração de dados");

        // requireNonNull makes the step fail at once when dataInicial, dataFinal or entidade is
        // missing from the job parameters; entidade is only logged here.
        final LocalDate dataInicial = DateUtils.dateToLocalDate(requireNonNull(this.stepExecution.getJobExecution().getJobParameters().getDate("dataInicial")));
        final LocalDate dataFinal = DateUtils.dateToLocalDate(requireNonNull(this.stepExecution.getJobExecution().getJobParameters().getDate("dataFinal")));
        final Long entidade = requireNonNull(this.stepExecution.getJobExecution().getJobParameters().getLong("entidade"));

        LOGGER.info(PREFIXO + "Iniciando geração de dados - data inicial: {}, data final: {}, entidade: {} ", dataInicial, dataFinal, entidade);

        this.nrAnoAtualizacao = (long) dataInicial.getYear();

        LOGGER.info(PREFIXO + "Atualizando último NrAtualizacao");
        // Numbering uses the year of dataInicial alone, so a range crossing years still numbers
        // within its first year.
        this.ultimoNrAtualizacao.set(atualizacaoMonetariaCreditoDARepository.findNextNrAtualizacaoByExercicio((long) dataInicial.getYear()));

        LOGGER.info(PREFIXO + "load da carga existente");
        // Preloading the keys already stored for the range lets process reuse their ids instead of
        // creating new parent records for them.
        atualizacaoMonetariaCreditoDARepository.getCargaExistente(dataInicial, dataFinal).forEach(item -> this.cargaExistente.put(item.getChave(), item.getIdTceAtualizamoneCredDA()));

    }

    @Override
    public TipoAtualizacaoMonetariaCreditoDA process(final AtualizacaoMonetariaDAParcelamentoReceitaDTO item) {

        // One reader item can expand to several parcelamento lines, and each line is handled in
        // full before the next.
        final List<AtualizacaoMonetariaDAParcelamentoDTO> parcelamentoReceita = atualizacaoMonetariaCreditoParcelamentoDARepository.loadParcelamentoDA(item.getReceita(), item.getIdParcelamento());

        for (AtualizacaoMonetariaDAParcelamentoDTO parcelamento : parcelamentoReceita) {

            // The classification value is converted with ClassificacaoTributo.fromValue before
            // loading the debts tied to this parcelamento and receita pair.
            final List<AtualizacaoMonetariaDAParcelamentoNrDividaDTO> nrDividas = atualizacaoMonetariaCreditoParcelamentoDARepository.loadParcelamentoDANrDivida(ClassificacaoTributo.fromValue(parcelamento.getClassificacao()), parcelamento.getIdParcelamento(), parcelamento.getReceitaPrincipal(), parcelamento.getReceita());

            for (AtualizacaoMonetariaDAParcelamentoNrDividaDTO divida : nrDividas) {

                // Built as type-debt-year-date and matched against the keys preloaded through
                // getChave; type 3, debt 120 and year 2019 give 3-120-2019- followed by the ISO
                // update date.
                final String chave = String.format("%d-%d-%d-%s",
                        parcelamento.getIdTipoAtualizacaoCredito(),
                        divida.getNrDivida(),
                        divida.getNrAnoDivida(),
                        parcelamento.getDtAtualizacao().toString());

                // Reuses the id already known for this key, otherwise creates and stores a new record
                final Long finalId = cargaExistente.compute(chave, (k, v) -> {

                    // compute runs this function atomically per key on the ConcurrentHashMap, so
                    // concurrent calls in this processor cannot create two parent records for one
                    // key; a known key keeps its id.
                    if (nonNull(v)) {
                        return v;
                    }

                    // A new parent starts with zero value and the next sequence id, and
                    // saveAndFlush writes it at once, before the child row that refers to finalId
                    // is saved.
                    final Long nextId = sequenceGeneratorRepository.getNextVal("S05IDTCEATUALIZAMONECREDDA");

                    final AtualizacaoMonetariaCreditoDA atualizacao = new AtualizacaoMonetariaCreditoDA();
                    atualizacao.setId(nextId);
                    atualizacao.setDtAtualizacao(parcelamento.getDtAtualizacao());
                    atualizacao.setIdTipoAtualizacaoCredito(parcelamento.getIdTipoAtualizacaoCredito());
                    atualizacao.setNrAtualizacao(ultimoNrAtualizacao.getAndIncrement());
                    atualizacao.setVlAtualizacao(BigDecimal.ZERO);
                    atualizacao.setNrAnoAtualizacao(nrAnoAtualizacao);
                    LOGGER.info( PREFIXO + "Gerando novo registro -> {} ({}/{})", nextId, atualizacao.getNrAtualizacao(), atualizacao.getNrAnoAtualizacao());
                    atualizacaoMonetariaCreditoDARepository.saveAndFlush(atualizacao);
                    return nextId;
                });

                // This is the debt's share of the update value. A null, zero or negative
                // percentual gives zero; otherwise the result is percentual/100 times
                // vlAtualizacao, so 25 and 200.00 give 0.25 × 200.00 = 50.0000.
                final BigDecimal valor = Optional.of(divida)
                        .map(AtualizacaoMonetariaDAParcelamentoNrDividaDTO::getPercentual)
                        .filter(percentual -> percentual.signum() > 0)
                        .map(percentual -> percentual.divide(new BigDecimal(100)).multiply(parcelamento.getVlAtualizacao()))
                        .orElse(BigDecimal.ZERO);

                // The child key joins the reader item's parcelamento, the parent id and the debt's
                // parcela receita id.
                final AtualizacaoMonetariaCreditoParcelamentoDAId id = new AtualizacaoMonetariaCreditoParcelamentoDAId();
                id.setIdParcelamento(item.getIdParcelamento());
                id.setAtualizacaoMonetariaCreditoDA(finalId);
                id.setIdDebitoParcelaReceita(divida.getIdDebitoParcelaReceita());

                final AtualizacaoMonetariaCreditoParcelamentoDA parcelamentoDA = new AtualizacaoMonetariaCreditoParcelamentoDA();
                parcelamentoDA.setAtualizacaoMonetariaCreditoParcelamentoDAId(id);
                parcelamentoDA.setValor(valor);

                atualizacaoMonetariaCreditoParcelamentoDARepository.save(parcelamentoDA);

            }

        }

        // Returning null makes Spring Batch filter the item, so the writer gets nothing from this
        // processor.
        return null;

    }

    /**
     * Logs the error message and the failing item as JSON, then rethrows so the step's own skip or
     * failure handling still applies.
     */
    @OnProcessError
    public void onProcessError(final AtualizacaoMonetariaDAParcelamentoReceitaDTO item, final Exception e) throws Exception {

        LOGGER.error(PREFIXO + "Erro: {}\n{})", e.getMessage(), ObjectMapperSingleton.getObjectMapper().writeValueAsString(item));

        throw e;

    }

}
