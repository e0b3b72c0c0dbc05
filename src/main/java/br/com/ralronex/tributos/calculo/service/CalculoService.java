/*
 * Runs the lifecycle of a tax calculation. It creates a simulation from the requested dívidas,
 * calculates or recalculates each cadastro against the configured formulas, moves the calculation
 * through its situations, generates a debt for each consistent cadastro, and writes calculated
 * values back into dynamic-field answers. Situation guards tie the steps together. Recalculation
 * and re-simulation need SIMULACAO_GERADA. Debt generation starts from SIMULACAO_GERADA or
 * ERRO_GERACAO_DEBITO. Closing the print lots needs DEBITO_GERADO. The exercício parameters, the
 * formulas and the dívidas are looked up again on each call rather than cached in fields.
 */
package br.com.ralronex.tributos.calculo.service;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.calculo.domain.Calculo;
import br.com.ralronex.tributos.calculo.domain.CalculoCadastro;
import br.com.ralronex.tributos.calculo.domain.CalculoLinha;
import br.com.ralronex.tributos.calculo.domain.SituacaoCalculo;
import br.com.ralronex.tributos.calculo.domain.TipoCalculo;
import br.com.ralronex.tributos.calculo.dto.CadastroCalculoRoot;
import br.com.ralronex.tributos.calculo.dto.CalculoCadastroResumidoDTO;
import br.com.ralronex.tributos.calculo.dto.CalculoComparativoValoresDTO;
import br.com.ralronex.tributos.calculo.dto.CalculoInconsistenciasDTO;
import br.com.ralronex.tributos.calculo.dto.CalculoResumoDTO;
import br.com.ralronex.tributos.calculo.dto.SimulacaoCalculoDTO;
import br.com.ralronex.tributos.calculo.repository.CalculoCadastroRepository;
import br.com.ralronex.tributos.calculo.repository.CalculoRepository;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.ParametroEntidadeExercicio;
import br.com.ralronex.tributos.domain.ParametroEntidadeExercicioEnum;
import br.com.ralronex.tributos.domain.TipoDivida;
import br.com.ralronex.tributos.domain.TipoFormaPagamento;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;
import br.com.ralronex.tributos.domain.calculo.CalculoTributo;
import br.com.ralronex.tributos.domain.calculo.TipoCalculoConfig;
import br.com.ralronex.tributos.domain.camposdinamicos.Campo;
import br.com.ralronex.tributos.domain.camposdinamicos.FuncionalidadeCampo;
import br.com.ralronex.tributos.domain.camposdinamicos.Resposta;
import br.com.ralronex.tributos.domain.camposdinamicos.RespostaMobiliario;
import br.com.ralronex.tributos.domain.camposdinamicos.RespostaSegmento;
import br.com.ralronex.tributos.domain.camposdinamicos.RespostaTerreno;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioSegmento;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliario;
import br.com.ralronex.tributos.dto.CalculoFormaPagamentoDTO;
import br.com.ralronex.tributos.repository.camposdinamicos.RespostaRepository;
import br.com.ralronex.tributos.repository.impl.CalculoRepositoryImpl;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.DividaService;
import br.com.ralronex.tributos.service.GeraDebitoService;
import br.com.ralronex.tributos.service.ParametroEntidadeExercicioService;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.persistence.criteria.JoinType;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.core.convert.ConversionService;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
@RequiredArgsConstructor
public class CalculoService extends CrudService<Calculo, Long> {

    private final CalculoRepository calculoRepository;

    private final CalculoTributoExecucaoService calculoTributoExecucaoService;

    private final CalculoTributoService calculoTributoService;

    private final CalculoCadastroRepository calculoCadastroRepository;

    private final DividaService dividaService;

    private final GeraDebitoService geraDebitoService;

    private final ParametroEntidadeExercicioService parametroEntidadeExercicioService;

    private final CalculoCadastroService calculoCadastroService;

    private final CalculoLoteImpressaoService calculoLoteImpressaoService;

    private final RespostaRepository respostaRepository;

    private final ConversionService conversionService;

    private final TabelaValorService tabelaValorService;

    /**
     * Used only by the comparison query at the end of the class. All other queries go through
     * calculoRepository.
     */
    private final CalculoRepositoryImpl calculoRepositoryImpl;

    private final ContextService contextService;

    private final CalculoVencimentoParcelaService calculoVencimentoParcelaService;

