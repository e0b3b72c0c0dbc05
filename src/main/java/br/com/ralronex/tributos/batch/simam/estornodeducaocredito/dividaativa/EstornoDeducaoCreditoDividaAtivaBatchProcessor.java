/*
 * Maps each query row to an entity for the writer, and along the way creates the reversal header
 * row that groups rows sharing a key. Before the step, the keys and ids of headers already stored
 * for the entidade and date range are loaded into a map, and the next reversal number for the year
 * of dataInicial is fetched. process then reuses a loaded or earlier-created header id, or
 * persists a new header, and builds a link entity that carries that id. The writer saves those
 * link entities, while headers are persisted here directly.
 */
package br.com.ralronex.tributos.batch.simam.estornodeducaocredito.dividaativa;

import br.com.ralronex.tributos.domain.simam.EstornoDeducaoCancelamentoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoCancelamentoDividaAtivaId;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoCreditoCreditoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoCreditoCreditoDividaAtivaId;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoCreditoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoPagamentoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoPagamentoDividaAtivaId;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoParcelamentoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoParcelamentoDividaAtivaId;
import br.com.ralronex.tributos.domain.simam.EstornoTipoDeducaoDividaAtiva;
import br.com.ralronex.tributos.dto.simam.EstornoDeducaoCreditoDividaAtivaConsultaDTO;
import br.com.ralronex.tributos.repository.SequenceGeneratorRepository;
import br.com.ralronex.tributos.repository.simam.EstornoDeducaoCreditoDividaAtivaRepository;
import br.com.ralronex.tributos.util.DateUtils;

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

@Slf4j
@StepScope
@RequiredArgsConstructor
@Component
public class EstornoDeducaoCreditoDividaAtivaBatchProcessor implements ItemProcessor<EstornoDeducaoCreditoDividaAtivaConsultaDTO, EstornoTipoDeducaoDividaAtiva> {

    private static final String ESTORNO_DEDUCAO_CREDITO_DIVIDA_ATIVA = "SIM-AM - Estorno Deduções de Créditos em Dívida Ativa - ";
    /**
     * Next reversal number to hand out. getAndIncrement gives each new header its own number in
     * sequence, starting at the value loaded in beforeStep.
     */
    private final AtomicLong ultimoNrDeducao = new AtomicLong(0L);
    /**
     * Maps header key to header id. It is seeded with stored headers and grows as new ones are
     * persisted, so a key seen twice in the step creates only one header.
     */
    private final Map<String, Long> cargaExistente = new ConcurrentHashMap<>();

    private final EntityManager entityManager;
    private final SequenceGeneratorRepository sequenceGeneratorRepository;
    private final EstornoDeducaoCreditoDividaAtivaRepository estornoDeducaoCreditoDividaAtivaRepository;
    private final ObjectMapper objectMapper;

    /**
     * Year of dataInicial, used as the reversal year on new headers and as part of each row's key.
     */
    private Long nrAnoDeducao;
    private StepExecution stepExecution;

