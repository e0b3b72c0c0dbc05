/*
 * Turns each reversal query row into one of four link entities that point at a parent reversal
 * record, creating that parent only once per composite key. beforeStep must run first: it loads
 * the next reversal number for the year of dataInicial and fills a map from key to id with the
 * parent records already stored for the date range. process builds the same kind of key for each
 * row and reuses the mapped id or persists a new parent. It then picks the link type from the
 * first non-zero id among credit item, payment, reajuste reversal and installment reversal. Rows
 * with a null or zero value are filtered out, and processing errors are logged with the row
 * serialized as JSON.
 */
package br.com.ralronex.tributos.batch.simam.estornoatualizacaomonetariada;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.CreditoContribuinteItem;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaCreditoCreditoDA;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaCreditoCreditoDAId;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaCreditoDA;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaCreditoParcelamentoDA;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaCreditoParcelamentoDAId;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaPagamentoDA;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaPagamentoDAId;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaReajusteDA;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaReajusteDAId;
import br.com.ralronex.tributos.domain.simam.EstornoTipoAtualizacaoMonetariaCreditoDA;
import br.com.ralronex.tributos.dto.simam.EstornoAtualizacaoMonetariaCreditoDAConsultaDTO;
import br.com.ralronex.tributos.repository.SequenceGeneratorRepository;
import br.com.ralronex.tributos.repository.simam.EstAtualizacaoMonCreditoDACustomRepository;
import br.com.ralronex.tributos.repository.simam.EstornoAtualizacaoMonetariaCreditoDARepository;
import br.com.ralronex.tributos.util.DateUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.annotation.OnProcessError;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Slf4j
@StepScope
@Component
@RequiredArgsConstructor(onConstructor = @__({@Autowired}))
public class EstornoAtualizacaoMonetariaCreditoDABatchProcessor implements ItemProcessor<EstornoAtualizacaoMonetariaCreditoDAConsultaDTO, EstornoTipoAtualizacaoMonetariaCreditoDA> {

    private static final String PREFIXO = "SIM-AM - Estorno Atualização Monetária da Dívida Ativa - ";
    // This is the next reversal number to hand out. It is seeded in beforeStep and advanced once
    // per newly created parent, so new parents in one step run get consecutive numbers.
    private final AtomicLong ultimoNrEstorno = new AtomicLong(0);
    private final EntityManager entityManager;
    // Maps a composite key to a parent record id. It is shared by every process call in the step,
    // so rows with the same key all link to one parent.
    private final Map<String, Long> cargaExistente = new ConcurrentHashMap<>();
    private final SequenceGeneratorRepository sequenceGeneratorRepository;
    private final EstornoAtualizacaoMonetariaCreditoDARepository estornoAtualizacaoMonetariaCreditoDARepository;
    private final EstAtualizacaoMonCreditoDACustomRepository estAtualizacaoMonCreditoDACustomRepository;
    private final ObjectMapper objectMapper;

    // Set from the year of dataInicial. It is stamped on every parent created in this step,
    // whatever the row's own dates are.
    private Long nrAnoEstorno;
    private StepExecution stepExecution;

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
        log.info(PREFIXO + "Iniciando geração de dados");

