/*
 * Turns each queried reversal row into one child link record, and creates the parent reversal
 * (EstornoArrecadacaoCredito) once per key made of collection number, collection year and reversal
 * date. Before the step, the year of dataInicial fixes the reversal year and the next reversal
 * number is fetched. Reversals already stored for the entity and period are loaded into the key
 * map, so rerunning a period reuses their ids. process then finds or creates the parent id and
 * returns a retention, taxpayer-credit or payment link that the writer saves. The map and counter
 * last for one step run because the bean is step scoped.
 */
package br.com.ralronex.tributos.batch.simam.estornoarrecadacaocredito;

import br.com.ralronex.tributos.domain.CreditoContribuinteItem;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.PagamentoDebito;
import br.com.ralronex.tributos.domain.PagamentoDebitoId;
import br.com.ralronex.tributos.domain.simam.EstornoArrecadacaoCredito;
import br.com.ralronex.tributos.domain.simam.EstornoArrecadacaoCreditoCreditoContribuinte;
import br.com.ralronex.tributos.domain.simam.EstornoArrecadacaoCreditoCreditoContribuinteId;
import br.com.ralronex.tributos.domain.simam.EstornoArrecadacaoCreditoPagamento;
import br.com.ralronex.tributos.domain.simam.EstornoArrecadacaoCreditoPagamentoId;
import br.com.ralronex.tributos.domain.simam.EstornoArrecadacaoCreditoRetencaoContabil;
import br.com.ralronex.tributos.domain.simam.EstornoTipoArrecadacaoCredito;
import br.com.ralronex.tributos.dto.simam.EstornoArrecadacaoCreditoConsultaDTO;
import br.com.ralronex.tributos.repository.SequenceGeneratorRepository;
import br.com.ralronex.tributos.repository.simam.EstornoArrecadacaoCreditoRepository;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;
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

import static br.com.ralronex.tributos.util.DateUtils.dateToLocalDate;
import static java.util.Objects.nonNull;
import static java.util.Objects.requireNonNull;

@Component
@StepScope
@RequiredArgsConstructor
public class EstornoArrecadacaoCreditoBatchProcessor implements ItemProcessor<EstornoArrecadacaoCreditoConsultaDTO, EstornoTipoArrecadacaoCredito> {

    private static final Logger LOGGER = LoggerFactory.getLogger(EstornoArrecadacaoCreditoBatchProcessor.class);

    private static final String PREFIXO = "SIM-AM - Estorno Arrecadação de Crédito - ";

    /**
     * Maps the text key built in process to the parent reversal id. It is filled from the database
     * in beforeStep and gains an entry for each new reversal.
     */
    private final Map<String, Long> cargaExistente = new ConcurrentHashMap<>();

    /**
     * Next reversal number to hand out. getAndIncrement gives each new reversal the current value,
     * so if the repository returns 5, the first new reversal gets 5 and the next gets 6.
     */
    private final AtomicLong ultimoNrEstorno = new AtomicLong(0);

    /**
     * Reversal year stamped on every new reversal. It is taken from the year of dataInicial, even
     * when the period runs into another year.
     */
    private Long nrAnoEstorno;

    private StepExecution stepExecution;

    private final EntityManager entityManager;

    private final SequenceGeneratorRepository sequenceGeneratorRepository;

    private final EstornoArrecadacaoCreditoRepository estornoArrecadacaoCreditoRepository;

    private final ObjectMapper objectMapper;

    /**
     * Must run before process, because it sets the year, counter and map that process reads. A
     * missing dataInicial, dataFinal or entidade parameter fails the step here through
     * requireNonNull.
     */
    @BeforeStep
    public void beforeStep(final StepExecution stepExecution) {
        this.stepExecution = stepExecution;
        LOGGER.info(PREFIXO + "Iniciando geração de dados");

        var dataInicial = dateToLocalDate(requireNonNull(this.stepExecution.getJobExecution().getJobParameters().getDate("dataInicial")));
        var dataFinal = dateToLocalDate(requireNonNull(this.stepExecution.getJobExecution().getJobParameters().getDate("dataFinal")));
        var entidade = requireNonNull(this.stepExecution.getJobExecution().getJobParameters().getLong("entidade"));

        LOGGER.info(PREFIXO + "Iniciando geração de dados - data inicial: {}, data final: {}, entidade: {} ",
                dataInicial, dataFinal, entidade
        );

        this.nrAnoEstorno = (long) dataInicial.getYear();
        this.ultimoNrEstorno.set(estornoArrecadacaoCreditoRepository.findNextNrEstornoByExercicio(this.nrAnoEstorno));

        LOGGER.info(PREFIXO + "load da carga existente");
        // Reuse works only if getChave yields the same text that process builds for the same row.
        estornoArrecadacaoCreditoRepository.getCargaExistente(entidade, dataInicial, dataFinal)
                .forEach(item -> this.cargaExistente.put(item.getChave(), item.getIdTceArrTipoCreditoEst()));

    }