    @Transactional
    public Calculo createSimulacao(SimulacaoCalculoDTO simulacaoCalculoDTO) {

        // Fails before any entity is built when the year and tipo de dívida have no dívida with a
        // calculation script.
        List<Divida> dividas = findDividasByExercicioAndTipoDivida(simulacaoCalculoDTO.getAno(), simulacaoCalculoDTO.getTipoDivida());

        // Each requested id must match one of the loaded dívidas, and the first id without a match
        // throws. Repeated ids are kept, so a request of [3, 3] yields the same dívida twice.
        List<Divida> dividasFiltradas = simulacaoCalculoDTO.getDividas()
                .stream()
                .map(idDivida -> dividas
                        .stream()
                        .filter(divida -> divida.getId().equals(idDivida))
                        .findFirst()
                        .orElseThrow(() -> new EloValidationException(String.format("Nāo foram encontradas fórmulas para calcular os tributos da dívida %d no exercício de %d.", idDivida, simulacaoCalculoDTO.getAno()))))
                .collect(Collectors.toList());

        Calculo calculo = simulacaoCalculoDTO.toEntity(dividasFiltradas);
        calculo.setUsuario(SecurityUtils.getUserAise());
        calculo.setDataCalculo(LocalDate.now());
        calculo.setSituacao(SituacaoCalculo.GERANDO_SIMULACAO);
        calculo.setTipo(simulacaoCalculoDTO.getTipo());

        // Checked before saving so that a filter that selects no cadastro geral never leaves a
        // persisted simulation behind.
        calculoTributoExecucaoService.verifyFiltroTemUmCadastroGeralPeloMenos(calculo.buildFilterCadastros());

        save(calculo, null);

        // An empty list skips the call. A null list would throw here.
        if (!simulacaoCalculoDTO.getVencimentosParcelas().isEmpty()) {
            calculoVencimentoParcelaService.saveVencimentosParcelas(calculo.getId(), simulacaoCalculoDTO.getVencimentosParcelas());
        }
        return calculo;
    }

    /**
     * Wraps the value tables of one exercício together with the conversion service. Callers build
     * it once and pass the same instance to calcularByCadastroSemCompilarFormulas and
     * gerarDebitoCadastroConsistente.
     */
    public CalculoTabelaValores loadCalculoTabelaValores(Long exercicio) {
        return new CalculoTabelaValores(conversionService, tabelaValorService.findByExercicio(exercicio));
    }

    /**
     * Calculates a single cadastro geral with tributos that are already prepared. The id is turned
     * into text for the filter, so 42 becomes "42". Both isenção parameters come from the caller
     * because this method does not look them up.
     */
    public List<CalculoCadastro> calcularByCadastroSemCompilarFormulas(Calculo calculo, List<CalculoTributo> tributos, Long idCadastroGeral, String parametroIsencaoValorMinimo,
                                                                       BigDecimal parametroIsencaoValorMaximoReducao, CalculoTabelaValores calculoTabelaValores) {
        List<CadastroCalculoRoot<Long>> result = calculoTributoExecucaoService.calcularSemCompilarFormulas(
                tributos, calculo.getExercicio(), calculo.buildFilterCadastrosById(String.format("%d", idCadastroGeral)), calculo.getDataLancamento(), calculoTabelaValores);
        // An empty result means the filter or formulas produced nothing for this cadastro, and
        // that is treated as a failure rather than an empty list.
        if (result.isEmpty()) {
            throw new EloValidationException(String.format("Falha ao calcular cadastro geral com ID %d.",
                    idCadastroGeral));
        }
        // The maximum reduction is applied while the results are parsed. Each resulting
        // CalculoCadastro is then checked against the minimum value and its expected grupo de
        // vencimento.
        List<CalculoCadastro> calculoCadastros = calculo.parseResultados(result, parametroIsencaoValorMaximoReducao);
        calculoCadastros.forEach(calculoCadastro -> {
            calculoCadastro.validateValorMinimoDebitoAndParcela(parametroIsencaoValorMinimo);
            validateTabelaValoresAndGrupoVencimento(calculoCadastro, calculoTabelaValores);
        });
        return calculoCadastros;
    }

    /**
     * Dívidas without a value table are not checked. Otherwise the table, selected by name, is
     * evaluated with the cadastro's total value, and the number it yields is taken as a long and
     * compared with the cadastro's grupo de vencimento identifier.
     */
    private void validateTabelaValoresAndGrupoVencimento(CalculoCadastro calculoCadastro, CalculoTabelaValores calculoTabelaValores) {
        if (Objects.isNull(calculoCadastro.getDivida().getTabelaValor())) {
            return;
        }
        Long grupoVencimento = calculoTabelaValores.calculaTabelaValores(calculoCadastro.getDivida().getTabelaValor().getNome(),
                calculoCadastro.getValorTotal()).longValue();
        calculoCadastro.validateIdentificadorGrupoVencimento(grupoVencimento);
    }