        final LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(this.stepExecution.getJobExecution().getJobParameters().getDate("dataInicial")));
        final LocalDate dataFinal =  DateUtils.dateToLocalDate(Objects.requireNonNull(this.stepExecution.getJobExecution().getJobParameters().getDate("dataFinal")));
        // The entity is read here only for logging, but requireNonNull still fails the step when
        // it is missing.
        final Long entidade = Objects.requireNonNull(this.stepExecution.getJobExecution().getJobParameters().getLong("entidade"));
        log.info(PREFIXO + "Iniciando geração de dados - data inicial: {}, data final: {}, entidade: {} ", dataInicial, dataFinal, entidade);


        nrAnoEstorno = Long.valueOf(dataInicial.getYear());
        log.info(PREFIXO + "Atualizando último NrAtualizacao");
        // The returned value is used as-is for the first new parent, because process calls
        // getAndIncrement.
        ultimoNrEstorno.set(estornoAtualizacaoMonetariaCreditoDARepository.findNextNrEstornoByExercicio(Long.valueOf(dataInicial.getYear())));

        log.info(PREFIXO + "load da carga existente");
        // Reuse in process only happens when getChave() yields exactly the text format built
        // there. Otherwise existing parents are not matched, and new ones are created.
        estAtualizacaoMonCreditoDACustomRepository.getCargaExistente(dataInicial, dataFinal).
                forEach(item -> cargaExistente.put(item.getChave(), item.getIdTceAtualizamoneCredDAEst()));
    }


    @Override
    public EstornoTipoAtualizacaoMonetariaCreditoDA process(EstornoAtualizacaoMonetariaCreditoDAConsultaDTO item) {

        // Returning null makes Spring Batch filter the item, so the writer never sees it.
        // compareTo is used so that a zero with any scale, such as 0.00, also counts as zero.
        if (Objects.isNull(item.getVlEstorno()) || item.getVlEstorno().compareTo(BigDecimal.ZERO) == 0) {
            return null;
        }

        // For example, nrAtualizacao 5, year 2023, act 10, adjustment type 2 and credit type 3
        // give "5-2023-<dtEstorno>-10-2-3". A null dtEstorno throws NullPointerException here.
        final String chave = String.format("%d-%d-%s-%d-%d-%d",
                item.getNrAtualizacao(),
                item.getNrAnoAtualizacao(),
                item.getDtEstorno().toString(),
                item.getIdAto(),
                item.getIdTipoAtualizacaoCredito(),
                item.getIdTipoCredito()
        );

        // Reuses the existing estorno for this key or persists a new one
        final Long finalId = cargaExistente.compute(chave, (k, v) -> {
            // ConcurrentHashMap.compute runs this function atomically for each key. So even with
            // concurrent calls, only one parent is created per key, and a mapped id is returned
            // unchanged.
            if (Objects.nonNull(v)) return v;
            // A sequence value is drawn only when a new parent is actually needed.
            Long nextId = sequenceGeneratorRepository.getNextVal("s05IDTCEATUALIZAMONECREDDAEST");
            EstornoAtualizacaoMonetariaCreditoDA atualizacao = new EstornoAtualizacaoMonetariaCreditoDA();
            atualizacao.setId(nextId);
            // getAndIncrement gives the first new parent the seeded number, the next one that
            // number plus one, and so on.
            atualizacao.setNrEstorno(ultimoNrEstorno.getAndIncrement());
            atualizacao.setNrAnoEstorno(nrAnoEstorno);
            atualizacao.setNrAtualizacao(item.getNrAtualizacao());
            atualizacao.setNrAnoAtualizacao(item.getNrAnoAtualizacao());
            atualizacao.setCdControleLeiAto(item.getIdAto());
            atualizacao.setDtEstorno(item.getDtEstorno());
            atualizacao.setDsMotivo(item.getDsMotivo());
            atualizacao.setVlEstorno(item.getVlEstorno());
            atualizacao.setIdTipoAtualizacaoCredito(item.getIdTipoAtualizacaoCredito());
            atualizacao.setIdTipoCredito(item.getIdTipoCredito());

            // The flush issues the insert now, not at commit. The parent row then exists before
            // link rows referencing it are written, and constraint errors surface inside process.
            entityManager.persist(atualizacao);
            entityManager.flush();

            // If persist or flush throws, compute leaves the key unmapped. A later row with the
            // same key will try to create the parent again.
            return nextId;
        });

        // The branches are checked in order, and the first id not equal to 0 wins. A row carrying
        // both a credit item id and a payment id becomes a credit link. A null id does not equal
        // 0L, so it selects its branch.
        if (!Objects.equals(item.getIdCreditoContribuinteItem(), 0L)) {
            EstornoAtualizacaoMonetariaCreditoCreditoDAId id = new EstornoAtualizacaoMonetariaCreditoCreditoDAId();
            // getReference supplies a proxy for the parent without loading it. The parent exists
            // because it was either preloaded or just flushed.
            id.setAtualizacaoMonetariaCreditoDA(entityManager.getReference(EstornoAtualizacaoMonetariaCreditoDA.class, finalId));
            id.setIdCreditoContribuinteItem(entityManager.getReference(CreditoContribuinteItem.class, item.getIdCreditoContribuinteItem()));
            id.setIdDebitoParcelaReceita(item.getIdDebitoParcelaReceita());

            return new EstornoAtualizacaoMonetariaCreditoCreditoDA(id, item.getVlEstorno());
        } else if (!Objects.equals(item.getIdPagamentoBloqueto(), 0L)) {
            EstornoAtualizacaoMonetariaPagamentoDAId id = new EstornoAtualizacaoMonetariaPagamentoDAId();
            id.setEstornoAtualizacaoMonetariaCreditoDA(entityManager.getReference(EstornoAtualizacaoMonetariaCreditoDA.class, finalId));
            id.setIdDebitoParcelaReceita(item.getIdDebitoParcelaReceita());
            id.setIdPagamentoBloqueto(item.getIdPagamentoBloqueto());

            return new EstornoAtualizacaoMonetariaPagamentoDA(id, item.getVlEstorno());
        } else if (!Objects.equals(item.getIdEstornoReajuste(), 0L)) {
            EstornoAtualizacaoMonetariaReajusteDAId id = new EstornoAtualizacaoMonetariaReajusteDAId();
            // Unlike the other three link types, the reajuste key holds the parent's plain id
            // rather than an entity reference.
            id.setIdEstornoAtualizacaoMonetariaCreditoDA(finalId);
            id.setIdDebitoParcelaReceita(item.getIdDebitoParcelaReceita());
            id.setIdReajuste(item.getIdReajuste());
            id.setIdEstornoReajuste(item.getIdEstornoReajuste());

            EstornoAtualizacaoMonetariaReajusteDA reajuste = new EstornoAtualizacaoMonetariaReajusteDA();
            reajuste.setId(id);
            reajuste.setValor(item.getVlEstorno());

            return reajuste;
        } else if (!Objects.equals(item.getIdEstornoParcelamento(), 0L)) {
            EstornoAtualizacaoMonetariaCreditoParcelamentoDAId id = new EstornoAtualizacaoMonetariaCreditoParcelamentoDAId();
            // Installment links are keyed by installment and installment reversal ids plus the
            // parent and the parcel revenue id.
            id.setIdParcelamento(item.getIdParcelamento());
            id.setIdEstornoParcelamento(item.getIdEstornoParcelamento());
            id.setEstornoAtualizacaoMonetariaCreditoDA(entityManager.getReference(EstornoAtualizacaoMonetariaCreditoDA.class, finalId));
            id.setIdDebitoParcelaReceita(item.getIdDebitoParcelaReceita());

            return new EstornoAtualizacaoMonetariaCreditoParcelamentoDA(id, item.getVlEstorno());
        }

        // This is reached only when all four ids equal 0. The exception goes through
        // onProcessError and then to the step's error handling.
        throw new EloValidationException("Registro inválido, não deu match em nenhuma categoria anterior.");

    }

    @OnProcessError
    public void onProcessError(EstornoAtualizacaoMonetariaCreditoDAConsultaDTO item, Exception e) throws JsonProcessingException {
        // The item is serialized as JSON for the log. If that serialization fails,
        // JsonProcessingException is thrown from this listener instead.
        log.error(PREFIXO + "Erro ao processar o objeto: {})", objectMapper.writeValueAsString(item), e);
    }


}
