/*
 * Turns each queried reversal row into one link entity that ties a credit-deduction reversal to a
 * cancellation, a boleto payment, an installment plan or a credit item, and creates the parent
 * reversal record on demand. beforeStep must run first: it reads the job parameters, fills
 * cargaExistente with the reversals already stored for the entity and period, and seeds the
 * reversal number counter. process then builds a key for each row and either reuses the stored id
 * or persists and flushes a new parent. It returns an unsaved child for the writer to persist, so
 * rows sharing a key share one parent.
 */
package br.com.ralronex.tributos.batch.simam.estornodeducaocredito;

import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoCancelamento;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoCancelamentoId;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoCredito;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoCreditoCredito;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoCreditoCreditoId;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoPagamento;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoPagamentoId;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoParcelamento;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoParcelamentoId;
import br.com.ralronex.tributos.domain.simam.EstornoTipoDeducaoCredito;
import br.com.ralronex.tributos.dto.simam.EstornoDeducaoCreditoConsultaDTO;
import br.com.ralronex.tributos.repository.EntidadeRepository;
import br.com.ralronex.tributos.repository.SequenceGeneratorRepository;
import br.com.ralronex.tributos.repository.simam.EstornoDeducaoCreditoBatchRepository;
import br.com.ralronex.tributos.repository.simam.EstornoDeducaoCreditoRepository;
import br.com.ralronex.tributos.util.DateUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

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
import org.springframework.stereotype.Component;

/**
 * Step scope gives each step execution its own instance, so the key cache, the counter and the
 * year start empty and are filled again by beforeStep.
 */
@StepScope
@Component
@RequiredArgsConstructor
@Slf4j
public class EstornoDeducaoCreditoBatchProcessor implements ItemProcessor<EstornoDeducaoCreditoConsultaDTO, EstornoTipoDeducaoCredito> {


    /**
     * Prefix of every log message this processor writes.
     */
    private static final String ESTORNO_DEDUCAO_CREDITO = "SIM-AM - Estorno Deduções de Créditos - ";
    /**
     * Next reversal number to hand out; getAndIncrement returns the current value, so if the
     * repository reports 5 the first new reversal gets 5 and the next one 6.
     */
    private final AtomicLong ultimoNrEstorno = new AtomicLong(0);
    /**
     * Maps a reversal key to the id of its parent record; it is seeded with rows already stored
     * and then extended by process, so each key gets one parent per step.
     */
    private final Map<String, Long> cargaExistente = new ConcurrentHashMap<>();

    private final EntityManager entityManager;

    private final SequenceGeneratorRepository sequenceGeneratorRepository;

    private final EstornoDeducaoCreditoBatchRepository estornoDeducaoCreditoBatchRepository;

    private final EstornoDeducaoCreditoRepository estornoDeducaoCreditoRepository;

    private final EntidadeRepository entidadeRepository;

    private final ObjectMapper objectMapper;

    /**
     * Year of dataInicial, stamped on every reversal created in this step.
     */
    private Long nrAnoEstorno;

    private StepExecution stepExecution;


