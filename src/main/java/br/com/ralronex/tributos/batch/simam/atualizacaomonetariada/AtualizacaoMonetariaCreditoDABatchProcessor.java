/*
 * Turns each monetary-update query row into one link record typed as
 * TipoAtualizacaoMonetariaCreditoDA. Every link points to a single AtualizacaoMonetariaCreditoDA
 * header per key. beforeStep must run before process: it rebuilds a temporary table in its own
 * transaction, loads existing headers into cargaExistente, and seeds the NrAtualizacao counter.
 * process then finds or creates the header for the row's key, adds the row's value to the header
 * total, and builds the link entity chosen by the row's type flags. Processing errors are logged
 * together with the row serialized to JSON.
 */
package br.com.ralronex.tributos.batch.simam.atualizacaomonetariada;

import br.com.ralronex.tributos.domain.CreditoContribuinteItem;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCreditoCreditoDA;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCreditoCreditoDAId;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCreditoDA;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCreditoPagamentoReabilitadoDa;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCreditoParcelamentoDA;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCreditoParcelamentoDAId;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCreditoParcelamentoReabilitadoDA;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCreditoParcelamentoReabilitadoDAId;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaPagamentoDA;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaPagamentoDAId;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaReajusteDA;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaReajusteDAId;
import br.com.ralronex.tributos.domain.simam.TipoAtualizacaoMonetariaCreditoDA;
import br.com.ralronex.tributos.dto.simam.AtualizacaoMonetariaCreditoDAConsultaDTO;
import br.com.ralronex.tributos.dto.simam.LancamentoCreditoConsultaDTO;
import br.com.ralronex.tributos.repository.SequenceGeneratorRepository;
import br.com.ralronex.tributos.repository.simam.AtualizacaoMonetariaCreditoDARepository;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.annotation.OnProcessError;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.interceptor.DefaultTransactionAttribute;