    /**
     * allMatch is true on an empty stream, so a calculation with no cadastros is also marked
     * SIMULACAO_GERADA. While any cadastro has not calculated, the situation is left unchanged.
     */
    public void updateSituacaoSimulacaoGeradaSeTodosCadastrosCalculados(Long idCalculo) {
        Calculo calculo = findCalculoById(idCalculo);

        if (calculo.getCadastros().stream().allMatch(CalculoCadastro::calculou)) {
            calculo.setSituacao(SituacaoCalculo.SIMULACAO_GERADA);
            save(calculo, null);
        }
    }

    /**
     * Writes the situation through a repository update without loading or validating the entity.
     */
    public void updateSituacaoCalculo(Long idCalculo, SituacaoCalculo situacaoCalculo) {
        calculoRepository.updateSituacaoCalculo(situacaoCalculo, idCalculo);
    }

    private List<Divida> findDividasByExercicioAndTipoDivida(Long exercicio, TipoDivida tipoDivida) {
        // Only dívidas with a calculation script are returned, so a dívida that exists but has no
        // script is reported as not found.
        List<Divida> dividas = dividaService.findByExercicioAndTipoDividaAndWithScriptCalculo(exercicio, tipoDivida);

        if (dividas.isEmpty()) {
            throw new EloValidationException(String.format("Nāo foram encontradas dívidas para o tipoDivida \"%s\" informado no exercício de %d com fórmulas de cálculo configuradas.",
                    tipoDivida.getDescricao(),
                    exercicio));
        }

        return dividas;
    }

    private List<CalculoTributo> findFormulas(List<Divida> dividas, Long exercicio) {
        List<CalculoTributo> tributos = calculoTributoService.findByDividasAndExercicio(dividas, exercicio);
        if (tributos.isEmpty()) {
            // Lists the dívida codes and not the entity ids, for example "101, 205".
            String ids = dividas.stream()
                    .map(divida -> divida.getDivida().toString())
                    .collect(Collectors.joining(", "));

            throw new EloValidationException(String.format("Nāo foram encontradas fórmulas para calcular os tributos da(s) dívida(s) %s no exercício de %d.", ids, exercicio));
        }

        return tributos;
    }

    /**
     * Returns the raw parameter text, or null when the parameter is missing. Interpreting the text
     * is left to validateValorMinimoDebitoAndParcela.
     */
    private String findParametroIsencaoValorMinimo(Long exercicio) {
        ParametroEntidadeExercicio parametroIsencaoValorMinimo = parametroEntidadeExercicioService.findByExercicioAndModuloAndParametro(
                exercicio,
                ModuloEnum.MODULO_TRIBUTARIO.getValue(),
                ParametroEntidadeExercicioEnum.ISENCAO_VALORMINIMO_DEBITO.getValue()
        );

        if (Objects.isNull(parametroIsencaoValorMinimo)) {
            return null;
        }

        return parametroIsencaoValorMinimo.getValor();
    }

    private BigDecimal findParametroIsencaoValorMaximoReducao(Long exercicio) {
        ParametroEntidadeExercicio parametroIsencaoValorMaximoReducao = parametroEntidadeExercicioService.findByExercicioAndModuloAndParametro(
                exercicio,
                ModuloEnum.MODULO_TRIBUTARIO.getValue(),
                ParametroEntidadeExercicioEnum.ISENCAO_VALORMAXIMO_REDUCAO.getValue()
        );

        // A missing or blank parameter means no reduction limit, and zero is returned.
        if (Objects.isNull(parametroIsencaoValorMaximoReducao) || StringUtils.isBlank(parametroIsencaoValorMaximoReducao.getValor())) {
            return BigDecimal.ZERO;
        }

        // A comma decimal separator becomes a dot, so "12,5" is read as 12.5. Text that is not a
        // number makes the BigDecimal constructor throw NumberFormatException.
        return new BigDecimal(parametroIsencaoValorMaximoReducao.getValor().replace(",", "."));
    }

    /**
     * Shared guard for recalculation and for simulating again. Both require SIMULACAO_GERADA and
     * differ only in the message.
     */
    private void throwExceptionIfCalculoNaoTemSituacaoGerada(SituacaoCalculo situacaoCalculo, String exceptionMessage) {
        if (!SituacaoCalculo.SIMULACAO_GERADA.equals(situacaoCalculo)) {
            throw new EloValidationException(exceptionMessage);
        }
    }

