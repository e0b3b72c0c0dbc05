/*
 * Converts each row read for the SIM-AM credit-update step into an entity that links a
 * monetary-update header to one contribution credit, payment, readjustment, reversed or active
 * installment plan, or reinstated payment. beforeStep must run first: it fills cargaExistente with
 * the keys and ids of headers already stored for the job's date range and seeds the nrAtualizacao
 * counter for the year of dataInicial. process then finds or creates the header for the row's
 * composite key, adds the row's value to the header total, and builds the link entity from
 * whichever type flag is set. The map and counter are shared by every item the step processes.
 */
package br.com.ralronex.tributos.batch.simam.atualizacaocredito;

import static br.com.ralronex.tributos.util.DateUtils.dateToLocalDate;
import static java.lang.String.format;
import static java.math.BigDecimal.ZERO;

import br.com.ralronex.tributos.domain.CreditoContribuinteItem;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.PagamentoDebito;
import br.com.ralronex.tributos.domain.PagamentoDebitoId;
import br.com.ralronex.tributos.domain.simam.AtualizacaoCreditoParcelamentoId;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCredito;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCreditoContribuinte;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCreditoContribuinteId;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCreditoParcelamento;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCreditoParcelamentoReabilitado;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCreditoParcelamentoReabilitadoId;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaPagamento;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaPagamentoId;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaPagamentoReabilitado;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaReajuste;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaReajusteId;
import br.com.ralronex.tributos.domain.simam.TipoAtualizacaoCredito;
import br.com.ralronex.tributos.dto.simam.AtualizacaoCreditoConsultaDTO;
import br.com.ralronex.tributos.enums.TipoAtualizacaoCreditoSimAm;
import br.com.ralronex.tributos.repository.SequenceGeneratorRepository;
import br.com.ralronex.tributos.repository.simam.AtualizacaoCreditoRepository;
import br.com.ralronex.tributos.repository.simam.AtualizacaoMonetariaCreditoRepository;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDate;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.persistence.EntityManager;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.experimental.NonFinal;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.annotation.OnProcessError;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@Component
@StepScope
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@RequiredArgsConstructor
@Slf4j
public class AtualizacaoCreditoBatchProcessor implements ItemProcessor<AtualizacaoCreditoConsultaDTO, TipoAtualizacaoCredito> {

    private static final String ATUALIZACAO_CREDITO = "SIM-AM - Atualização Crédito - ";

    SequenceGeneratorRepository sequenceGeneratorRepository;
    AtualizacaoMonetariaCreditoRepository atualizacaoMonetariaCreditoRepository;
    EntityManager entityManager;
    AtualizacaoCreditoRepository atualizacaoCreditoRepository;
    /**
     * Composite key to header id; it starts with the headers loaded in beforeStep and gains each
     * header process creates, so rows with the same key add to one header.
     */
    Map<String, Long> cargaExistente = new ConcurrentHashMap<>();
    /**
     * Counter for nrAtualizacao; each new header takes its current value and then advances it by
     * one.
     */
    AtomicLong nrAtualizacao = new AtomicLong(0);
    ObjectMapper objectMapper;

