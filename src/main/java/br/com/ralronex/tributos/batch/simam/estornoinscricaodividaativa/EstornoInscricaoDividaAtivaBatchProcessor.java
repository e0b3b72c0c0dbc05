/*
 * Turns each row read for the debt-registration reversal into an EstornoDebitoInscricaoDividaAtiva
 * that links a reversal header to a debit installment. beforeStep loads the next reversal number
 * for the starting year, plus a map from key to header id for headers already stored for the
 * entity and period. process builds a key for each row. When the map has no id for that key,
 * process persists a new EstornoInscricaoCreditoDividaAtiva header with a sequence id and the next
 * number, so rows that share a key share one header. The returned link item is not persisted here.
 */
package br.com.ralronex.tributos.batch.simam.estornoinscricaodividaativa;

import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.simam.EstornoDebitoInscricaoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.EstornoDebitoInscricaoDividaAtivaID;
import br.com.ralronex.tributos.domain.simam.EstornoInscricaoCreditoDividaAtiva;
import br.com.ralronex.tributos.dto.simam.EstornoDividaAtivaConsultaDTO;
import br.com.ralronex.tributos.repository.SequenceGeneratorRepository;
import br.com.ralronex.tributos.repository.simam.EstornoInscricaoDividaAtivaRepository;
import br.com.ralronex.tributos.util.DateUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.persistence.EntityManager;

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
public class EstornoInscricaoDividaAtivaBatchProcessor
    implements ItemProcessor<EstornoDividaAtivaConsultaDTO, EstornoDebitoInscricaoDividaAtiva> {

    private static final Logger LOGGER = LoggerFactory.getLogger(
        EstornoInscricaoDividaAtivaBatchProcessor.class
    );

    private final ObjectMapper objectMapper;
    private final SequenceGeneratorRepository sequenceGeneratorRepository;
    private final EstornoInscricaoDividaAtivaRepository estornoInscricaoDividaAtivaRepository;
    private final EntityManager entityManager;

    /**
     * This is the next reversal number to hand out: getAndIncrement gives the stored value and
     * then raises it. If the repository returns 15, the first new header gets 15 and the second
     * gets 16.
     */
    private final AtomicLong ultimoNrEstorno = new AtomicLong(0L);
    private Long nrAnoEstorno;
    /**
     * Maps a row key to its header id; beforeStep seeds it and process extends it, for as long as
     * this step-scoped bean lives.
     */
    private Map<String, Long> cargaExistente = new ConcurrentHashMap<>();

    private StepExecution stepExecution;

    public EstornoInscricaoDividaAtivaBatchProcessor(
        ObjectMapper objectMapper,
        SequenceGeneratorRepository sequenceGeneratorRepository,
        EstornoInscricaoDividaAtivaRepository estornoInscricaoDividaAtivaRepository,
        EntityManager entityManager
    ) {
        this.objectMapper = objectMapper;
        this.sequenceGeneratorRepository = sequenceGeneratorRepository;
        this.estornoInscricaoDividaAtivaRepository = estornoInscricaoDividaAtivaRepository;
        this.entityManager = entityManager;
    }


    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;

        var entidade = Objects.requireNonNull(this.stepExecution.getJobExecution().getJobParameters().getLong(
            "entidade"));
        var dataInicial =
            DateUtils.dateToLocalDate(
                Objects.requireNonNull(
                    this.stepExecution.getJobExecution().getJobParameters().getDate("dataInicial")));
        var dataFinal =
            DateUtils.dateToLocalDate(
                Objects.requireNonNull(
                    this.stepExecution.getJobExecution().getJobParameters().getDate("dataFinal")));

        LOGGER.info("SIM-AM - Estorno Inscrição Dívida Ativa - Iniciando geração de dados - idControle: {}, exercicio: {} ", dataInicial, dataFinal);

        // Both the number sequence and the year given to new headers come from dataInicial's year,
        // even when dataFinal falls in a later year.
        ultimoNrEstorno.set(estornoInscricaoDividaAtivaRepository.findNextNrEstornoByExercicio((long) dataInicial.getYear()));
        nrAnoEstorno = (long) dataInicial.getYear();

        // Existing headers are loaded so that a rerun over the same entity and period reuses them
        // instead of creating new ones.
        estornoInscricaoDividaAtivaRepository.getCargaExistenteEstorno(
            entidade, dataInicial, dataFinal
        ).forEach(item -> cargaExistente.put(item.getChave(), item.getId()));
    }

    @Override
    public EstornoDebitoInscricaoDividaAtiva process(EstornoDividaAtivaConsultaDTO dto) {

        // The key joins nrDivida, nrAnoDivida, idAto and the reversal date's toString with dashes.
        // For example, 123, 9 and 7 give a key starting 123-9-7- followed by the date. It has to
        // match the keys from getCargaExistenteEstorno for existing headers to be reused.
        String chave = String.format("%d-%d-%d-%s", dto.getNrDivida(), dto.getNrAnoDivida(),
            dto.getIdAto(), dto.getDtEstorno().toString());

        // compute runs the remapping atomically for each key, so a header is created at most once
        // per key in this map, and every later row with that key gets the same id.
        var finalId = cargaExistente.compute(chave, (k,v) -> {
            if (Objects.nonNull(v)) {
                return v;
            } else {

                var nextVal = sequenceGeneratorRepository.getNextVal("s05idtceinsccreditodaest");
                var estornoInscricaoCreditoDividaAtiva = new EstornoInscricaoCreditoDividaAtiva();
                estornoInscricaoCreditoDividaAtiva.setId(nextVal);
                estornoInscricaoCreditoDividaAtiva.setNrEstorno(ultimoNrEstorno.getAndIncrement());
                estornoInscricaoCreditoDividaAtiva.setNrAnoEstorno(nrAnoEstorno);
                estornoInscricaoCreditoDividaAtiva.setNrDivida(dto.getNrDivida());
                estornoInscricaoCreditoDividaAtiva.setNrAnoDivida(dto.getNrAnoDivida());
                estornoInscricaoCreditoDividaAtiva.setCdControleLeiAto(dto.getIdAto());
                estornoInscricaoCreditoDividaAtiva.setDtEstorno(dto.getDtEstorno());
                estornoInscricaoCreditoDividaAtiva.setVlEstorno(dto.getVlEstorno());
                estornoInscricaoCreditoDividaAtiva.setDsMotivo(dto.getDsMotivo());
                // The flush sends the header insert at once, so a database error for the header
                // surfaces while this row is being processed.
                entityManager.persist(estornoInscricaoCreditoDividaAtiva);
                entityManager.flush();

                return nextVal;
            }
        });

        var id = new EstornoDebitoInscricaoDividaAtivaID();
        // getReference supplies proxies by id without loading the header or the debit installment;
        // the composite key needs only their identities.
        id.setIdTceInscCreditoDAEst(entityManager.getReference(EstornoInscricaoCreditoDividaAtiva.class, finalId));
        id.setIdDebitoParcelaReceita(entityManager.getReference(DebitoParcelaTributo.class, dto.getIdDebitoParcelaReceita()));

        var estornoDebitoInscricaoDividaAtiva = new EstornoDebitoInscricaoDividaAtiva();
        estornoDebitoInscricaoDividaAtiva.setId(id);
        estornoDebitoInscricaoDividaAtiva.setValor(dto.getVlEstorno());
        return estornoDebitoInscricaoDividaAtiva;
    }

    /**
     * Logs the failing row as JSON together with the error message; if serialisation fails, the
     * JsonProcessingException is thrown from this listener.
     */
    @OnProcessError
    public void onProcessError(EstornoDividaAtivaConsultaDTO item, Exception e)
        throws JsonProcessingException {
        LOGGER.error("SIM-AM - Estorno Inscrição Dívida Ativa - erro: {}\n{})", e.getMessage(), objectMapper.writeValueAsString(item));
    }
}