    @Override
    public EstornoTipoArrecadacaoCredito process(EstornoArrecadacaoCreditoConsultaDTO item) {
        // The key is the collection number, a dash, the collection year, a dash, then the text of
        // dtEstorno. For example, numbers 10 and 7 give "10-7-" followed by the date text.
        var chave = String.format("%d-%d-%s", item.getNrArrecadacao(), item.getNrAnoArrecadacao(), item.getDtEstorno().toString());

        // reaproveita o estorno já gerado para a chave ou cria e persiste um novo
        var finalId = this.cargaExistente.compute(chave, (k, v) -> {

            // An id already in the map, whether loaded or created earlier in this step, is
            // returned unchanged, so rows sharing a key link to one parent.
            if (nonNull(v)) {
                return v;
            }

            // The new parent id comes from the named database sequence, not from the entity
            // mapping.
            var nextId = sequenceGeneratorRepository.getNextVal("s05IDTCEARRTIPOCREDITOEST");
            var estornoarrecadacaoCredito = new EstornoArrecadacaoCredito();

            estornoarrecadacaoCredito.setId(nextId);
            estornoarrecadacaoCredito.setNrAnoEstorno(this.nrAnoEstorno);
            estornoarrecadacaoCredito.setNrEstorno(this.ultimoNrEstorno.getAndIncrement());
            estornoarrecadacaoCredito.setNrArrecadacao(item.getNrArrecadacao());
            estornoarrecadacaoCredito.setNrAnoArrecadacao(item.getNrAnoArrecadacao());
            estornoarrecadacaoCredito.setVlEstorno(item.getVlEstorno());
            estornoarrecadacaoCredito.setDtEstorno(item.getDtEstorno());
            // nrAno and nrMes come from the reversal date itself, unlike nrAnoEstorno.
            estornoarrecadacaoCredito.setNrAno((long) item.getDtEstorno().getYear());
            estornoarrecadacaoCredito.setNrMes((long) item.getDtEstorno().getMonthValue());

            LOGGER.info(PREFIXO + "Gerando novo registro -> {} ({}/{})", nextId, estornoarrecadacaoCredito.getNrArrecadacao(),
                    estornoarrecadacaoCredito.getNrAnoArrecadacao()
            );

            // Persisting and flushing inside compute writes the parent row before its id enters
            // the map and before the writer saves child rows that reference it. If this throws, no
            // id is stored for the key.
            entityManager.persist(estornoarrecadacaoCredito);
            entityManager.flush();

            return nextId;
        });

        // Order matters here: a positive retention id wins over a credit item id, and a row with
        // neither id positive becomes a payment link.
        if (item.getIdRetencao() > 0) {
            EstornoArrecadacaoCreditoRetencaoContabil eacrc = new EstornoArrecadacaoCreditoRetencaoContabil();
            // The retention record keeps the retention's own id and only points at the parent
            // reversal id.
            eacrc.setId(item.getIdRetencao());
            eacrc.setIdTceArrTipoCreditoEst(finalId);
            return eacrc;
        } else if (item.getIdCreditoContribuinteItem() > 0) {

            EstornoArrecadacaoCreditoCreditoContribuinteId id = new EstornoArrecadacaoCreditoCreditoContribuinteId();
            // getReference supplies entity proxies by id without loading rows, which is enough to
            // fill the composite key.
            id.setEstornoArrecadacaoCredito(entityManager.getReference(EstornoArrecadacaoCredito.class, finalId));
            id.setCreditoContribuinteItem(
                    entityManager.getReference(CreditoContribuinteItem.class, item.getIdCreditoContribuinteItem())
            );
            id.setParcelaTributo(entityManager.getReference(DebitoParcelaTributo.class, item.getIdDebitoParcelaReceita()));

            return new EstornoArrecadacaoCreditoCreditoContribuinte(id, item.getVlEstorno());
        } else {
            EstornoArrecadacaoCreditoPagamentoId id = new EstornoArrecadacaoCreditoPagamentoId();
            id.setEstornoArrecadacaoCredito(entityManager.getReference(EstornoArrecadacaoCredito.class, finalId));

            // The payment is addressed by its composite key of payment slip id and debt
            // installment.
            PagamentoDebitoId pagamentoDebitoId = new PagamentoDebitoId();
            pagamentoDebitoId.setIdPagamentoBoleto(item.getIdPagamentoBloqueto());
            pagamentoDebitoId.setDebitoParcelaTributo(
                    entityManager.getReference(DebitoParcelaTributo.class, item.getIdDebitoParcelaReceita())
            );

            id.setPagamentoDebito(entityManager.getReference(PagamentoDebito.class, pagamentoDebitoId));

            return new EstornoArrecadacaoCreditoPagamento(id, item.getVlEstorno());
        }
    }

    /**
     * Logs the error message together with the failing row serialized as JSON. A serialization
     * failure is thrown from here.
     */
    @OnProcessError
    public void onProcessError(EstornoArrecadacaoCreditoConsultaDTO item, Exception e) throws Exception {
        LOGGER.error(PREFIXO + "Erro: {}\n{})", e.getMessage(), objectMapper.writeValueAsString(item));
    }
}
