/*
 * Recalculates, for each contencioso debit read by the step, the tax value owed and, when
 * requested, generates a new debit with rescheduled parcels. beforeStep reads the job parameters:
 * the recalculation date, a JSON list of requested recalculations and the starting divida id.
 * process keeps state across items: the current divida, its exercise, the value table and the
 * compiled formulas. These are reloaded when an item's exercise or divida code differs from the
 * previous one, so item order affects how often they reload. Items with no matching request, or
 * already turned into a debit, come back as null so the writer receives nothing for them.
 */
package br.com.ralronex.tributos.batch.contenciosorecalculo;

import br.com.ralronex.tributos.calculo.domain.Calculo;
import br.com.ralronex.tributos.calculo.domain.CalculoCadastro;
import br.com.ralronex.tributos.calculo.domain.CalculoInconsistencia;
import br.com.ralronex.tributos.calculo.domain.CalculoResultado;
import br.com.ralronex.tributos.calculo.dto.CadastroCalculoRoot;
import br.com.ralronex.tributos.calculo.dto.CalculoBuildDTO;
import br.com.ralronex.tributos.calculo.repository.CalculoTributoRepository;
import br.com.ralronex.tributos.calculo.service.CalculoContenciosoRecalculoService;
import br.com.ralronex.tributos.calculo.service.CalculoService;
import br.com.ralronex.tributos.calculo.service.CalculoTabelaValores;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.ContenciosoDebito;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.calculo.CalculoTributo;
import br.com.ralronex.tributos.dto.contencioso.ContenciosoRecalculoDebitoDTO;
import br.com.ralronex.tributos.enums.SituacaoRecalculoContencioso;
import br.com.ralronex.tributos.enums.TipoRecalculoContencioso;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.DebitoService;
import br.com.ralronex.tributos.service.DividaService;
import br.com.ralronex.tributos.util.DateUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Setter;

