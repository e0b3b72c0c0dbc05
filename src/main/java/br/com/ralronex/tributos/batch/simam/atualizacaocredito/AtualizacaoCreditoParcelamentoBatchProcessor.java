/*
 * Writes the monetary credit update links for each installment item in a batch step. For every
 * revenue installment it loads the credit rows, turns each credit's percentage of the
 * installment's update amount into a value, and sums consecutive rows that belong to the same
 * credit. Each finished sum is linked to a monetary update record, which is either reused from the
 * key map preloaded in beforeStep or created on the spot with a new sequence id and a running
 * update number. beforeStep must run before process, because it sets the job filters, the year and
 * the counter that process reads. process saves everything itself.
 */
package br.com.ralronex.tributos.batch.simam.atualizacaocredito;

import br.com.ralronex.tributos.domain.simam.AtualizacaoCreditoParcelamento;
import br.com.ralronex.tributos.dto.simam.AtualizacaoCreditoParcelamentoConsultaDTO;
import br.com.ralronex.tributos.domain.simam.AtualizacaoCreditoParcelamentoId;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCredito;
import br.com.ralronex.tributos.domain.simam.TipoAtualizacaoCredito;
import br.com.ralronex.tributos.dto.ClassificacaoTributo;
import br.com.ralronex.tributos.dto.simam.AtualizacaoCreditoParcelamentoDTO;
import br.com.ralronex.tributos.dto.simam.AtualizacaoCreditoParcelamentoNrCreditoDTO;
import br.com.ralronex.tributos.enums.TipoAtualizacaoCreditoSimAm;
import br.com.ralronex.tributos.repository.SequenceGeneratorRepository;
import br.com.ralronex.tributos.repository.simam.AtualizacaoCreditoParcelamentoRepository;
import br.com.ralronex.tributos.repository.simam.AtualizacaoCreditoRepository;
import br.com.ralronex.tributos.repository.simam.AtualizacaoMonetariaCreditoRepository;
import br.com.ralronex.tributos.util.DateUtils;

import com.amazonaws.jmespath.ObjectMapperSingleton;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.annotation.OnProcessError;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
@StepScope
@Slf4j
public class AtualizacaoCreditoParcelamentoBatchProcessor implements ItemProcessor<AtualizacaoCreditoParcelamentoConsultaDTO, TipoAtualizacaoCredito> {

    private static final String ATUALIZACAO_CREDITO = "SIM-AM - Atualização Crédito - ";

    private final SequenceGeneratorRepository sequenceGeneratorRepository;
    private final AtualizacaoMonetariaCreditoRepository atualizacaoMonetariaCreditoRepository;
    private final AtualizacaoCreditoParcelamentoRepository atualizacaoCreditoParcelamentoRepository;
    private final AtualizacaoCreditoRepository atualizacaoCreditoRepository;

    /**
     * Maps a composite key (update type, credit number, credit year, update date, law control
     * code) to a monetary update id. It is preloaded with the records already stored for the date
     * range and grows as process creates new ones, so a key is saved only once per step.
     */
    private final Map<String, Long> cargaExistente = new ConcurrentHashMap<>();
    /**
     * Holds the next update number to hand out. getAndIncrement gives the loaded value to the
     * first new record, then the loaded value plus one, and so on.
     */
    private final AtomicLong nrAtualizacao = new AtomicLong(0);
    private Long nrAnoAtualizacao;

