/*
 * Turns each queried reversal row into a link entity that ties a reversal header to a debit
 * parcel. It creates and persists the header the first time a key is seen. Before the step, it
 * loads the existing headers for the entity and date range into a key-to-id map. It also seeds a
 * reversal-number counter for the year of dataInicial. The process method then reuses a header
 * from that map or inserts a new one, and returns an unsaved link that the writer stores. The bean
 * is step scoped, so the map and counter start fresh for each step execution.
 */
package br.com.ralronex.tributos.batch.simam.estornolancamentocredito;

import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.simam.EstornoDebitoLancamentoCredito;
import br.com.ralronex.tributos.domain.simam.EstornoDebitoLancamentoCreditoID;
import br.com.ralronex.tributos.domain.simam.EstornoLancamentoCredito;
import br.com.ralronex.tributos.dto.simam.EstornoLancamentoCreditoConsultaDTO;
import br.com.ralronex.tributos.repository.SequenceGeneratorRepository;
import br.com.ralronex.tributos.repository.simam.EstornoLancamentoCreditoBatchRepository;
import br.com.ralronex.tributos.repository.simam.EstornoLancamentoCreditoRepository;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.annotation.OnProcessError;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@RequiredArgsConstructor(onConstructor = @__(@Autowired))
@Component
@StepScope
public class EstornoLancamentoCreditoBatchProcessor implements
        ItemProcessor<EstornoLancamentoCreditoConsultaDTO, EstornoDebitoLancamentoCredito> {

    private static final Logger LOGGER = LoggerFactory.getLogger(EstornoLancamentoCreditoBatchProcessor.class);

    /**
     * Kept from beforeStep; process and onProcessError do not read it.
     */
    private StepExecution stepExecution;

    /**
     * Next reversal number to assign. getAndIncrement hands out consecutive values starting from
     * the repository's value.
     */
    private AtomicLong ultimoNrEstorno = new AtomicLong(0L);

    /**
     * Year of dataInicial, stamped on every header created in this step.
     */
    private Long nrAnoEstorno;

    /**
     * Key to header id, for headers already in the database and for headers created earlier in
     * this step. It makes rows that share a key reuse one header.
     */
    private Map<String, Long> cargaExistente = new ConcurrentHashMap<>();

    private final SequenceGeneratorRepository sequenceGeneratorRepository;

    private final EntityManager entityManager;

    private final EstornoLancamentoCreditoBatchRepository estornoLancamentoCreditoBatchRepository;

    private final EstornoLancamentoCreditoRepository estornoLancamentoCreditoRepository;

    private final ObjectMapper objectMapper;

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
        Long entidade = Objects.requireNonNull(this.stepExecution.
                getJobExecution().getJobParameters().getLong("entidade"));
        LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(
                this.stepExecution.getJobExecution().getJobParameters().getDate("dataInicial")));
        LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(
                this.stepExecution.getJobExecution().getJobParameters().getDate("dataFinal")));

        LOGGER.info("SIM-AM - Estorno Lançamento Crédito - Iniciando geração de dados " +
                "- data inicial: {}, data final: {} ", dataInicial, dataFinal);

        // For example, if the repository returns 5 for the year, the first new header gets number
        // 5 and the second gets 6. Headers that already exist do not consume numbers.
        ultimoNrEstorno.set(estornoLancamentoCreditoBatchRepository.findNextNrEstornoByExercicio(
                Long.valueOf(dataInicial.getYear())));
        nrAnoEstorno = Long.valueOf(dataInicial.getYear());

        LOGGER.info("SIM-AM - Estorno Lançamento Crédito - load da carga existente");
        // Preloading means a rerun over the same range links to the existing headers instead of
        // inserting duplicates.
        estornoLancamentoCreditoRepository.getCargaExistenteEstornoLancamentoCredito(entidade,
                dataInicial, dataFinal).forEach(item -> {
            cargaExistente.put(item.getChave(), item.getId());
        });
    }

    @Override
    public EstornoDebitoLancamentoCredito process(EstornoLancamentoCreditoConsultaDTO dto) {
        // The key is credit number, credit year, law code and estorno date. For example, 12, 7, 3
        // and date D give "12-7-3-D". A null dtEstorno throws here.
        String chave = String.format("%d-%d-%d-%s", dto.getNrCredito(), dto.getNrAnoCredito(),
                dto.getCdControleLeiAto(), dto.getDtEstorno().toString());

        // Reuses the existing estorno for this key or creates and persists a new one
        Long finalId = cargaExistente.compute(chave, (k, v) -> {
            // The key was preloaded or was created for an earlier item, so no sequence value or
            // reversal number is used.
            if (Objects.nonNull(v)) {
                return v;
            }
            // The id comes from the database sequence rather than from JPA generation, so it is
            // known before persist and can be stored in the map.
            Long nextVal = sequenceGeneratorRepository.getNextVal("s05IDTCELANCCREDITOEST");
            EstornoLancamentoCredito estornoLancamentoCredito = new EstornoLancamentoCredito();
            estornoLancamentoCredito.setId(nextVal);
            estornoLancamentoCredito.setNrEstorno(ultimoNrEstorno.getAndIncrement());
            estornoLancamentoCredito.setNrAnoEstorno(nrAnoEstorno);
            estornoLancamentoCredito.setNrCredito(dto.getNrCredito());
            estornoLancamentoCredito.setNrAnoCredito(dto.getNrAnoCredito());
            estornoLancamentoCredito.setCdControleLeiAto(dto.getCdControleLeiAto());
            estornoLancamentoCredito.setDtEstorno(dto.getDtEstorno());
            estornoLancamentoCredito.setVlEstorno(dto.getVlEstorno());
            estornoLancamentoCredito.setDsMotivo(dto.getDsMotivo());

            LOGGER.info("SIM-AM - Estorno Lançamento Crédito - gerando novo registro " +
                            "-> {} ({}/{})",
                    nextVal,
                    estornoLancamentoCredito.getNrEstorno(),
                    estornoLancamentoCredito.getNrAnoEstorno());
            // The flush happens inside compute, so the header row is inserted before any link that
            // points to it is written. ConcurrentHashMap runs this function at most once per
            // absent key.
            entityManager.persist(estornoLancamentoCredito);
            entityManager.flush();
            return nextVal;
        });

        // getReference supplies entity proxies by id for the composite key without loading either
        // row.
        EstornoDebitoLancamentoCreditoID estornoDebitoLancamentoCreditoID =
                new EstornoDebitoLancamentoCreditoID();
        estornoDebitoLancamentoCreditoID.setIdTceInscCreditoDAEst(
                entityManager.getReference(EstornoLancamentoCredito.class, finalId));
        estornoDebitoLancamentoCreditoID.setIdDebitoParcelaReceita(
                entityManager.getReference(DebitoParcelaTributo.class, dto.getIdDebitoParcelaReceita()));

        EstornoDebitoLancamentoCredito estornoDebitoLancamentoCredito = new EstornoDebitoLancamentoCredito();
        estornoDebitoLancamentoCredito.setId(estornoDebitoLancamentoCreditoID);
        // Each link stores its own row's value. The header keeps the vlEstorno of the first row
        // seen for its key.
        estornoDebitoLancamentoCredito.setValor(dto.getVlEstorno());

        return estornoDebitoLancamentoCredito;
    }

    /**
     * Logs the failing input as JSON next to the exception message. If the item cannot be
     * serialized, the JsonProcessingException is thrown from this callback.
     */
    @OnProcessError
    public void onProcessError(EstornoLancamentoCreditoConsultaDTO item,
                               Exception e) throws JsonProcessingException {
        LOGGER.error("SIM-AM - Estorno Lançamento Crédito - erro: {}\n{})", e.getMessage(),
                objectMapper.writeValueAsString(item));
    }
}