    /**
     * Runs once before the first read. requireNonNull makes the step fail at once when any of the
     * three parameters is absent, rather than later inside process.
     */
    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
        log.info("{}Iniciando geração de dados", ESTORNO_DEDUCAO_CREDITO_DIVIDA_ATIVA);
        LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(this.stepExecution.getJobExecution().getJobParameters().getDate("dataInicial")));
        LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(this.stepExecution.getJobExecution().getJobParameters().getDate("dataFinal")));
        Long entidade = Objects.requireNonNull(this.stepExecution.getJobExecution().getJobParameters().getLong("entidade"));
        log.info("{}load da carga existente", ESTORNO_DEDUCAO_CREDITO_DIVIDA_ATIVA);
        estornoDeducaoCreditoDividaAtivaRepository.getCargaExistenteDeducaoCreditoDividaAtiva(entidade, dataInicial, dataFinal)
                .forEach(item -> cargaExistente.put(item.buildChave(), item.getId()));

        // Only dataInicial sets the year, so a range that crosses into the next year still numbers
        // every header under the starting year.
        this.nrAnoDeducao = Integer.valueOf(dataInicial.getYear()).longValue();
        // The repository result is used as the first number to assign, not as the last one used.
        this.ultimoNrDeducao.set(estornoDeducaoCreditoDividaAtivaRepository.findNextNrEstornoByExercicio((long) dataInicial.getYear()));
    }

    @Override
    public EstornoTipoDeducaoDividaAtiva process(EstornoDeducaoCreditoDividaAtivaConsultaDTO dto) {
        // compute runs the lambda atomically for the key, so persisting the header and recording
        // its id happen together. When the key already maps to an id, the lambda returns it
        // unchanged and nothing is written.
        Long finalId = cargaExistente.compute(dto.buildChave(nrAnoDeducao), (k, v) -> {
            if (Objects.nonNull(v)) {
                return v;
            }

            // The header id comes from the named database sequence rather than JPA generation, so
            // it is known before persist and can be stored in the map.
            Long nextVal = sequenceGeneratorRepository.getNextVal("s05IDTCEDEDUCAOCREDITODAEST");

            EstornoDeducaoCreditoDividaAtiva estornoDeducaoCreditoDividaAtiva = new EstornoDeducaoCreditoDividaAtiva();
            estornoDeducaoCreditoDividaAtiva.setId(nextVal);
            estornoDeducaoCreditoDividaAtiva.setNrEstorno(ultimoNrDeducao.getAndIncrement());
            estornoDeducaoCreditoDividaAtiva.setNrAnoEstorno(nrAnoDeducao);
            estornoDeducaoCreditoDividaAtiva.setNrDeducao(dto.getNrDeducao());
            estornoDeducaoCreditoDividaAtiva.setNrAnoDeducao(dto.getNrAnoDeducao());
            estornoDeducaoCreditoDividaAtiva.setCdControleLeiAto(dto.getIdAto());
            estornoDeducaoCreditoDividaAtiva.setDtEstorno(dto.getDtEstorno());
            estornoDeducaoCreditoDividaAtiva.setVlEstorno(dto.getVlEstorno());
            estornoDeducaoCreditoDividaAtiva.setDsMotivo(dto.getDsMotivo());
            estornoDeducaoCreditoDividaAtiva.setIdTipoCredito(dto.getIdTipoCredito());

            // flush sends the header insert now, so the row exists before the writer inserts link
            // rows carrying its id within the same chunk.
            entityManager.persist(estornoDeducaoCreditoDividaAtiva);
            entityManager.flush();

            return nextVal;
        });

        // Branches are checked in the order cancellation, payment slip, installment plan, then
        // credit. A row with both idCancelamento and idPagamentoBloqueto set yields only a
        // cancellation entity.
        if (Objects.nonNull(dto.getIdCancelamento())) {
            EstornoDeducaoCancelamentoDividaAtivaId cancelamentoId = new EstornoDeducaoCancelamentoDividaAtivaId();
            cancelamentoId.setIdTceDeducaoCreditoDAEst(finalId);
            cancelamentoId.setIdDebitoParcelaTributo(dto.getIdDebitoParcelaReceita());
            cancelamentoId.setIdCancelamento(dto.getIdCancelamento());
            cancelamentoId.setEntidade(dto.getEntidade());
            cancelamentoId.setExercicio(dto.getExercicio());

            EstornoDeducaoCancelamentoDividaAtiva cancelamento = new EstornoDeducaoCancelamentoDividaAtiva();
            cancelamento.setId(cancelamentoId);
            cancelamento.setValor(dto.getVlEstorno());

            return cancelamento;
        }

        if (Objects.nonNull(dto.getIdPagamentoBloqueto())) {
            EstornoDeducaoPagamentoDividaAtivaId pagamentoId = new EstornoDeducaoPagamentoDividaAtivaId();
            pagamentoId.setIdTceDeducaoCreditoDAEst(finalId);
            pagamentoId.setIdPagamentoBoleto(dto.getIdPagamentoBloqueto());
            pagamentoId.setIdDebitoParcelaTributo(dto.getIdDebitoParcelaReceita());

            EstornoDeducaoPagamentoDividaAtiva pagamento = new EstornoDeducaoPagamentoDividaAtiva();
            pagamento.setId(pagamentoId);
            pagamento.setValor(dto.getVlEstorno());

            return pagamento;
        }

        if (Objects.nonNull(dto.getIdParcelamento())) {
            EstornoDeducaoParcelamentoDividaAtivaId id = new EstornoDeducaoParcelamentoDividaAtivaId();
            id.setIdParcelamento(dto.getIdParcelamento());
            id.setIdDebitoParcelaTributo(dto.getIdDebitoParcelaReceita());
            id.setIdEstornoParcelamento(dto.getIdEstornoParcelamento());
            id.setIdTceDeducaoCreditoDaEst(finalId);

            EstornoDeducaoParcelamentoDividaAtiva estornoDeducaoParcelamentoDividaAtiva = new EstornoDeducaoParcelamentoDividaAtiva();
            estornoDeducaoParcelamentoDividaAtiva.setId(id);
            estornoDeducaoParcelamentoDividaAtiva.setValor(dto.getVlEstorno());

            return estornoDeducaoParcelamentoDividaAtiva;
        }


        // Fallback for rows with none of the three ids set: it links the header to a contributor
        // credit item.
        EstornoDeducaoCreditoCreditoDividaAtivaId creditoId = new EstornoDeducaoCreditoCreditoDividaAtivaId();
        creditoId.setIdTceDeducaoCreditoDAEst(finalId);
        creditoId.setIdCreditoContribuinteItem(dto.getIdCreditoContribuinteItem());
        creditoId.setIdDebitoParcelaTributo(dto.getIdDebitoParcelaReceita());

        EstornoDeducaoCreditoCreditoDividaAtiva credito = new EstornoDeducaoCreditoCreditoDividaAtiva();
        credito.setId(creditoId);
        credito.setValor(dto.getVlEstorno());

        return credito;
    }

    /**
     * Logs the failure together with the offending row as JSON. If serialisation itself fails,
     * that exception is thrown from the listener.
     */
    @OnProcessError
    public void onProcessError(EstornoDeducaoCreditoDividaAtivaConsultaDTO item, Exception e) throws Exception {
        log.error("{}erro: {}\n{})", ESTORNO_DEDUCAO_CREDITO_DIVIDA_ATIVA, e.getMessage(), objectMapper.writeValueAsString(item));
    }
}