    public Page<CalculoCadastroResumidoDTO> findCadastrosWithPagination(final Long id, final String search, final Boolean somenteInconsistentes, final Pageable pageable) {
        // Every query is restricted to the given calculation's cadastros.
        String idClause = String.format("calculo.id==%d", id);
        // Unbalanced parentheses are rejected because the search is wrapped in parentheses below,
        // and a stray ")" could close the wrapper and escape the id restriction.
        if (StringUtils.isNotBlank(search) && !RsqlUtils.isParentesesBalanceados(search)) {
            throw new EloValidationException("Filtro de pesquisa inválido.");
        }
        // With id 7 and search "a==1,b==2", the filter is "(calculo.id==7) and (a==1,b==2)". The
        // comma, which means OR in RSQL, stays inside its own group.
        String searchWithIdClause = StringUtils.isBlank(search) ? idClause : String.format("(%s) and (%s)", idClause, search);
        Specification<CalculoCadastro> specification = RsqlUtils.createSpecFrom(getEm(), CalculoCadastro.class, searchWithIdClause);

        if (Boolean.TRUE.equals(somenteInconsistentes)) {
            // The inner join keeps only cadastros with at least one inconsistency, and
            // cb.conjunction() adds no further predicate. The intersection cast makes the lambda
            // Serializable.
            Specification<CalculoCadastro> inconsistentesSpecification = (Specification & Serializable)(root, query, cb) -> {
                root.join("inconsistencias", JoinType.INNER);
                return cb.conjunction();
            };
            specification = specification.and(inconsistentesSpecification);
        }

        // The repository pages the CalculoCadastro entities, and each one is then turned into a
        // summary DTO.
        return calculoCadastroRepository.findAll(specification, pageable)
                .map(CalculoCadastroResumidoDTO::from);
    }

    /**
     * Loads the calculation and the cadastro, throwing when either is missing, then delegates to
     * the private overload.
     */
    public CalculoCadastro recalcularCadastro(Long idCalculo, Long idCalculoCadastro) {
        Calculo calculo = findCalculoById(idCalculo);
        CalculoCadastro calculoCadastro = calculoCadastroService.findById(idCalculoCadastro).orElseThrow(() -> new EloValidationException(
                String.format("Cálculo cadastro %d não encontrado.", idCalculoCadastro))
        );

        return recalcularCadastro(calculo, calculoCadastro);
    }

    private CalculoCadastro recalcularCadastro(Calculo calculo, CalculoCadastro calculoCadastro) {
        throwExceptionIfCalculoNaoTemSituacaoGerada(
                calculo.getSituacao(),
                String.format("Cálculo com situação %s não permite recálculo.", calculo.getSituacao().getDescricao())
        );

        // Only the cadastro's own dívida is recalculated, so only its formulas are fetched.
        List<Divida> dividas = Collections.singletonList(calculoCadastro.getDivida());
        List<CalculoTributo> tributos = findFormulas(dividas, calculo.getExercicio());

        // This path uses calcular rather than calcularSemCompilarFormulas. The fourth argument is
        // true only for SIMPLES calculations, and the filter selects just this cadastro's id.
        List<CadastroCalculoRoot<Long>> result = calculoTributoExecucaoService.calcular(
                tributos,
                calculo.getExercicio(),
                calculo.buildFilterCadastrosById(String.format("%d", calculoCadastro.getCadastro().getId())),
                calculo.getTipo().equals(TipoCalculo.SIMPLES),
                calculo.getDataLancamento());
        if (result.isEmpty()) {
            // The message identifies the cadastro as tipo/cadastro geral, for example "1/350".
            throw new EloValidationException(String.format("Falha ao recalcular cadastro %d/%d.", calculoCadastro.getCadastro().getTipoCadastro().getValue(), calculoCadastro.getCadastro().getCadastroGeral()));
        }

        String parametroIsencaoValorMinimo = findParametroIsencaoValorMinimo(calculo.getExercicio());
        BigDecimal parametroIsencaoValorMaximoReducao = findParametroIsencaoValorMaximoReducao(calculo.getExercicio());
        // The reduction limit is set before recalcularResultado so the new result is computed with
        // it. Validation runs on the recalculated values, and only the first result is used.
        calculoCadastro.setPercentualMaximoReducaoIsencao(parametroIsencaoValorMaximoReducao);
        calculoCadastro.recalcularResultado(result.get(0));
        calculoCadastro.validateValorMinimoDebitoAndParcela(parametroIsencaoValorMinimo);

        return calculoCadastroService.save(calculoCadastro, null);
    }

    /**
     * Recalculates the inconsistent cadastros one at a time, reusing the calculation loaded once.
     * Each cadastro still re-fetches its formulas and parameters, and the first exception stops
     * the loop.
     */
    public List<CalculoCadastro> recalcularAllCadastrosInconsistentes(Long id) {
        Calculo calculo = findCalculoById(id);

        List<CalculoCadastro> cadastrosInconsistentes = calculoCadastroService.findInconsistentesByCalculo(id);

        return cadastrosInconsistentes.stream()
                .map(calculoCadastro -> recalcularCadastro(calculo, calculoCadastro))
                .collect(Collectors.toList());
    }