@Component
@StepScope
@RequiredArgsConstructor
public class AtualizacaoMonetariaCreditoDABatchProcessor
        implements ItemProcessor<AtualizacaoMonetariaCreditoDAConsultaDTO, TipoAtualizacaoMonetariaCreditoDA> {
    private static final Logger LOGGER = LoggerFactory.getLogger(AtualizacaoMonetariaCreditoDABatchProcessor.class);
    /**
     * Prefix placed on every log message from this processor.
     */
    private static String PREFIXO = "SIM-AM - Atualização Monetária da Dívida Ativa - ";

    /**
     * Next NrAtualizacao to hand out. It stays 0 until beforeStep seeds it. If seeded with 41, the
     * first two new headers get 41 and 42.
     */
    private AtomicLong ultimoNrAtualizacao = new AtomicLong(0);
    @Autowired
    private PlatformTransactionManager transactionManager;
    private Long nrAnoAtualizacao;
    private StepExecution stepExecution;
    /**
     * Maps each header key, in the format built in process, to the header id. Per-key compute on
     * ConcurrentHashMap is atomic, so one key never gets two headers through this map.
     */
    private final Map<String, Long> cargaExistente = new ConcurrentHashMap<>();
    private final EntityManager entityManager;
    private final SequenceGeneratorRepository sequenceGeneratorRepository;
    private final AtualizacaoMonetariaCreditoDARepository atualizacaoMonetariaCreditoDARepository;
    private final ObjectMapper objectMapper;


    @BeforeStep
    public void beforeStep(final StepExecution stepExecution) {
        this.stepExecution = stepExecution;

        LOGGER.info(PREFIXO + "Iniciando geração de dados");

        LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(this.stepExecution.getJobExecution()
                .getJobParameters()
                .getDate("dataInicial")));

        LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(this.stepExecution.getJobExecution()
                .getJobParameters()
                .getDate("dataFinal")));

        Long entidade = Objects.requireNonNull(this.stepExecution.getJobExecution()
                .getJobParameters().getLong("entidade"));

        // REQUIRES_NEW makes the clear and the fill commit together, apart from any surrounding
        // transaction. If either one throws, both are rolled back.
        doInTransaction(
                () -> {
                    LOGGER.info(PREFIXO + "Limpando tabela temporária");
                    atualizacaoMonetariaCreditoDARepository.limparTabelaTemporaria();
                    LOGGER.info(PREFIXO + "Inserindo registros na tabela temporária");
                    atualizacaoMonetariaCreditoDARepository.preencherTabelaTemporaria(dataInicial, dataFinal);
                }
        );

        LOGGER.info(PREFIXO + "Iniciando geração de dados - data inicial: {}, data final: {}, entidade: {} ",
                dataInicial, dataFinal, entidade
        );

        // Year of dataInicial; for example, 2023-03-01 gives 2023. It is stored on every new
        // header.
        nrAnoAtualizacao = (long) dataInicial.getYear();

        LOGGER.info(PREFIXO + "load da carga existente");
        // Existing headers are reused only if the keys returned here match the chave format built
        // in process. Otherwise a duplicate header would be created for the same data.
        atualizacaoMonetariaCreditoDARepository.getCargaExistente(dataInicial, dataFinal)
                .forEach(item -> cargaExistente.put(item.getChave(), item.getIdTceAtualizamoneCredDA()));

        LOGGER.info(PREFIXO + "Atualizando último NrAtualizacao");
        // Seeds the counter for the same year that goes into nrAnoAtualizacao.
        ultimoNrAtualizacao.set(atualizacaoMonetariaCreditoDARepository
                .findNextNrAtualizacaoByExercicio((long) dataInicial.getYear()));

    }


    /**
     * Runs the block in a new transaction. On a RuntimeException or Error it rolls back and
     * rethrows; otherwise it commits. A Runnable cannot throw checked exceptions.
     */
    private void doInTransaction(Runnable runnable) {
        TransactionStatus transaction = transactionManager.getTransaction(
                new DefaultTransactionAttribute(TransactionDefinition.PROPAGATION_REQUIRES_NEW));
        try {
            runnable.run();
        } catch (RuntimeException | Error e) {
            transactionManager.rollback(transaction);
            throw e;
        }
        // The commit sits outside the try, so a failure during commit is not followed by a
        // rollback call here.
        transactionManager.commit(transaction);
    }


    @Override
    public TipoAtualizacaoMonetariaCreditoDA process(AtualizacaoMonetariaCreditoDAConsultaDTO consulta) {
        // Header key. For example, type 1, debt 10 from 2022, date 2023-01-31, law act 5 and
        // credit type 3 give "1-10-2022-2023-01-31-5-3".
        final String chave = String.format("%d-%d-%d-%s-%d-%d",
                consulta.getIdTipoAtualizacaoCredito(), consulta.getNrdivida(),
                consulta.getNranodivida(), consulta.getDtAtualizacao().toString(),
                consulta.getCdControleLeiAto(), consulta.getIdTipoCredito());

        // An existing id is returned unchanged. Otherwise the function creates and persists a new
        // header and returns its id, which compute stores. If the function throws, compute leaves
        // the map without that key.
        Long finalId = cargaExistente.compute(chave, (k, v) -> {
            if (Objects.nonNull(v)) {
                return v;
            }

            // The header id comes from this database sequence, not from the NrAtualizacao counter.
            Long nextId = sequenceGeneratorRepository.getNextVal("S05IDTCEATUALIZAMONECREDDA");

            AtualizacaoMonetariaCreditoDA atualizacao = new AtualizacaoMonetariaCreditoDA();
            atualizacao.setId(nextId);
            atualizacao.setDtAtualizacao(consulta.getDtAtualizacao());
            atualizacao.setIdTipoAtualizacaoCredito(consulta.getIdTipoAtualizacaoCredito());
            // getAndIncrement hands out the current value and advances the counter, so each new
            // header gets a distinct number within this step.
            atualizacao.setNrAtualizacao(ultimoNrAtualizacao.getAndIncrement());
            atualizacao.setNrAnoAtualizacao(nrAnoAtualizacao);
            atualizacao.setNrDivida(consulta.getNrdivida());
            atualizacao.setNrAnoDivida(consulta.getNranodivida());
            atualizacao.setCdControleLeiAto(consulta.getCdControleLeiAto());
            atualizacao.setVlAtualizacao(BigDecimal.ZERO);

            atualizacao.setNrDivida(consulta.getNrdivida());
            atualizacao.setNrAnoDivida(consulta.getNranodivida());
            atualizacao.setCdControleLeiAto(consulta.getCdControleLeiAto());
            atualizacao.setIdTipoCredito(consulta.getIdTipoCredito());

            LOGGER.info(PREFIXO + "Gerando novo registro -> {} ({}/{})", nextId, atualizacao.getNrAtualizacao(),
                    atualizacao.getNrAnoAtualizacao());

            entityManager.persist(atualizacao);
            // flush issues the INSERT now, before any link entity that refers to this id is
            // written.
            entityManager.flush();
            return nextId;
        });

        AtualizacaoMonetariaCreditoDA atualizacaoMonetariaDA = entityManager.getReference(AtualizacaoMonetariaCreditoDA.class, finalId);

        // The total accumulates through the managed entity instead of being returned. For example,
        // three rows with the same key and values 10.00, 5.50 and 2.00 add 17.50 to whatever total
        // the header already holds.
        atualizacaoMonetariaDA.setVlAtualizacao(atualizacaoMonetariaDA.getVlAtualizacao().add(consulta.getVlAtualizacao()));

        // The flags are tested in this order, and the first one that is true decides the link
        // type.
        if (consulta.isCreditoContribuinte()) {
            AtualizacaoMonetariaCreditoCreditoDAId id = new AtualizacaoMonetariaCreditoCreditoDAId();
            id.setAtualizacaoMonetariaCreditoDA(entityManager.getReference(AtualizacaoMonetariaCreditoDA.class, finalId));
            id.setIdCreditoContribuinteItem(entityManager.getReference(
                    CreditoContribuinteItem.class, consulta.getIdCreditoContribuinteItem()));
            id.setIdDebitoParcelaReceita(consulta.getIddebitoparcelareceita());
            return new AtualizacaoMonetariaCreditoCreditoDA(id, consulta.getVlAtualizacao());
        } else if (consulta.isPagamento()) {
            AtualizacaoMonetariaPagamentoDAId id = new AtualizacaoMonetariaPagamentoDAId();
            id.setAtualizacaoMonetariaCreditoDA(entityManager.getReference(AtualizacaoMonetariaCreditoDA.class, finalId));
            id.setIdDebitoParcelaReceita(consulta.getIddebitoparcelareceita());
            id.setIdPagamentoBloqueto(consulta.getIdpagamentobloqueto());
            return new AtualizacaoMonetariaPagamentoDA(id, consulta.getVlAtualizacao());
        } else if (consulta.isEstornoParcelamento()) {
            AtualizacaoMonetariaCreditoParcelamentoReabilitadoDAId id = new AtualizacaoMonetariaCreditoParcelamentoReabilitadoDAId();
            // The two parcelamento ids take the header id as a Long, while the credit and payment
            // ids above take an entity reference.
            id.setAtualizacaoMonetariaCreditoDA(finalId);
            id.setIdEstornoParcelamento(consulta.getIdEstornoParcelamento());
            id.setIdDebitoParcelaReceita(consulta.getIddebitoparcelareceita());
            id.setTipoAtualizacaoCredito(consulta.getIdTipoAtualizacaoCredito());
            return new AtualizacaoMonetariaCreditoParcelamentoReabilitadoDA(id, consulta.getVlAtualizacao());
        } else if (consulta.isReajuste()) {
            AtualizacaoMonetariaReajusteDAId id = AtualizacaoMonetariaReajusteDAId.builder()
                    .idAtualizacaoMonetariaDA(finalId)
                    .idReajuste(consulta.getIdReajuste())
                    .idDebitoParcelaReceita(consulta.getIddebitoparcelareceita())
                    .build();

            return new AtualizacaoMonetariaReajusteDA(id, consulta.getVlAtualizacao());
        } else if (consulta.isParcelamento()) {
            AtualizacaoMonetariaCreditoParcelamentoDAId id = new AtualizacaoMonetariaCreditoParcelamentoDAId();
            id.setIdParcelamento(consulta.getIdParcelamento());
            id.setAtualizacaoMonetariaCreditoDA(finalId);
            id.setIdDebitoParcelaReceita(consulta.getIddebitoparcelareceita());
            return new AtualizacaoMonetariaCreditoParcelamentoDA(id, consulta.getVlAtualizacao());
        } else if (consulta.isPagamentoReabilitado()) {
            // Builds the entity from the row and then sets the header id on it.
            return AtualizacaoMonetariaCreditoPagamentoReabilitadoDa.from(consulta)
                    .withIdAtualizaMoneCredDaAs(finalId);
        }

        return null;
    }

    /**
     * Called when process throws. It logs the message and the row as JSON. If serialization fails,
     * JsonProcessingException is thrown from this listener.
     */
    @OnProcessError
    public void onProcessError(AtualizacaoMonetariaCreditoDAConsultaDTO item, Exception e) throws JsonProcessingException {
        LOGGER.error("Erro: {}\n{})", e.getMessage(), objectMapper.writeValueAsString(item));
    }


}
