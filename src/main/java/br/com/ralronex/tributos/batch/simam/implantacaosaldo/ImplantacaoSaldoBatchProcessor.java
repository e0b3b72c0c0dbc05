/*
 * Converts each queried debit row into an ImplantacaoSaldoItem tied to the control record, with
 * its value corrected up to the job's cut-off date. beforeStep must run first: it reads idControle
 * and dataFinal from the job parameters and preloads every correction form and all monetary
 * changes, which process then reuses for each item. Correction forms that a row does not name are
 * fetched per debt and cached for later items. After the step, the auxiliary credit posting tables
 * are updated from the finished job execution.
 */
package br.com.ralronex.tributos.batch.simam.implantacaosaldo;

import br.com.ralronex.tributos.batch.simam.SfingeLancamentoCreditoService;
import br.com.ralronex.tributos.domain.FormaCorrecao;
import br.com.ralronex.tributos.domain.MudancaMonetaria;
import br.com.ralronex.tributos.domain.simam.ImplantacaoSaldoItem;
import br.com.ralronex.tributos.dto.ClassificacaoTipoTributo;
import br.com.ralronex.tributos.domain.SituacaoLegal;
import br.com.ralronex.tributos.dto.simam.ImplantacaoSaldoConsultaDTO;
import br.com.ralronex.tributos.service.FormaCorrecaoService;
import br.com.ralronex.tributos.service.MudancaMonetariaService;
import br.com.ralronex.tributos.service.acrescimo.calculo.correcao.CalculoCorrecaoUtils;
import br.com.ralronex.tributos.util.DateUtils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.AfterStep;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.annotation.OnProcessError;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class ImplantacaoSaldoBatchProcessor implements ItemProcessor<ImplantacaoSaldoConsultaDTO, ImplantacaoSaldoItem> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ImplantacaoSaldoBatchProcessor.class);
    /**
     * Holds correction forms keyed by their own id, filled once in beforeStep and only read by
     * process.
     */
    private final Map<Long, FormaCorrecao> formasDeCorrecao = new ConcurrentHashMap<>();
    /**
     * Holds the default correction form of each debt, keyed by debt id, filled lazily by process
     * the first time that debt appears.
     */
    private final Map<Long, FormaCorrecao> outrasFormasDeCorrecao = new ConcurrentHashMap<>();
    private LocalDate dataFinal = null;
    private Long idControle = null;

    private StepExecution stepExecution;

    private List<MudancaMonetaria> mudancasMonetarias = new ArrayList<>();

    private final FormaCorrecaoService formaCorrecaoService;
    private final MudancaMonetariaService mudancaMonetariaService;
    private final ObjectMapper objectMapper;
    private final SfingeLancamentoCreditoService sfingeLancamentoCreditoService;

    public ImplantacaoSaldoBatchProcessor(FormaCorrecaoService formaCorrecaoService,
                                          MudancaMonetariaService mudancaMonetariaService,
                                          ObjectMapper objectMapper,
                                          SfingeLancamentoCreditoService sfingeLancamentoCreditoService) {
        this.formaCorrecaoService = formaCorrecaoService;
        this.mudancaMonetariaService = mudancaMonetariaService;
        this.objectMapper = objectMapper;
        this.sfingeLancamentoCreditoService = sfingeLancamentoCreditoService;
    }

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
        LOGGER.info("Iniciando geração de dados");

        // requireNonNull fails here, once, when the parameter is absent, rather than letting every
        // item use a null control id or cut-off date.
        idControle = Objects.requireNonNull(this.stepExecution.getJobExecution().getJobParameters().getLong("idControle"));

        dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(this.stepExecution.getJobExecution().getJobParameters().getDate("dataFinal")));

        LOGGER.debug("Criando lista das formas de correções existentes");
        // Only the ids are taken from the unpaged list. Each form is then loaded again by findOne,
        // which makes one service call per id.
        List<Long> correcoes = formaCorrecaoService.findAll(Pageable.unpaged()).getContent().stream()
            .map(FormaCorrecao::getId).collect(Collectors.toList());

        LOGGER.info("foram encontrdas {} formas de correcao", correcoes.size());
        correcoes.forEach(idFormaCorrecao -> {
            LOGGER.debug("Carregando forma de correcao {}", idFormaCorrecao);
            formasDeCorrecao.put(idFormaCorrecao, formaCorrecaoService.findOne(idFormaCorrecao));
            LOGGER.debug("Carregou forma de correcao {}", idFormaCorrecao);
        });


        LOGGER.info("Criando lista das mudancas monetarias existentes");
        // An empty filter loads every monetary change, and this whole list is passed to each
        // correction.
        mudancasMonetarias = mudancaMonetariaService.findByRsql(Optional.empty());
        LOGGER.info("Finalizado before step");
    }

    @Override
    public ImplantacaoSaldoItem process(final ImplantacaoSaldoConsultaDTO item) {
        final ImplantacaoSaldoItem implantacaoSaldoItem = new ImplantacaoSaldoItem();
        implantacaoSaldoItem.setImplantacaoSaldo(idControle);
        implantacaoSaldoItem.setDebitoParcelaTributo(item.getIdDebitoParcelaReceita());
        // classificacaoReceita and situacaoLegal must be non-null, because intValue is called on
        // them directly before the enum lookup.
        implantacaoSaldoItem.setClassificacaoTipoTributo(ClassificacaoTipoTributo.fromValue(item.getClassificacaoReceita().intValue()));
        implantacaoSaldoItem.setSituacaoLegal(SituacaoLegal.fromValue(item.getSituacaoLegal().intValue()));
        implantacaoSaldoItem.setSituacaoDebito(item.getSituacaoDebito());
        implantacaoSaldoItem.setDataLancamento(item.getDataLancamento());
        implantacaoSaldoItem.setDataSituacao(item.getDataSituacao());
        implantacaoSaldoItem.setDataDividaAtiva(item.getDataDividaAtiva());
        implantacaoSaldoItem.setFundamentolegal(item.getFundamentolegal());
        implantacaoSaldoItem.setFormaCorrecao(item.getFormaCorrecao());
        implantacaoSaldoItem.setDivida(item.getIdDivida());

        FormaCorrecao formaCorrecao = null;
        if (Objects.nonNull(item.getFormaCorrecao())) {
            // When the row names a correction form, it comes from the map built in beforeStep,
            // with no further service call.
            formaCorrecao = formasDeCorrecao.get(item.getFormaCorrecao());
        } else {
            // Forma de correção padrão da dívida, guardada para os próximos itens
            formaCorrecao = Optional.ofNullable(outrasFormasDeCorrecao.get(item.getIdDivida())).orElseGet(() -> {
                final FormaCorrecao fc = formaCorrecaoService.getFormaCorrecaoPadrao(
                    item.getIdDivida(),
                    item.getEntidade(),
                    item.getExercicio());
                outrasFormasDeCorrecao.put(item.getIdDivida(), fc);
                return fc;
            });
        }

        // The raw value, the debit's posting and due dates, the cut-off date, the chosen
        // correction form and the preloaded monetary changes all go to CalculoCorrecaoUtils, and
        // its result becomes the stored value.
        implantacaoSaldoItem.setValor(CalculoCorrecaoUtils.converteMoedaOuAplicaMudanca(item.getValor(),
            item.getDataLancamento(),
            item.getDataVencimento(),
            dataFinal,
            formaCorrecao,
            mudancasMonetarias));

        return implantacaoSaldoItem;
    }


    @OnProcessError
    public void onProcessError(ImplantacaoSaldoConsultaDTO item, Exception e) throws Exception {
        // Logs the error message together with the failing item serialized as JSON. If the
        // serialization itself fails, that exception is thrown out of this listener.
        LOGGER.error("Erro: {}\n{})", e.getMessage(), objectMapper.writeValueAsString(item));
    }

    @AfterStep
    public ExitStatus onAfterStep(StepExecution stepExecution) {
        // Runs once per step execution, after all chunks. A failure here is logged and turned into
        // a FAILED exit status that carries the exception, instead of being thrown.
        try {
            sfingeLancamentoCreditoService.atualizaTabelasLancamentoCredito(stepExecution.getJobExecution());
            return stepExecution.getExitStatus();
        } catch (Exception ex) {
            LOGGER.error("Erro na geração de dados na atualização das tabelas auxiliares do sfinge", ex);
            return ExitStatus.FAILED.addExitDescription(ex);
        }
    }
}