    /**
     * Cancellation is allowed only from SIMULACAO_GERADA. An already cancelled simulation gets its
     * own message. The user and date of cancellation are recorded with the new situation.
     */
    public Calculo cancelarSimulacao(Long id) {
            Calculo calculo = findCalculoById(id);
            SituacaoCalculo situacaoCalculo = calculo.getSituacao();

            if (SituacaoCalculo.SIMULACAO_CANCELADA.equals(situacaoCalculo)) {
                throw new EloValidationException(String.format("A simulação com ID %d já está cancelada.", calculo.getId()));
            }

            if (!SituacaoCalculo.SIMULACAO_GERADA.equals(calculo.getSituacao())) {
                throw new EloValidationException(String.format("Não é permitido cancelar a simulação com uma situação de cálculo diferente de \"%s\".", SituacaoCalculo.SIMULACAO_GERADA.getDescricao()));
            }

            calculo.setUsuarioCancelamento(SecurityUtils.getUserAise());
            calculo.setDataCancelamento(LocalDate.now());
            calculo.setSituacao(SituacaoCalculo.SIMULACAO_CANCELADA);

            save(calculo, null);

            return calculo;
    }

    /**
     * A missing id throws a validation exception instead of returning an empty Optional, so
     * callers can use the result directly.
     */
    public Calculo findCalculoById(Long id) {
        return calculoRepository.findById(id)
                .orElseThrow(() -> new EloValidationException(String.format("Cálculo %d não encontrado.", id)));
    }

    public CalculoResumoDTO findCalculoByIdWithTotais(Long id) {
        Calculo calculo = calculoRepository.findById(id).orElseThrow(() -> new EloValidationException(
                String.format("Cálculo %d não encontrado.", id)));

        // The totals are aggregated by the repository instead of being summed from loaded
        // cadastros.
        BigDecimal totalCalculado = calculoCadastroRepository.getTotalCalculadoByCalculo(id);
        BigDecimal totalIsencoes = calculoCadastroRepository.getTotalIsencoesByCalculo(id);

        return CalculoResumoDTO.of(calculo, totalCalculado, totalIsencoes);
    }

    public CalculoInconsistenciasDTO findCalculoInconsistenciasById(Long idCalculo) {
        return calculoRepository.findCalculoInconsistenciasById(idCalculo)
                .orElseThrow(() -> new EloValidationException(
                        String.format("Cálculo %d não encontrado.", idCalculo)));
    }

    /**
     * Links the batch execution that generates the debts. The update runs without loading the
     * entity.
     */
    public void updateBatchJobExecutionDebito(BatchJobExecution batchJobExecutionDebito, Long idCalculo) {
        calculoRepository.updateBatchJobExecutionDebito(batchJobExecutionDebito, idCalculo);
    }

    /**
     * Links the batch execution that generates the carnês, in the same way as the debt execution.
     */
    public void updateBatchJobExecutionCarne(BatchJobExecution batchJobExecutionCarne, Long idCalculo) {
        calculoRepository.updateBatchJobExecutionCarne(batchJobExecutionCarne, idCalculo);
    }

    /**
     * Starts debt generation by setting GERANDO_DEBITO only. The debts themselves are produced per
     * cadastro through gerarDebitoCadastroConsistente.
     */
    public void updateCalculoParaGerarDebitos(Long id) {
        CalculoInconsistenciasDTO calculo = findCalculoInconsistenciasById(id);

        // ERRO_GERACAO_DEBITO is accepted as well, so a failed generation can be started again.
        if (!SituacaoCalculo.SIMULACAO_GERADA.equals(calculo.getSituacao()) && !SituacaoCalculo.ERRO_GERACAO_DEBITO.equals(calculo.getSituacao())) {
            throw new EloValidationException(String.format("Não é possível gerar débito para cálculo com situação %s.", calculo.getSituacao().getDescricao()));
        }
        // Rejects the calculation when the inconsistency count equals the cadastro count, for
        // example 5 and 5. With 5 and 4 it is allowed.
        if (calculo.getQtdeCadastros().equals(calculo.getQtdeInconsistencias())) {
            throw new EloValidationException("Todos cadastros estão inconsistentes, não é possível gerar débito para cadastros nesta situação.");
        }

        calculoRepository.updateSituacaoCalculo(SituacaoCalculo.GERANDO_DEBITO, id);
    }

    /**
     * Englobado cadastros get no debt of their own. Any other cadastro gets a new debt, and the
     * same Debito instance is set on each cadastro it englobes. The instance passed in is
     * returned, and nothing is saved here.
     */
    public CalculoCadastro gerarDebitoCadastroConsistente(CalculoCadastro calculoCadastro, Long entidade, CalculoTabelaValores calculoTabelaValores) {
        if (!calculoCadastro.isEnglobado()) {
            Debito debito = geraDebitoService.generateDebitoCalculo(
                    calculoCadastro,
                    entidade,
                    calculoTabelaValores);
            calculoCadastro.setDebito(debito);
            calculoCadastro.getCadastrosEnglobados().forEach(debitoCadastro -> debitoCadastro.setDebito(debito));
        }

        return calculoCadastro;
    }