    /**
     * Set in beforeStep, so it cannot be final; every header created in the step gets this year.
     */
    @NonFinal
    Long nrAnoAtualizacao;

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        log.info("SIM-AM - Atualização Crédito - Iniciando geração de dados");
        // requireNonNull makes the step fail at start if dataInicial, dataFinal or entidade is
        // missing from the job parameters.
        LocalDate dataInicial = dateToLocalDate(Objects.requireNonNull(stepExecution.getJobExecution().getJobParameters().getDate("dataInicial")));
        LocalDate dataFinal = dateToLocalDate(Objects.requireNonNull(stepExecution.getJobExecution().getJobParameters().getDate("dataFinal")));
        var entidade = Objects.requireNonNull(stepExecution.getJobExecution().getJobParameters().getLong("entidade"));
        // The year comes only from dataInicial, so a range that spans two years still numbers all
        // new headers under the first one.
        nrAnoAtualizacao = (long) dataInicial.getYear();
        log.info("SIM-AM - Atualização Crédito - load da carga existente");
        atualizacaoCreditoRepository.getCargaExistente(dataInicial, dataFinal).forEach(item -> {
            cargaExistente.put(item.getChave(), item.getIdTceAtualizaMoneCred());
        });
        log.info("SIM-AM - Atualização Crédito - atualizando último nrAtualizacao");
        // Must come after nrAnoAtualizacao is set, because the stored update number is looked up
        // for that year.
        nrAtualizacao.set(atualizacaoMonetariaCreditoRepository.getNrAtualizacao(nrAnoAtualizacao));
        log.info("SIM-AM - Atualização Crédito - Iniciando geração de dados - data inicial: {}, data final: {}, entidade: {} ", dataInicial, dataFinal, entidade);
    }


    @Override
    public TipoAtualizacaoCredito process(AtualizacaoCreditoConsultaDTO consulta) throws Exception {
        // Builds the same key as the one returned by getCargaExistente so stored headers are
        // matched; for example type 3, credit 15, credit year Y, ISO date D, law code 7, credit
        // type 2 gives "3-15-Y-D-7-3-2".
        var chave = format("%d-%d-%d-%s-%d-%d-%d",
                consulta.getIdTipoAtualizacaoCredito(),
                consulta.getNrCredito(),
                consulta.getNrAnoCredito(),
                consulta.getDtAtualizacao().toString(),
                consulta.getCdControleLeiAto(),
                consulta.getIdTipoAtualizacaoCredito(),
                consulta.getIdTipoCredito()
        );

        // reuses the record already generated for this key, otherwise persists a new one
        Long finalId = cargaExistente.compute(chave, (k, v) -> {
            // ConcurrentHashMap.compute runs this function atomically for the key, so the sequence
            // fetch and the insert happen at most once per key; if the insert throws, no mapping
            // is stored and the exception reaches the step.
            if (Objects.nonNull(v)) {
                return v;
            }
            var nextVal = sequenceGeneratorRepository.getNextVal("S05IDTCEATUALIZAMONECRED");
            var novaAtualizacaoMonetaria = new AtualizacaoMonetariaCredito();
            novaAtualizacaoMonetaria.setId(nextVal);
            // getAndIncrement hands the current counter value to this header, so the first new
            // header in the step gets exactly the number read in beforeStep.
            novaAtualizacaoMonetaria.setNrAtualizacao(nrAtualizacao.getAndIncrement());
            novaAtualizacaoMonetaria.setNrAnoAtualizacao(nrAnoAtualizacao);
            novaAtualizacaoMonetaria.setTipoAtualizacaoCredito(TipoAtualizacaoCreditoSimAm.fromValue(consulta.getIdTipoAtualizacaoCredito()));
            novaAtualizacaoMonetaria.setDtAtualizacao(consulta.getDtAtualizacao());
            // A new header starts at zero; the row's value is added just below, on the same path
            // as a reused header.
            novaAtualizacaoMonetaria.setVlAtualizacao(ZERO);
            novaAtualizacaoMonetaria.setNrCredito(consulta.getNrCredito());
            novaAtualizacaoMonetaria.setNrAnoCredito(consulta.getNrAnoCredito());
            novaAtualizacaoMonetaria.setCdControleLeiAto(consulta.getCdControleLeiAto());
            novaAtualizacaoMonetaria.setNrCredito(consulta.getNrCredito());
            novaAtualizacaoMonetaria.setNrAnoCredito(consulta.getNrAnoCredito());
            novaAtualizacaoMonetaria.setCdControleLeiAto(consulta.getCdControleLeiAto());
            novaAtualizacaoMonetaria.setIdTipoCredito(consulta.getIdTipoCredito());
            log.info("SIM-AM - Atualização Crédito - gerando novo registro -> {} ({}/{})", nextVal, nrAtualizacao, nrAnoAtualizacao);
            entityManager.persist(novaAtualizacaoMonetaria);
            // The flush makes the header row exist before link rows that refer to its id are
            // written.
            entityManager.flush();
            return nextVal;
        });

        // getReference returns a proxy for the id; reading vlAtualizacao on the next line loads
        // it.
        AtualizacaoMonetariaCredito atualizacaoMonetaria = entityManager.getReference(AtualizacaoMonetariaCredito.class, finalId);
        // Running total: a header at 0 that receives rows of 10.50 and 4.50 ends at 15.00.
        atualizacaoMonetaria.setVlAtualizacao(atualizacaoMonetaria.getVlAtualizacao().add(consulta.getVlAtualizacao()));
        // The new total is written at once, not with the chunk's link entities.
        atualizacaoCreditoRepository.saveAndFlush(atualizacaoMonetaria);

        // The type flags are tested in this order and the first one set decides the returned
        // entity.
        if (consulta.isCreditoContribuinte()) {
            AtualizacaoMonetariaCreditoContribuinteId id = new AtualizacaoMonetariaCreditoContribuinteId();
            id.setAtualizacaoMonetariaCredito(atualizacaoMonetaria);
            id.setCreditoContribuinteItem(entityManager.getReference(CreditoContribuinteItem.class, consulta.getIdCreditoContribuinteItem()));
            id.setParcelaTributo(entityManager.getReference(DebitoParcelaTributo.class, consulta.getIdDebitoParcelaReceita()));
            AtualizacaoMonetariaCreditoContribuinte credito = new AtualizacaoMonetariaCreditoContribuinte();
            credito.setId(id);
            credito.setValor(consulta.getVlAtualizacao());
            return credito;
        }

        // The payment link's key nests a PagamentoDebito reference built from the payment slip id
        // and the installment, both taken from the row.
        if (consulta.isPagamento()) {

            PagamentoDebitoId pagamentoDebitoId = new PagamentoDebitoId();
            pagamentoDebitoId.setIdPagamentoBoleto(consulta.getIdPagamentoBloqueto());
            pagamentoDebitoId.setDebitoParcelaTributo(entityManager.getReference(DebitoParcelaTributo.class, consulta.getIdDebitoParcelaReceita()));

            AtualizacaoMonetariaPagamentoId id = new AtualizacaoMonetariaPagamentoId();
            id.setAtualizacaoMonetariaCredito(atualizacaoMonetaria);
            id.setPagamentoDebito(entityManager.getReference(PagamentoDebito.class, pagamentoDebitoId));
            AtualizacaoMonetariaPagamento pagamento = new AtualizacaoMonetariaPagamento();
            pagamento.setId(id);
            pagamento.setValor(consulta.getVlAtualizacao());
            return pagamento;
        }

        // Readjustment and both installment-plan keys hold the header's numeric id, not the entity
        // reference used by the two cases above.
        if (consulta.isReajuste()) {
            AtualizacaoMonetariaReajusteId id = new AtualizacaoMonetariaReajusteId();
            id.setIdAtualizacaoMonetaria(atualizacaoMonetaria.getId());
            id.setIdReajuste(consulta.getIdReajuste());
            id.setIdDebitoParcelaReceita(consulta.getIdDebitoParcelaReceita());
            AtualizacaoMonetariaReajuste reajuste = new AtualizacaoMonetariaReajuste();
            reajuste.setId(id);
            reajuste.setValor(consulta.getVlAtualizacao());
            return reajuste;
        }

        if (consulta.isEstornoParcelamento()) {
            AtualizacaoMonetariaCreditoParcelamentoReabilitadoId parcelamentoId = new AtualizacaoMonetariaCreditoParcelamentoReabilitadoId();
            parcelamentoId.setAtualizacaoMonetariaCredito(atualizacaoMonetaria.getId());
            parcelamentoId.setIdEstornoParcelamento(consulta.getIdEstornoParcelamento());
            parcelamentoId.setTipoAtualizacaoCredito(consulta.getIdTipoAtualizacaoCredito());
            parcelamentoId.setIdDebitoParcelaReceita(consulta.getIdDebitoParcelaReceita());
            AtualizacaoMonetariaCreditoParcelamentoReabilitado parcelamento = new AtualizacaoMonetariaCreditoParcelamentoReabilitado();
            parcelamento.setId(parcelamentoId);
            parcelamento.setValor(consulta.getVlAtualizacao());
            return parcelamento;
        }

        if (consulta.isParcelamento()) {
            AtualizacaoCreditoParcelamentoId parcelamentoId = new AtualizacaoCreditoParcelamentoId();
            parcelamentoId.setAtualizacaoMonetariaCredito(atualizacaoMonetaria.getId());
            parcelamentoId.setIdParcelamento(consulta.getIdParcelamento());
            parcelamentoId.setIdDebitoParcelaReceita(consulta.getIdDebitoParcelaReceita());
            AtualizacaoMonetariaCreditoParcelamento parcelamento = new AtualizacaoMonetariaCreditoParcelamento();
            parcelamento.setId(parcelamentoId);
            parcelamento.setValor(consulta.getVlAtualizacao());
            return parcelamento;
        }
        // The reinstated payment is built from the row itself and given the header id from the
        // map.
        if (consulta.isPagamentoReabilitado()) {
            return AtualizacaoMonetariaPagamentoReabilitado.from(consulta).withIdTceAtualizaMoneCredAs(finalId);
        }
        // A row with no type flag set returns null, which Spring Batch treats as filtered, so
        // nothing is written for it.
        return null;
    }

    /**
     * Logs the failing item as JSON; if Jackson cannot serialize it, that exception is thrown from
     * the listener.
     */
    @OnProcessError
    public void onProcessError(Object item, Exception e) throws Exception {
        log.error("SIM-AM - Atualização Crédito - erro: {}\n{})", e.getMessage(), objectMapper.writeValueAsString(item));
    }

}
