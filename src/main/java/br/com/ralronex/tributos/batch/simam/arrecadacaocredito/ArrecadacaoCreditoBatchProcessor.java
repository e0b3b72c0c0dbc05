/*
 * Turns each row read for the collection-credit step into a link entity that points at a
 * collection-credit header, creating each header at most once. beforeStep must run first: it reads
 * the job parameters, fixes the collection year from the start date, seeds the running number and
 * preloads the header ids that already exist for the entity and period. process builds a composite
 * key for the row and reuses the cached header id, or persists a new header and caches its id. It
 * then returns one of six link types, chosen by the row's flags. When process throws,
 * onProcessError logs the failing row as JSON.
 */
package br.com.ralronex.tributos.batch.simam.arrecadacaocredito;

import br.com.ralronex.tributos.domain.CreditoContribuinteItem;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.PagamentoDebito;
import br.com.ralronex.tributos.domain.PagamentoDebitoId;
import br.com.ralronex.tributos.domain.pagamentocredito.PagamentoCreditoReceita;
import br.com.ralronex.tributos.domain.simam.ArrecadacaoCredito;
import br.com.ralronex.tributos.domain.simam.ArrecadacaoCreditoCreditoContribuinte;
import br.com.ralronex.tributos.domain.simam.ArrecadacaoCreditoCreditoContribuinteId;
import br.com.ralronex.tributos.domain.simam.ArrecadacaoCreditoDevolucao;
import br.com.ralronex.tributos.domain.simam.ArrecadacaoCreditoDevolucaoId;
import br.com.ralronex.tributos.domain.simam.ArrecadacaoCreditoPagamento;
import br.com.ralronex.tributos.domain.simam.ArrecadacaoCreditoPagamentoCredito;
import br.com.ralronex.tributos.domain.simam.ArrecadacaoCreditoPagamentoId;
import br.com.ralronex.tributos.domain.simam.ArrecadacaoCreditoPagamentoReabilitado;
import br.com.ralronex.tributos.domain.simam.ArrecadacaoCreditoRetencaoContabil;
import br.com.ralronex.tributos.domain.simam.TipoArrecadacaoCredito;
import br.com.ralronex.tributos.dto.TipoArrecadacao;
import br.com.ralronex.tributos.dto.diarioarrecadacao.TipoOrigemReceita;
import br.com.ralronex.tributos.dto.simam.ArrecadacaoCreditoConsultaDTO;
import br.com.ralronex.tributos.repository.SequenceGeneratorRepository;
import br.com.ralronex.tributos.repository.simam.ArrecadacaoCreditoRepository;
import br.com.ralronex.tributos.util.DateUtils;

import com.fasterxml.jackson.databind.ObjectMapper;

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
import org.springframework.stereotype.Component;

@Component
@StepScope
@RequiredArgsConstructor
public class ArrecadacaoCreditoBatchProcessor implements ItemProcessor<ArrecadacaoCreditoConsultaDTO, TipoArrecadacaoCredito> {

    private final static Logger LOGGER = LoggerFactory.getLogger(ArrecadacaoCreditoBatchProcessor.class);
    private final static String PREFIXO = "SIM-AM - Arrecadação de Crédito - ";

    /**
     * Maps a composite key to its header id, filled from the database in beforeStep and from new
     * headers in process; compute on a ConcurrentHashMap runs the create function atomically per
     * key, so one key never yields two headers.
     */
    private final Map<String, Long> cargaExistente = new ConcurrentHashMap<>();
    /**
     * Holds the number the next new header receives; getAndIncrement hands out the current value,
     * so a seed of 120 gives 120 to the first new header and 121 to the next.
     */
    private final AtomicLong ultimoNrArrecadacao = new AtomicLong(0L);

    /**
     * Taken from the start date's year only, so a period spanning two years still files every
     * header under the first year.
     */
    private Long nrAnoArrecadacao;
    private StepExecution stepExecution;

    private final EntityManager entityManager;
    private final SequenceGeneratorRepository sequenceGeneratorRepository;
    private final ArrecadacaoCreditoRepository arrecadacaoCreditoRepository;
    private final ObjectMapper objectMapper;