    /**
     * Same as the other overload, but the map of custom due dates is passed on to the debt
     * generation.
     */
    public CalculoCadastro gerarDebitoCadastroConsistente(CalculoCadastro calculoCadastro, Long entidade, CalculoTabelaValores calculoTabelaValores, Map<Long, LocalDate> vencimentosCustomizados) {
        if (!calculoCadastro.isEnglobado()) {
            Debito debito = geraDebitoService.generateDebitoCalculo(
                    calculoCadastro,
                    entidade,
                    calculoTabelaValores,
                    vencimentosCustomizados);
            calculoCadastro.setDebito(debito);
            calculoCadastro.getCadastrosEnglobados().forEach(debitoCadastro -> debitoCadastro.setDebito(debito));
        }

        return calculoCadastro;
    }

    /**
     * Writes calculated values back into dynamic-field answers. Only calculation lines that
     * reference a campo dinâmico are used. Non-segment fields get one answer per campo for the
     * whole cadastro, while segment fields get one answer per segment and campo.
     */
    public void salvarCamposDinamicosCalculo(CalculoCadastro calculoCadastro) {

        calculoCadastro.getResultados().forEach(calculoResultado -> {
            List<CalculoLinha> linhasComCampoDinamicoPreenchido = calculoResultado.getLinhas().stream()
                    .filter(calculoLinha -> Objects.nonNull(calculoLinha.getCampoDinamico()))
                    .collect(Collectors.toList());

            linhasComCampoDinamicoPreenchido.stream()
                    .filter(calculoLinha -> !FuncionalidadeCampo.SEGMENTO.equals(calculoLinha.getCampoDinamico().getGrupoCampo().getFuncionalidade()))
                    .collect(Collectors.groupingBy(CalculoLinha::getCampoDinamico,
                            Collectors.reducing((accum, element) -> {
                                accum.setValor(accum.getValor().add(element.getValor()));
                                return accum;
                            }))
                    )
                    .forEach((campo, calculoLinha) -> {
                        // groupingBy creates only non-empty groups, so the Optional always holds a
                        // line and the zero fallback does not apply.
                        BigDecimal valor = calculoLinha.map(CalculoLinha::getValor).orElse(BigDecimal.ZERO);
                        // A null segment id marks a cadastro-level answer, either terreno or
                        // mobiliário.
                        atualizaResposta(calculoCadastro.getCadastro(), null, campo, valor);
                    });
            // Segment-field lines are written only for tributos of type SEGMENTO. For any other
            // tributo they are skipped.
            if (TipoCalculoConfig.SEGMENTO.equals(calculoResultado.getCalculoTributo().getTipo())) {
                linhasComCampoDinamicoPreenchido.stream()
                        .filter(calculoLinha -> FuncionalidadeCampo.SEGMENTO.equals(calculoLinha.getCampoDinamico().getGrupoCampo().getFuncionalidade()))
                        .collect(Collectors.groupingBy(CalculoLinha::getIdSegmento,
                                Collectors.groupingBy(CalculoLinha::getCampoDinamico,
                                        Collectors.reducing((accum, element) -> {
                                            accum.setValor(accum.getValor().add(element.getValor()));
                                            return accum;
                                        }))
                        )).forEach((idSegmento, campoOptionalMap) -> campoOptionalMap.forEach((key, value) -> {
                            BigDecimal valor = value.map(CalculoLinha::getValor).orElse(BigDecimal.ZERO);
                            atualizaResposta(calculoCadastro.getCadastro(), idSegmento, key, valor);
                        }));
            }
        });
    }