import org.hibernate.Hibernate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@SuppressWarnings({"rawtypes", "unchecked"})
@Component
@StepScope
public class ContenciosoRecalculoProcessor implements ItemProcessor<ContenciosoDebito, ContenciosoDebito> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ContenciosoRecalculoProcessor.class);

    // Step added to the month offset for each following parcel.
    private static final Long UM_MES = 1L;

    private final CalculoService calculoService;
    private final CalculoContenciosoRecalculoService calculoContenciosoRecalculoService;
    private final CalculoTributoRepository calculoTributoRepository;
    private final DebitoService debitoService;
    private final DividaService dividaService;
    private final ContextService contextService;

    private StepExecution stepExecution;

    private ObjectMapper objectMapper;

    // Exercise of the last processed item; drives the divida lookup and the formula query.
    @Setter
    private Long exercicioCalculo;

    private Long idDivida;

    // Starts as the divida found by idDivida and is replaced when an item belongs to another
    // exercise or divida code.
    @Setter
    private Divida divida;

    // Parsed once from the "debitos" job parameter and matched to items by id.
    private List<ContenciosoRecalculoDebitoDTO> debitosParaRecalculo;

    // Cached together with exercicioTabelaValores, which records the exercise this table was
    // loaded for.
    private CalculoTabelaValores calculoTabelaValores;

    private Long exercicioTabelaValores;

    // Formulas of the current divida and exercise, each already carrying its compiled build.
    private List<CalculoTributo> formulas;

    // Taken from the "data" job parameter; stamped on every item and used as the launch date of
    // generated debits.
    private LocalDateTime dataRecalculo;

    public ContenciosoRecalculoProcessor(final CalculoService calculoService,
                                         final CalculoContenciosoRecalculoService calculoContenciosoRecalculoService,
                                         final CalculoTributoRepository calculoTributoRepository,
                                         final DebitoService debitoService,
                                         final DividaService dividaService,
                                         final ContextService contextService,
                                         final ObjectMapper objectMapper) {
        this.calculoService = calculoService;
        this.calculoContenciosoRecalculoService = calculoContenciosoRecalculoService;
        this.calculoTributoRepository = calculoTributoRepository;
        this.debitoService = debitoService;
        this.dividaService = dividaService;
        this.contextService = contextService;
        this.objectMapper = objectMapper;
    }

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) throws JsonProcessingException {
        this.stepExecution = stepExecution;

        // A missing "data" parameter throws here and fails the step before any item is processed.
        dataRecalculo = DateUtils.dateToLocalDateTime(
                Objects.requireNonNull(stepExecution.getJobExecution().getJobParameters().getDate("data")));

        JavaType type = objectMapper.getTypeFactory().constructCollectionType(List.class, ContenciosoRecalculoDebitoDTO.class);
        // The parameter must hold a JSON array of ContenciosoRecalculoDebitoDTO; a JSON null
        // yields null and is rejected here.
        this.debitosParaRecalculo = Objects.requireNonNull(objectMapper.readValue(this.stepExecution.getJobExecution().getJobParameters().getString("debitos"), type));
        this.idDivida = this.stepExecution.getJobExecution().getJobParameters().getLong("idDivida");
    }

    private void setDividaInicializandoGruposVencimento(Divida divida) {
        // Forces the lazy parcel collections of every due-date group to load now, while the entity
        // is still attached to the session.
        divida.getGruposVencimento().forEach(grupoVencimento -> Hibernate.initialize(grupoVencimento.getParcelas()));
        setDivida(divida);
    }

    // Runs for every processed item, so the formulas are fetched and compiled again each time. The
    // value table is reloaded only when the exercise changes.
    private void loadFormulas(Long exercicio, Long idDivida) {
        loadCalculoTabelaValores(exercicio);

        this.formulas = calculoTributoRepository.findByDividasAndExercicioJoinFetchScript(Collections.singletonList(idDivida), exercicio);

        for (CalculoTributo tributo : formulas) {
            CalculoBuildDTO calculoBuildDTO = calculoContenciosoRecalculoService.getFormulaCompilada(tributo, Boolean.FALSE);
            tributo.setCalculoBuildDTO(calculoBuildDTO);
        }
    }

    private void loadCalculoTabelaValores(Long exercicio) {
        // Loaded once per exercise. A later call with a different exercise loads the table of
        // that exercise.
        if (Objects.nonNull(this.calculoTabelaValores) && Objects.equals(this.exercicioTabelaValores, exercicio)) {
            return;
        }

        this.calculoTabelaValores = calculoService.loadCalculoTabelaValores(exercicio);
        this.exercicioTabelaValores = exercicio;
    }

    @Override
    public ContenciosoDebito process(ContenciosoDebito contenciosoDebito) throws JsonProcessingException {
        // If findById finds nothing, divida stays null and the lookup is tried again on the next
        // item.
        if (Objects.isNull(divida)) {
            dividaService.findById(idDivida).ifPresent(this::setDividaInicializandoGruposVencimento);
        }

        if (Objects.isNull(exercicioCalculo) || !Objects.equals(contenciosoDebito.getId().getExercicio(), exercicioCalculo)) {
            setExercicioCalculo(contenciosoDebito.getId().getExercicio());
        }

        // Example: divida of exercise 2022 and an item of 2023 trigger a lookup in the same entity
        // for 2023 with the item's divida code. If nothing is found, the previous divida stays in
        // place.
        if (Objects.nonNull(divida) &&
                (!Objects.equals(divida.getExercicio(), exercicioCalculo) || !Objects.equals(divida.getDivida(), contenciosoDebito.getId().getDivida()))) {
            dividaService.findByEntidadeAndExercicioAndDivida(divida.getEntidade(), exercicioCalculo, contenciosoDebito.getId().getDivida()).ifPresent(this::setDividaInicializandoGruposVencimento);
        }

        // When no divida has been found yet, formulas are not loaded and keep whatever they held
        // before.
        if (Objects.nonNull(divida)) {
            loadFormulas(exercicioCalculo, divida.getId());
        }

        // Linear search by id; with duplicates the first match wins.
        ContenciosoRecalculoDebitoDTO dto = debitosParaRecalculo.stream()
                .filter(contenciosoRecalculoDebitoDTO -> contenciosoDebito.getId().equals(contenciosoRecalculoDebitoDTO.getId()))
                .findFirst()
                .orElse(null);

        if (Objects.isNull(dto)) {
            // Returning null makes Spring Batch filter the item, so it is not written.
            return null;
        }

        // Stops a rerun from generating a second debit for an item that already links to its
        // generated one.
        if (TipoRecalculoContencioso.GERACAO_DEBITO.equals(dto.getTipo()) && Objects.nonNull(contenciosoDebito.getDebitoRecalculo())) {
            LOGGER.warn("Débito do cadastro {} (subdívida {}) já foi recalculado anteriormente (débito {} gerado). Item ignorado nesta execução.", contenciosoDebito.getId().getCadastroGeral(),
                    contenciosoDebito.getId().getSubDivida(), contenciosoDebito.getDebitoRecalculo().getId());
            return null;
        }

        contenciosoDebito.setDataRecalculo(dataRecalculo);

        contenciosoDebito.setDataPrimeiroVencimento(dto.getDataPrimeiroVencimento());
        // The situation is derived from the requested type and decides below whether a debit is
        // generated.
        contenciosoDebito.setSituacaoRecalculo(SituacaoRecalculoContencioso.fromTipoRecalculo(dto.getTipo()));

        // Example: tipo cadastro value 1 and cadastro 500 give "cadastrogeral.tipocadastro = 1 and
        // cadastrogeral.cadastrogeral = 500"; the memoria clause is added only when that id is
        // present.
        String filtro = String.format("cadastrogeral.tipocadastro = %d and cadastrogeral.cadastrogeral = %d", contenciosoDebito.getId().getTipoCadastro().getValue(),
                contenciosoDebito.getId().getCadastroGeral());

        if (Objects.nonNull(contenciosoDebito.getIdMemoriaCadastro())) {
            filtro = filtro.concat(" and cadastrogeral.idmemoriacadastro = " + contenciosoDebito.getIdMemoriaCadastro());
        }

        // Uses the formulas compiled in loadFormulas; the calculation date is today, not
        // dataRecalculo.
        List<CadastroCalculoRoot<Long>> roots = calculoContenciosoRecalculoService.calcularSemCompilarFormulas(
                formulas, exercicioCalculo, filtro, LocalDate.now(), calculoTabelaValores);

        // Only the first root is used; an empty result list makes get(0) throw
        // IndexOutOfBoundsException.
        CalculoCadastro cc = CalculoCadastro.from(roots.get(0));
        cc.setDivida(divida);

        // Cleared first so that a recalculation with no inconsistencies does not keep text from an
        // earlier run.
        contenciosoDebito.setInconsistencias(null);

        if (!cc.getInconsistencias().isEmpty()) {
            contenciosoDebito.setInconsistencias(cc.getInconsistencias().stream()
                    .map(CalculoInconsistencia::getDescricao)
                    .collect(Collectors.joining("\n")));
        }

        BigDecimal valorDescontos = cc.getResultados().stream()
                .map(CalculoResultado::getValorDeducoes)
                .reduce(BigDecimal.ZERO, BigDecimal::add);

        // Net value is the sum of values minus the sum of deductions, rounded half-even to cents.
        // Example: values 100.00 and 50.005 with deductions 10 give 140.005, which rounds to
        // 140.00.
        BigDecimal valorRecalculo = cc.getResultados().stream()
                .map(CalculoResultado::getValor)
                .reduce(BigDecimal.ZERO, BigDecimal::add)
                .subtract(valorDescontos)
                .setScale(2, RoundingMode.HALF_EVEN);

        contenciosoDebito.setValorRecalculo(valorRecalculo);

        if (SituacaoRecalculoContencioso.DEBITO_GERADO.equals(contenciosoDebito.getSituacaoRecalculo())) {
            // Gives the calculated cadastro the id of the existing debit's cadastro; if there is
            // no debit, the calculated id is kept.
            Optional.ofNullable(contenciosoDebito.getDebito())
                    .map(Debito::getCadastroGeral)
                    .map(CadastroGeral::getId)
                    .ifPresent(cc.getCadastro()::setId);

            // A fresh Calculo carries the exercise and the date part of dataRecalculo into debit
            // generation.
            cc.setCalculo(new Calculo());
            cc.getCalculo().setExercicio(exercicioCalculo);
            cc.getCalculo().setDataLancamento(dataRecalculo.toLocalDate());
            cc = calculoService.gerarDebitoCadastroConsistente(cc, contextService.getEntidadePrincipal(), null);

            // Due dates are rewritten and the debit saved before it is linked to the item.
            alterarDataDeVencimento(contenciosoDebito.getId().getIdContencioso(), cc.getDebito(), dto.getDataPrimeiroVencimento());

            contenciosoDebito.setDebitoRecalculo(cc.getDebito());
        }

        return contenciosoDebito;
    }

    // Parcels are sorted by their current due date and then given monthly dates starting at
    // dataPrimeiroVencimento. Each date is dataPrimeiroVencimento plus the parcel's number of
    // months, so a clamped day does not carry forward. For example, the 31st becomes the 29th in
    // a leap February and returns to the 31st in March.
    private Debito alterarDataDeVencimento(Long idContencioso, Debito debito, LocalDate dataPrimeiroVencimento) {
        LocalDate vencimento = dataPrimeiroVencimento;

        // Works on a sorted copy; a parcel with a null due date makes the comparator throw
        // NullPointerException.
        List<DebitoParcela> parcelas = debito.getParcelas().stream().sorted(Comparator.comparing(DebitoParcela::getDataVencimento)).collect(Collectors.toList());

        long meses = 0L;
        for (DebitoParcela debitoParcela : parcelas) {
            debitoParcela.setDataVencimento(vencimento);
            meses += UM_MES;
            vencimento = dataPrimeiroVencimento.plusMonths(meses);
        }

        // Marks the debit as originating from this contencioso and as constituted before saving
        // it.
        debito.setIdContenciosoOrigem(idContencioso);
        debito.setConstituido(Boolean.TRUE);

        return debitoService.save(debito);
    }
}