    @BeforeStep
    public void beforeStep(final StepExecution stepExecution) {
        this.stepExecution = stepExecution;

        LOGGER.info(PREFIXO + "Iniciando geração de dados");

        // requireNonNull makes the step fail at once if a required job parameter is absent,
        // instead of failing later inside a query.
        LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(this.stepExecution.getJobExecution().getJobParameters().getDate("dataInicial")));
        LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(this.stepExecution.getJobExecution().getJobParameters().getDate("dataFinal")));
        Long entidade = Objects.requireNonNull(this.stepExecution.getJobExecution().getJobParameters().getLong("entidade"));

        LOGGER.info(PREFIXO + "Iniciando geração de dados - data inicial: {}, data final: {}, entidade: {} ", dataInicial, dataFinal, entidade);

        // For a start date of 2023-03-01 this yields 2023, which feeds the number lookup, every
        // key and every new header.
        nrAnoArrecadacao = (long) dataInicial.getYear();

        LOGGER.info(PREFIXO + "Atualizando último NrArrecadacao");

        ultimoNrArrecadacao.set(arrecadacaoCreditoRepository.findNextNrArrecadacaoByExercicio(nrAnoArrecadacao));

        LOGGER.info(PREFIXO + "load da carga existente");

        // Keys returned by getChave must match the format built in process exactly; any mismatch
        // misses the cache and creates a duplicate header.
        arrecadacaoCreditoRepository.getCargaExistente(entidade, dataInicial, dataFinal)
                .forEach(item -> cargaExistente.put(item.getChave(), item.getIdTceArrTipoCredito()));
    }

    @Override
    public TipoArrecadacaoCredito process(ArrecadacaoCreditoConsultaDTO consulta) {
        // Joins the year and nine row fields with hyphens, for example
        // 2023-1-2-55-2022-0-0-3-2023-7; a null field is printed as the text null, which still
        // forms a distinct key.
        final String chave = String.format("%d-%d-%d-%d-%d-%d-%d-%d-%d-%d",
                nrAnoArrecadacao,
                consulta.getIdTipoOrigemReceita(),
                consulta.getIdTipoArrecadacao(),
                consulta.getNrCredito(),
                consulta.getNrAnoCredito(),
                consulta.getNrDivida(),
                consulta.getNrAnoDivida(),
                consulta.getNrMes(),
                consulta.getNrAno(),
                consulta.getIdTipoCredito()
        );

        // An existing mapping is returned untouched, so the header's value comes from the first
        // row seen for a key and later rows with that key never change it.
        Long finalId = cargaExistente.compute(chave, (k, v) -> {
            if(Objects.nonNull(v)){
                return v;
            }

            // The id is drawn from the sequence before persisting so it can be set on the entity,
            // logged, cached and returned.
            Long nextId = sequenceGeneratorRepository.getNextVal("S05IDTCEARRTIPOCREDITO");

            ArrecadacaoCredito arrecadacaoCredito = new ArrecadacaoCredito();
            arrecadacaoCredito.setId(nextId);
            arrecadacaoCredito.setTipoOrigemReceita(TipoOrigemReceita.fromValue(consulta.getIdTipoOrigemReceita()));
            arrecadacaoCredito.setTipoArrecadacao(TipoArrecadacao.fromValue(consulta.getIdTipoArrecadacao()));
            arrecadacaoCredito.setNrAnoArrecadacao(nrAnoArrecadacao);
            // A number is used up only when a new header is created; items that hit the cache
            // leave the counter unchanged.
            arrecadacaoCredito.setNrArrecadacao(ultimoNrArrecadacao.getAndIncrement());
            arrecadacaoCredito.setValorArrecadacao(consulta.getVlArrecadacao());
            arrecadacaoCredito.setNrCredito(consulta.getNrCredito());
            arrecadacaoCredito.setNrAnoCredito(consulta.getNrAnoCredito());
            arrecadacaoCredito.setNrDivida(consulta.getNrDivida());
            arrecadacaoCredito.setNrAnoDivida(consulta.getNrAnoDivida());
            arrecadacaoCredito.setNrMes(consulta.getNrMes());
            arrecadacaoCredito.setNrAno(consulta.getNrAno());
            arrecadacaoCredito.setIdTipoCredito(consulta.getIdTipoCredito());

            LOGGER.info(PREFIXO + "Gerando novo registro -> {} ({}/{})", nextId, arrecadacaoCredito.getNrArrecadacao(), arrecadacaoCredito.getNrAnoArrecadacao());

            entityManager.persist(arrecadacaoCredito);
            // Flushing forces the insert now, so a database error is raised inside this item's
            // processing and reaches onProcessError, and the header row exists before links that
            // reference it are written.
            entityManager.flush();

            return nextId;
        });

        // The flags are tested in a fixed order and the first true one decides the result type; a
        // row with none set falls through to the plain payment link at the end.
        if(consulta.isRetencaoContabil()){
            ArrecadacaoCreditoRetencaoContabil retencaoContabil = new ArrecadacaoCreditoRetencaoContabil();
            retencaoContabil.setId(consulta.getIdRetencaoContabil());
            retencaoContabil.setIdTceArrTipoCredito(finalId);
            return retencaoContabil;
        }

        if(consulta.isCreditoContribuinte()){
            ArrecadacaoCreditoCreditoContribuinteId id = new ArrecadacaoCreditoCreditoContribuinteId();
            // getReference supplies proxies carrying only the ids, so building the link issues no
            // query for the header, item or installment.
            id.setArrecadacaoCredito(entityManager.getReference(ArrecadacaoCredito.class, finalId));
            id.setCreditoContribuinteItem(entityManager.getReference(CreditoContribuinteItem.class, consulta.getIdCreditoContribuinteItem()));
            id.setParcelaTributo(entityManager.getReference(DebitoParcelaTributo.class, consulta.getIdDebitoParcelaReceita()));
            return new ArrecadacaoCreditoCreditoContribuinte(id, consulta.getVlArrecadacao());
        }

        if(consulta.isDevolucaoCredito()){
            ArrecadacaoCreditoDevolucaoId id = new ArrecadacaoCreditoDevolucaoId();
            id.setIdTceArrTipoCredito(finalId);
            id.setIdDevolucaoCredito(consulta.getIdDevolucaoCredito());
            id.setSequenciaItem(consulta.getSequenciaItem());
            id.setSequenciaDebito(consulta.getSequenciaDebito());
            return new ArrecadacaoCreditoDevolucao(id, consulta.getVlArrecadacao());
        }

        if(consulta.isReabilitacaoPagamento()){
            // The static factory copies the row's fields and the header id is attached afterwards.
            return ArrecadacaoCreditoPagamentoReabilitado.from(consulta).withIdTceArrTipoCreditoAs(finalId);
        }

        if(consulta.isPagamentoCredito()){
            ArrecadacaoCreditoPagamentoCredito pagamentoCredito = new ArrecadacaoCreditoPagamentoCredito();

            pagamentoCredito.setArrecadacaoCredito(entityManager.getReference(ArrecadacaoCredito.class, finalId));
            pagamentoCredito.setPagamentoCreditoReceita(entityManager.getReference(PagamentoCreditoReceita.class, consulta.getIdPagamentoCreditoReceita()));
            pagamentoCredito.setParcelaTributo(entityManager.getReference(DebitoParcelaTributo.class, consulta.getIdDebitoParcelaReceita()));
            pagamentoCredito.setValor(consulta.getVlArrecadacao());

            return pagamentoCredito;
        }

        // Default case: the payment-debit reference is addressed by a composite key of the boleto
        // payment id and the installment reference.
        ArrecadacaoCreditoPagamentoId id = new ArrecadacaoCreditoPagamentoId();
        id.setArrecadacaoCredito(entityManager.getReference(ArrecadacaoCredito.class, finalId));
        PagamentoDebitoId pagamentoDebitoId = new PagamentoDebitoId();
        pagamentoDebitoId.setIdPagamentoBoleto(consulta.getIdPagamentoBloqueto());
        pagamentoDebitoId.setDebitoParcelaTributo(entityManager.getReference(DebitoParcelaTributo.class, consulta.getIdDebitoParcelaReceita()));
        id.setPagamentoDebito(entityManager.getReference(PagamentoDebito.class, pagamentoDebitoId));

        return new ArrecadacaoCreditoPagamento(id, consulta.getVlArrecadacao());
    }

    /**
     * Spring Batch calls this when process throws; the JSON dump of the row can itself throw,
     * which is why the method declares Exception.
     */
    @OnProcessError
    public void onProcessError(ArrecadacaoCreditoConsultaDTO item, Exception e) throws Exception {
        LOGGER.error(PREFIXO + "Erro: {}\n{})", e.getMessage(), objectMapper.writeValueAsString(item));
    }
}