    /**
     * A campo whose ativo is FALSE is skipped, and a null ativo is still written. An existing
     * answer for the same owner and campo is reused when found, otherwise a new one is created.
     */
    private void atualizaResposta(CadastroGeral cadastroGeral, Long idSegmento, Campo campoDinamico, BigDecimal valor) {
        if (Boolean.FALSE.equals(campoDinamico.getAtivo())) {
            return;
        }
        Resposta resposta = null;
        switch (campoDinamico.getGrupoCampo().getFuncionalidade()) {
            case SEGMENTO:
                resposta = respostaRepository.getRespostasSegmentoFiterByCampo(idSegmento, campoDinamico.getId())
                        .stream()
                        .findFirst()
                        .orElse(new RespostaSegmento());
                // getReference attaches the owner by id without loading it. A segment answer is
                // keyed by the segment id, while terreno and mobiliário answers use the cadastro
                // geral id.
                CadastroImobiliarioSegmento segmento = getEm().getReference(CadastroImobiliarioSegmento.class, idSegmento);
                ((RespostaSegmento) resposta).setSegmento(segmento);
                break;
            case TERRENO:
                resposta = respostaRepository.getRespostasTerrenoFilterByCampo(cadastroGeral.getId(), campoDinamico.getId())
                        .stream()
                        .findFirst()
                        .orElse(new RespostaTerreno());

                CadastroImobiliario cadastroImobiliario = getEm().getReference(CadastroImobiliario.class, cadastroGeral.getId());
                ((RespostaTerreno) resposta).setCadastroImobiliario(cadastroImobiliario);
                break;
            case MOBILIARIO:
                resposta = respostaRepository.getRespostasMobiliarioFilterByCampo(cadastroGeral.getId(), campoDinamico.getId())
                        .stream()
                        .findFirst()
                        .orElse(new RespostaMobiliario());

                CadastroMobiliario cadastroMobiliario = getEm().getReference(CadastroMobiliario.class, cadastroGeral.getId());
                ((RespostaMobiliario) resposta).setCadastroMobiliario(cadastroMobiliario);
                break;
            // Any other funcionalidade has no owner mapping and throws.
            default:
                throw new EloValidationException("Tipo de campo dinâmico não implementado para resultado de cálculo");
        }

        resposta.setCampo(campoDinamico);
        // At most two decimals with DecimalFormat's default HALF_EVEN rounding and no grouping. A
        // locale comma becomes a dot, so 1234.567 is stored as "1234.57", 2.50 as "2.5" and 0 as
        // "0".
        resposta.setValor(new DecimalFormat("#0.##").format(valor).replaceAll(",", "."));
        respostaRepository.save(resposta);
    }

    public void updateSituacaoDebitoGeradoSeTodosCadastrosConsistentesComDebito(Long idCalculo) {
        CalculoInconsistenciasDTO calculo = findCalculoInconsistenciasById(idCalculo);

        // Both counters must be zero. A single inconsistency, in the debts or in the cadastros,
        // leaves the situation unchanged.
        if (calculo.getQtdeInconsistenciasDebito().equals(0L) && calculo.getQtdeInconsistencias().equals(0L)) {
            calculoRepository.updateSituacaoCalculoDebitoGerado(SituacaoCalculo.DEBITO_GERADO, SecurityUtils.getUserAise(), LocalDate.now(), idCalculo);
            // SIMPLES calculations constitute their debts at once. constituirDebitos accepts
            // SIMPLES in any situation, so this runs right after DEBITO_GERADO is set.
            if (TipoCalculo.SIMPLES.equals(calculo.getTipo())) {
                constituirDebitos(idCalculo);
            }
        }
    }

    /**
     * Closes print-lot generation by moving DEBITO_GERADO to LOTE_GERADO. At least one lote must
     * exist, which is checked with an unpaged query and an empty filter.
     */
    public CalculoResumoDTO finalizarGeracaoLoteImpressao(Long id) {
        Calculo calculo = findCalculoById(id);

        if (SituacaoCalculo.DEBITO_GERADO.equals(calculo.getSituacao())) {
            if (calculoLoteImpressaoService.findbyCalculoId(id, "", Pageable.unpaged()).isEmpty()) {
                throw new EloValidationException("Não é possível finalizar geração de lotes de impressão caso não tenha sido gerado nenhum lote.");
            }

            calculo.setSituacao(SituacaoCalculo.LOTE_GERADO);
            return CalculoResumoDTO.of(calculoRepository.save(calculo));
        } else {
            throw new EloValidationException(String.format("Não é possível finalizar geração de lotes de impressão para cálculo com situação %s", calculo.getSituacao().getDescricao()));
        }
    }

    public List<CalculoFormaPagamentoDTO> findFormasPagamentosDisponiveis(Long id) {
        return findFormasPagamentosDisponiveis(findCalculoById(id));
    }

    /**
     * Flattens the payment forms of all dívidas and drops RESTANTE forms, forms with no vencimento
     * and forms already past due. A vencimento of today is still offered. The result is sorted by
     * dívida, then by forma, and is used both for listing and for validating a selection.
     */
    private List<CalculoFormaPagamentoDTO> findFormasPagamentosDisponiveis(Calculo calculo) {
        return calculo.getDividas()
                .stream()
                .map(Divida::getFormasPagamento)
                .flatMap(Collection::stream)
                .map(CalculoFormaPagamentoDTO::of)
                .filter(formaPagamento -> !TipoFormaPagamento.RESTANTE.equals(formaPagamento.getTipoFormaPagamento()) && Objects.nonNull(formaPagamento.getVencimento()) && !LocalDate.now().isAfter(formaPagamento.getVencimento()))
                .sorted(Comparator
                        .comparing(CalculoFormaPagamentoDTO::getDivida)
                        .thenComparing(CalculoFormaPagamentoDTO::getFormaPagamento))
                .collect(Collectors.toList());
    }