    /**
     * Throws NullPointerException when dataInicial, dataFinal or entidade is missing from the job
     * parameters, which stops the step before any item is processed.
     */
    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
        log.info("{}Iniciando geração de dados", ESTORNO_DEDUCAO_CREDITO);
        LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(this.stepExecution.getJobExecution().getJobParameters().getDate("dataInicial")));
        LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(this.stepExecution.getJobExecution().getJobParameters().getDate("dataFinal")));
        Long entidade = Objects.requireNonNull(this.stepExecution.getJobExecution().getJobParameters().getLong("entidade"));
        log.info("{}Iniciando geração de dados - data inicial: {}, data final: {}, entidade: {} ",  ESTORNO_DEDUCAO_CREDITO,dataInicial,dataFinal,entidade);
        // Only the start date's year is used, so a period running into the next year still numbers
        // every new reversal under the start year.
        this.nrAnoEstorno = (long) dataInicial.getYear();
        log.info("{}load da carga existente",ESTORNO_DEDUCAO_CREDITO);

        // Existing reversals are indexed by buildChave(), while process looks them up with its own
        // String.format key, so reuse works only while both produce the same text.
        estornoDeducaoCreditoRepository.getCargaEstornoDeducaoCredito(entidade, dataInicial, dataFinal).forEach(item -> cargaExistente.put(item.buildChave(), item.getId()));

        log.info("{}atualizando último NrEstorno",ESTORNO_DEDUCAO_CREDITO);
        // The counter continues from the number the repository reports for the start year, the
        // same year stored in nrAnoEstorno.
        ultimoNrEstorno.set(estornoDeducaoCreditoBatchRepository.findNextNrEstornoByExercicio((long) dataInicial.getYear()));
    }

    /**
     * The checks run in order: cancellation, then boleto payment, then installment plan. A row
     * whose cancellation, payment and installment ids all equal 0 falls through to the credit-item
     * link.
     */
    @Override
    public EstornoTipoDeducaoCredito process(EstornoDeducaoCreditoConsultaDTO dto) {

        // The key fields are joined by hyphens: deduction 12, deduction year Y, act 7, reversal
        // date D and credit type 3 give "12-Y-7-D-3". dtEstorno must be set, because toString is
        // called on it.
        String chave = String.format("%d-%d-%d-%s-%d", dto.getNrDeducao(), dto.getNrAnoDeducao(), dto.getIdAto(), dto.getDtEstorno().toString(), dto.getIdTipoCredito());

        // reaproveita o estorno já existente para a chave ou gera um novo
        Long finalId = cargaExistente.compute(chave, (k,v) ->{
            // ConcurrentHashMap.compute runs this function atomically per key, so a key never gets
            // two parents; an existing mapping is returned unchanged.
            if(Objects.nonNull(v)){
                return v;
            }
            // The id comes from a database sequence rather than JPA generation, so it is known
            // before persist and can be stored in the map.
            Long nextVal = sequenceGeneratorRepository.getNextVal("s05IDTCEDEDUCAOCREDITOEST");
            EstornoDeducaoCredito estornoDeducaoCredito = new EstornoDeducaoCredito();
            estornoDeducaoCredito.setId(nextVal);
            estornoDeducaoCredito.setNrDeducao(dto.getNrDeducao());
            estornoDeducaoCredito.setNrAnoDeducao(dto.getNrAnoDeducao());
            estornoDeducaoCredito.setCdControleLeiAto(dto.getIdAto());
            estornoDeducaoCredito.setDtEstorno(dto.getDtEstorno());
            estornoDeducaoCredito.setVlEstorno(dto.getVlEstorno());
            estornoDeducaoCredito.setDsMotivo(dto.getDsMotivo());
            // A number is taken only when a new parent is created; reused keys do not consume one.
            estornoDeducaoCredito.setNrEstorno(ultimoNrEstorno.getAndIncrement());
            estornoDeducaoCredito.setNrAnoEstorno(nrAnoEstorno);
            estornoDeducaoCredito.setIdTipoCredito(dto.getIdTipoCredito());
            log.info("{}gerando novo registro -> {} ({}/{})", ESTORNO_DEDUCAO_CREDITO, nextVal, estornoDeducaoCredito.getNrEstorno(), estornoDeducaoCredito.getNrAnoEstorno());
            // persist and flush write the parent row now, because the child links returned below
            // refer to it through getReference proxies and are saved later by the writer. If
            // either call throws, compute propagates the exception and leaves no mapping for the
            // key.
            entityManager.persist(estornoDeducaoCredito);
            entityManager.flush();

            return nextVal;
        });

        // The cancellation link is keyed by parent, debt installment, entity, fiscal year and
        // cancellation id, and it carries the reversed amount.
        if(!Objects.equals(dto.getIdCancelamento(), 0L)){
            EstornoDeducaoCancelamentoId id = new EstornoDeducaoCancelamentoId();
            // getReference builds proxies without loading the rows, so these ids are only checked
            // when the writer flushes.
            id.setEstornoDeducaoCredito(entityManager.getReference(EstornoDeducaoCredito.class, finalId));
            id.setDebitoParcelaTributo(entityManager.getReference(DebitoParcelaTributo.class, dto.getIdDebitoParcelaReceita()));
            id.setEntidade(entidadeRepository.getOne(dto.getEntidade()));
            id.setExercicio(dto.getExercicio());
            id.setIdCancelamento(dto.getIdCancelamento());
            EstornoDeducaoCancelamento estornoDeducaoCancelamento = new EstornoDeducaoCancelamento();
            estornoDeducaoCancelamento.setId(id);
            estornoDeducaoCancelamento.setValor(dto.getVlEstorno());
            return estornoDeducaoCancelamento;
        }else if(!Objects.equals(dto.getIdPagamentoBloqueto(), 0L)){
            EstornoDeducaoPagamentoId id = new EstornoDeducaoPagamentoId();
            id.setEstornoDeducaoCredito(entityManager.getReference(EstornoDeducaoCredito.class, finalId));
            id.setIdPagamentoBoleto(dto.getIdPagamentoBloqueto());
            id.setDebitoParcelaTributo(entityManager.getReference(DebitoParcelaTributo.class, dto.getIdDebitoParcelaReceita()));
            EstornoDeducaoPagamento estornoDeducaoPagamento = new EstornoDeducaoPagamento();
            estornoDeducaoPagamento.setId(id);
            estornoDeducaoPagamento.setValor(dto.getVlEstorno());
            return estornoDeducaoPagamento;
        }else if(!Objects.equals(dto.getIdParcelamento(), 0L)){
            EstornoDeducaoParcelamentoId id = new EstornoDeducaoParcelamentoId();
            id.setEstornoDeducaoCredito(entityManager.getReference(EstornoDeducaoCredito.class, finalId));
            id.setIdParcelamento(dto.getIdParcelamento());
            id.setIdEstornoParcelamento(dto.getIdEstornoParcelamento());
            id.setIdDebitoReceita(dto.getIdDebitoParcelaReceita());
            EstornoDeducaoParcelamento estornoDeducaoParcelamento = new EstornoDeducaoParcelamento();
            estornoDeducaoParcelamento.setId(id);
            estornoDeducaoParcelamento.setValor(dto.getVlEstorno());
            return estornoDeducaoParcelamento;
        }else{
            EstornoDeducaoCreditoCreditoId id = new EstornoDeducaoCreditoCreditoId();
            id.setEstornoDeducaoCredito(entityManager.getReference(EstornoDeducaoCredito.class, finalId));
            id.setCreditoContribuinteItem(dto.getIdCreditoContribuinteItem());
            id.setIdDebitoParcelaReceita(dto.getIdDebitoParcelaReceita());
            EstornoDeducaoCreditoCredito estornoDeducaoCreditoCredito = new EstornoDeducaoCreditoCredito();
            estornoDeducaoCreditoCredito.setId(id);
            return estornoDeducaoCreditoCredito;
        }

    }


    /**
     * Logs the failing item as JSON; a serialisation error is thrown from this listener rather
     * than logged.
     */
    @OnProcessError
    public void onProcessError(EstornoDeducaoCreditoConsultaDTO item, Exception e) throws JsonProcessingException {
        log.error("{}erro: {}\n{})", ESTORNO_DEDUCAO_CREDITO, e.getMessage(), objectMapper.writeValueAsString(item));
    }

}