    /**
     * entidade and exercicio come from the job parameters and narrow both installment queries in
     * process.
     */
    private Long entidade;
    private Long exercicio;

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        log.info("{}Iniciando geração de dados do parcelamento", ATUALIZACAO_CREDITO);
        // obter data inicial e data final do job parameters
        LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(stepExecution.getJobExecution().getJobParameters().getDate("dataInicial")));
        LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(stepExecution.getJobExecution().getJobParameters().getDate("dataFinal")));
        // requireNonNull makes the step fail at once with a NullPointerException if any of these
        // job parameters is missing.
        entidade = Objects.requireNonNull(stepExecution.getJobExecution().getJobParameters().getLong("entidade"));
        exercicio = Objects.requireNonNull(stepExecution.getJobExecution().getJobParameters().getLong("exercicio"));
        // The update year is taken from the start date only, so a range that spans two years still
        // numbers every record under the first year.
        nrAnoAtualizacao = (long) dataInicial.getYear();

        log.info("{}load da carga existente", ATUALIZACAO_CREDITO);
        // Loading the existing keys here lets process reuse their ids instead of inserting
        // duplicate monetary update records.
        atualizacaoCreditoRepository.getCargaExistente(dataInicial, dataFinal)
            .forEach(item -> cargaExistente.put(item.getChave(), item.getIdTceAtualizaMoneCred()));

        log.info("{}atualizando último nrAtualizacao", ATUALIZACAO_CREDITO);
        nrAtualizacao.set(atualizacaoMonetariaCreditoRepository.getNrAtualizacao(nrAnoAtualizacao));

        log.info("{}Iniciando geração de dados do parcelamento - data inicial: {}, data final: {}, entidade: {} ",
            ATUALIZACAO_CREDITO, dataInicial, dataFinal, entidade);
    }

    @Override
    public TipoAtualizacaoCredito process(AtualizacaoCreditoParcelamentoConsultaDTO item) throws Exception {
        // This running sum lives across loop iterations. It is added to for each row of a credit
        // group and reset to zero only after the group is saved.
        BigDecimal valorLancamento = BigDecimal.ZERO;

        // Each installment of the item's revenue is then expanded into its credit rows.
        // Consecutive rows are grouped by installment, credit number, credit year and law code.
        List<AtualizacaoCreditoParcelamentoDTO> parcelamentoReceita = atualizacaoCreditoParcelamentoRepository.loadParcelamento(
            item.getReceita(), item.getIdParcelamento(), entidade, exercicio);

        for (AtualizacaoCreditoParcelamentoDTO parcelamento : parcelamentoReceita) {
            List<AtualizacaoCreditoParcelamentoNrCreditoDTO> nrCreditos = atualizacaoCreditoParcelamentoRepository.loadParcelamentoNrCredito(
                ClassificacaoTributo.fromValue(parcelamento.getClassificacao()), parcelamento.getIdParcelamento(),
                parcelamento.getReceitaPrincipal(), parcelamento.getReceita(), entidade, exercicio);

            for (int i = 0; i < nrCreditos.size(); i++) {
                AtualizacaoCreditoParcelamentoNrCreditoDTO credito = nrCreditos.get(i);

                // The key has the same shape as the preloaded keys. For example, type 3, credit
                // 120 and law code 7 give "3-120-<year>-<date>-7". A null Long field is formatted
                // as the text "null".
                String chave = String.format("%d-%d-%d-%s-%d",
                    parcelamento.getIdTipoAtualizacaoCredito(), credito.getNrCredito(), credito.getNrAnoCredito(),
                    parcelamento.getDtAtualizacao().toString(), credito.getCdControleLeiAto());

                // For example, a percentage of 25 on an update amount of 400 gives 25/100 = 0.25 ×
                // 400 = 100. A null, zero or negative percentage adds nothing. Dividing by 100
                // always gives an exact decimal, so the unrounded divide cannot throw.
                BigDecimal valor = Optional.of(credito)
                    .map(AtualizacaoCreditoParcelamentoNrCreditoDTO::getPercentual)
                    .filter(percentual -> percentual.signum() > 0)
                    .map(percentual -> percentual.divide(new BigDecimal(100)).multiply(parcelamento.getVlAtualizacao()))
                    .orElse(BigDecimal.ZERO);

                valorLancamento = valorLancamento.add(valor);

                // grava o valor acumulado ao mudar de crédito ou ao chegar no último item
                boolean hasNext = i + 1 < nrCreditos.size();
                // The group is closed when the next row has a different installment, credit
                // number, credit year or law code, or when there is no next row. A null field on
                // the current row is compared as 0.
                if (!hasNext ||
                    !Optional.ofNullable(credito.getIdParcelamento()).orElse(0L).equals(nrCreditos.get(i + 1).getIdParcelamento()) ||
                    !Optional.ofNullable(credito.getNrCredito()).orElse(0L).equals(nrCreditos.get(i + 1).getNrCredito()) ||
                    !Optional.ofNullable(credito.getNrAnoCredito()).orElse(0L).equals(nrCreditos.get(i + 1).getNrAnoCredito()) ||
                    !Optional.ofNullable(credito.getCdControleLeiAto()).orElse(0L).equals(nrCreditos.get(i + 1).getCdControleLeiAto()) ||
                    !Optional.ofNullable(parcelamento.getIdTipoAtualizacaoCredito()).orElse(0L).equals(parcelamento.getIdTipoAtualizacaoCredito())) {
                    BigDecimal finalValorLancamento = valorLancamento;
                    // compute runs the lambda for the key only when it has no id yet. In that case
                    // it creates, saves and flushes a new monetary update record before returning
                    // its id. An existing key keeps its id, and its stored amount is left
                    // unchanged.
                    Long finalId = cargaExistente.compute(chave, (k, v) -> {
                        if(Objects.nonNull(v)){
                            return v;
                        }
                        Long nextVal = sequenceGeneratorRepository.getNextVal("S05IDTCEATUALIZAMONECRED");
                        AtualizacaoMonetariaCredito atualizacaoMonetaria = new AtualizacaoMonetariaCredito();
                        atualizacaoMonetaria.setId(nextVal);
                        atualizacaoMonetaria.setNrAtualizacao(nrAtualizacao.getAndIncrement());
                        atualizacaoMonetaria.setNrAnoAtualizacao(nrAnoAtualizacao);
                        atualizacaoMonetaria.setTipoAtualizacaoCredito(TipoAtualizacaoCreditoSimAm.fromValue(parcelamento.getIdTipoAtualizacaoCredito()));
                        atualizacaoMonetaria.setDtAtualizacao(parcelamento.getDtAtualizacao());
                        atualizacaoMonetaria.setVlAtualizacao(finalValorLancamento);
                        log.info("{}gerando novo registro do parcelamento -> {} ({}/{})", ATUALIZACAO_CREDITO, nextVal, nrAtualizacao, nrAnoAtualizacao);
                        atualizacaoCreditoRepository.saveAndFlush(atualizacaoMonetaria);
                        return nextVal;
                    });

                    // The link is identified by the item's installment, the monetary update id and
                    // the credit row's installment-revenue debit.
                    AtualizacaoCreditoParcelamentoId id = new AtualizacaoCreditoParcelamentoId();
                    id.setIdParcelamento(item.getIdParcelamento());
                    id.setAtualizacaoMonetariaCredito(finalId);
                    id.setIdDebitoParcelaReceita(credito.getIdDebitoParcelaReceita());

                    AtualizacaoCreditoParcelamento parcelamentoDA = new AtualizacaoCreditoParcelamento();
                    parcelamentoDA.setAtualizacaoCreditoParcelamentoId(id);
                    // The link stores the sum for this group, even when the monetary record was
                    // reused with an earlier amount.
                    parcelamentoDA.setValor(valorLancamento);
                    atualizacaoCreditoParcelamentoRepository.save(parcelamentoDA);
                    valorLancamento = BigDecimal.ZERO;
                }
            }
        }
        // Returning null makes Spring Batch treat the item as filtered, so nothing from this
        // processor reaches the writer.
        return null;
    }

    @OnProcessError
    public void onProcessError(Object item, Exception e) throws Exception {
        // Logs the error message together with the failed item as JSON. If the item cannot be
        // serialized, the Jackson exception is thrown from this listener.
        log.error("{}erro: {}\n{})", ATUALIZACAO_CREDITO, e.getMessage(), ObjectMapperSingleton.getObjectMapper().writeValueAsString(item));
    }
}