    public void saveFormasPagamento(Long id, List<CalculoFormaPagamentoDTO> formasPagamento) {
        Calculo calculo = findCalculoById(id);

        List<CalculoFormaPagamentoDTO> formasPagamentoDisponiveis = findFormasPagamentosDisponiveis(calculo);

        // containsAll relies on CalculoFormaPagamentoDTO equality. The error lists only the
        // requested forms that are not available.
        if (!formasPagamentoDisponiveis.containsAll(formasPagamento)) {
            throw new EloValidationException(String.format(
                    "As seguintes formas de pagamento não estão disponiveís para esse cálculo: %s.",
                    formasPagamento
                            .stream()
                            .filter(formaPagamento -> !formasPagamentoDisponiveis.contains(formaPagamento))
                            .map(formaPagamento -> String.format("\"%d - %s\" (\"%d - %s\")", formaPagamento.getFormaPagamento(), formaPagamento.getDescricaoFormaPagamento(),
                                    formaPagamento.getDivida(), formaPagamento.getDescricaoDivida()))
                            .collect(Collectors.joining(", "))
            ));
        }

        // Beyond being available, the selection must cover every dívida of the calculation before
        // it replaces the stored forms.
        validaDividas(calculo.getDividas(), formasPagamento);

        calculo.replaceAllCalculoFormaPagamento(formasPagamento);
        calculoRepository.save(calculo);
    }

    private void validaDividas(List<Divida> dividas, List<CalculoFormaPagamentoDTO> formasPagamento) {
        // Matches on the dívida code (getDivida), not the entity id. An empty selection flags
        // every dívida.
        List<Divida> dividasNaoConfiguradas = dividas.stream()
                .filter(divida -> formasPagamento.stream().noneMatch(formaPagamento -> formaPagamento.getDivida().equals(divida.getDivida())))
                .collect(Collectors.toList());

        if (!dividasNaoConfiguradas.isEmpty()) {
            throw new EloValidationException(String.format("Necessário configurar pelo menos uma forma de pagamento para cada " +
                            "dívida do cálculo. Falta configurar as seguintes dívidas: %s.",
                    dividasNaoConfiguradas.stream()
                            .map(divida -> String.format("\"%d - %s\"", divida.getDivida(), divida.getDescricao()))
                            .collect(Collectors.joining(", "))));
        }
    }

    /**
     * Marks the calculation's debts as constituted once. The flag is set and saved only after the
     * debt service returns.
     */
    public void constituirDebitos(Long idCalculo) {
        Calculo calculo = findCalculoById(idCalculo);

        // Allowed from CARNE_GERADO or ARQUIVO_GERADO, or for any SIMPLES calculation whatever its
        // situation.
        if (!(SituacaoCalculo.CARNE_GERADO.equals(calculo.getSituacao()) || SituacaoCalculo.ARQUIVO_GERADO.equals(calculo.getSituacao()) || TipoCalculo.SIMPLES.equals(calculo.getTipo()))) {
            throw new EloValidationException(String.format("Não é possível constituir débitos com a situação de cálculo \"%s\".", calculo.getSituacao().getDescricao()));
        }

        if (Boolean.TRUE.equals(calculo.getConstituido())) {
            throw new EloValidationException(String.format("O cálculo %d já está com os débitos constituídos.", calculo.getId()));
        }

        geraDebitoService.constituirDebitosCalculo(calculo.getId());

        calculo.setConstituido(Boolean.TRUE);

        save(calculo, null);
    }

    /**
     * Requires SIMULACAO_GERADA and removes the link between the calculation and its cadastros so
     * they can be simulated again. The situation is not changed here.
     */
    public Calculo prepareSimularNovamente(Long idCalculo) {
        Calculo calculo = findCalculoById(idCalculo);

        throwExceptionIfCalculoNaoTemSituacaoGerada(
                calculo.getSituacao(),
                String.format("Não é permitido simular novamente com uma situação de cálculo diferente de \"%s\".", SituacaoCalculo.SIMULACAO_GERADA.getDescricao()));

        calculoRepository.removeVinculoCalculoCadastro(idCalculo);

        return calculo;
    }

    public Page<CalculoComparativoValoresDTO> findComparativoByIdAndExercicioComparacao(Long id, Long exercicioComparacao, String filtro, Pageable pageable) {
        // The principal entity from the current context is passed to the query as an extra
        // restriction alongside the caller's filter.
        Long entidade = contextService.getEntidadePrincipal();

        return calculoRepositoryImpl.findComparativoByIdAndExercicioComparacao(id, exercicioComparacao, filtro, pageable, entidade);
    }
}
