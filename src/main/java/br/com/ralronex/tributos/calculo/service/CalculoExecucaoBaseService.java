/*
 * Runs tribute, valuation and project calculations: a subclass loads the cadastro roots, each
 * config's script is compiled into a CalculoBuildDTO once per run, and that compiled form is
 * evaluated against each cadastro in turn. Before each evaluation, the config's single
 * CalculoContext is refilled with the current cadastro's variables, the null-field policy and, for
 * per-segment configs, the acumula flag. So evaluations of one config must run one after another.
 * GERAL configs are evaluated once per root. Others are evaluated once per child, preceded by an
 * accumulation pass when a script uses the segment-total function. Evaluation failures become
 * inconsistencies on the root instead of exceptions.
 */
package br.com.ralronex.tributos.calculo.service;

import br.com.ralronex.tributos.calculo.dto.CadastroCalculoDTO;
import br.com.ralronex.tributos.calculo.dto.CadastroCalculoRoot;
import br.com.ralronex.tributos.calculo.dto.CadastroImobiliarioCalculoDTO;
import br.com.ralronex.tributos.calculo.dto.CadastroMobiliarioCalculoDTO;
import br.com.ralronex.tributos.calculo.dto.CalculoBuildDTO;
import br.com.ralronex.tributos.calculo.dto.CalculoContext;
import br.com.ralronex.tributos.calculo.dto.CalculoImobiliarioContext;
import br.com.ralronex.tributos.calculo.dto.CalculoMobiliarioContext;
import br.com.ralronex.tributos.calculo.dto.CalculoProjetoContext;
import br.com.ralronex.tributos.calculo.dto.CampoDinamicoScriptDTO;
import br.com.ralronex.tributos.calculo.dto.ProjetoCalculoDTO;
import br.com.ralronex.tributos.calculo.exception.CalculoException;
import br.com.ralronex.tributos.domain.calculo.CalculoAvaliacao;
import br.com.ralronex.tributos.domain.calculo.CalculoConfigBase;
import br.com.ralronex.tributos.domain.calculo.CalculoProjeto;
import br.com.ralronex.tributos.domain.calculo.CalculoScriptBase;
import br.com.ralronex.tributos.domain.calculo.CalculoTributo;

import com.google.common.base.Stopwatch;

import java.lang.reflect.InvocationTargetException;
import java.time.LocalDate;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.UnaryOperator;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.convert.ConversionService;

import static br.com.ralronex.tributos.domain.calculo.TipoCalculoConfig.GERAL;
import static com.google.common.base.Stopwatch.createStarted;
import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;
import static java.lang.String.format;
import static java.util.Objects.nonNull;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.MINUTES;
import static java.util.concurrent.TimeUnit.NANOSECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;

@Slf4j
@RequiredArgsConstructor
public abstract class CalculoExecucaoBaseService<T extends CalculoConfigBase, ID> {

    private final ConversionService conversionService;
    private final TabelaValorService tabelaValorService;
    /**
     * Kept lowercase and without spaces because expressions are normalized the same way before the
     * contains check.
     */
    private final String BUSCA_TOTAL_CADASTRO_SEGMENTO = "buscatotalcadastroporsegmento";

    /**
     * Collects the dynamic fields of all scripts, lets the subclass load the roots and lets the
     * optional customizer replace the list, then compiles and evaluates.
     */
    protected List<CadastroCalculoRoot<ID>> calcular(final List<T> configs,
                                                     final Long exercicio,
                                                     final String filtro,
                                                     final Long segmento,
                                                     final Boolean traceAtivo,
                                                     final LocalDate dataReferencia,
                                                     final UnaryOperator<List<CadastroCalculoRoot<ID>>> customizer) {

        final Stopwatch stopwatch = createStarted();
        final Set<CampoDinamicoScriptDTO> camposDinamicos = CalculoParser.extractCamposDinamicos(configs);
        List<CadastroCalculoRoot<ID>> root = loadCadastros(configs, filtro, segmento, exercicio, camposDinamicos, dataReferencia);
        if (nonNull(customizer)) {
            root = customizer.apply(root);
        }

        // The timing covers loading and customizing only.
        stopwatch.stop();

        log.debug("Carregando {} cadastros - {} m {} s {} ms - {} ns", root.size(),
                stopwatch.elapsed(MINUTES), stopwatch.elapsed(SECONDS), stopwatch.elapsed(MILLISECONDS), stopwatch.elapsed(NANOSECONDS));

        // The check runs after the customizer, so a customizer that filters out every root also
        // triggers this exception.
        if (root.isEmpty()) {
            throw new CalculoException("Não foram encontrados cadastros para o filtro informado.");
        }

        return calcular(root, configs, traceAtivo, exercicio);
    }

    public List<CadastroCalculoRoot<ID>> calcular(final List<T> configs,
                                                  final Long exercicio,
                                                  final String filtro,
                                                  final Long segmento,
                                                  final Boolean traceAtivo,
                                                  final LocalDate dataReferencia) {
        return this.calcular(configs, exercicio, filtro, segmento, traceAtivo, dataReferencia, null);
    }

    public List<CadastroCalculoRoot<ID>> calcular(final List<T> configs,
                                                  final Long exercicio,
                                                  final String  filtro,
                                                  final Boolean traceAtivo,
                                                  final LocalDate dataReferencia) {
        return this.calcular(configs, exercicio, filtro, null, traceAtivo, dataReferencia);
    }

    /**
     * Loads the table of values once for the exercicio and shares it among all configs. Each
     * config is compiled again here, so any CalculoBuildDTO it held before is replaced.
     */
    public List<CadastroCalculoRoot<ID>> calcular(final List<CadastroCalculoRoot<ID>> cadastros,
                                                  final List<T> configs,
                                                  final Boolean traceAtivo,
                                                  final Long exercicio) {

        final CalculoTabelaValores calculoTabelaValores = carregaTabelaValores(exercicio);
        for (final T config : configs) {
            final CalculoBuildDTO calculoBuildDTO = getFormulaCompilada(config, traceAtivo);
            config.setCalculoBuildDTO(calculoBuildDTO);
            config.getCalculoBuildDTO().getContext().setCalculoTabelaValores(calculoTabelaValores);
            // Every config gets the same year, taken from the argument regardless of the config's
            // own exercicio; a null exercicio throws NullPointerException here.
            config.getCalculoBuildDTO().getContext().setExercicioCalculo(exercicio.intValue());
        }

        final Stopwatch stopwatch = createStarted();

        // Roots are processed in list order, and the same list is returned with results and
        // inconsistencies added to its elements.
        cadastros.forEach(cadastro -> executeCalculo(configs, cadastro));

        stopwatch.stop();

        log.debug("Execution time: {} cadastros -  {} ms  - {} ns", cadastros.size(),
                stopwatch.elapsed(MILLISECONDS), stopwatch.elapsed(NANOSECONDS));

        return cadastros;
    }

    protected CalculoTabelaValores carregaTabelaValores(final Long exercicio) {
        return new CalculoTabelaValores(conversionService, tabelaValorService.findByExercicio(exercicio));
    }

    /**
     * Configs that are not CalculoAvaliacao pass empty strings for the four venal-value
     * identifiers, and the fifth identifier slot always receives an empty string.
     */
    public CalculoBuildDTO getFormulaCompilada(final T config, final Boolean traceAtivo) {
        try {
            String identificadorValorVenalTerritorial = "";
            String identificadorValorVenalPredial = "";
            String identificadorValorVenalTerritorialITBI = "";
            String identificadorValorVenalPredialITBI = "";

            if (config instanceof CalculoAvaliacao) {
                identificadorValorVenalTerritorial = ((CalculoAvaliacao) config).getIdentificadorValorVenalTerritorial();
                identificadorValorVenalPredial = ((CalculoAvaliacao) config).getIdentificadorValorVenalPredial();
                identificadorValorVenalTerritorialITBI = ((CalculoAvaliacao) config).getIdentificadorValorVenalTerritorialITBI();
                identificadorValorVenalPredialITBI = ((CalculoAvaliacao) config).getIdentificadorValorVenalPredialITBI();
            }

            final String scriptParsed = CalculoParser.parseLinhas(config.getScript(),
                    config.getIdentificadorResultado(),
                    config.getIdentificadorBaseCalculo(),
                    config.getIdentificadorCondicao(),
                    "",
                    config.getIdentificadorAliquota(),
                    identificadorValorVenalTerritorial,
                    identificadorValorVenalPredial,
                    identificadorValorVenalTerritorialITBI,
                    identificadorValorVenalPredialITBI,
                    config.getIdentificadorRenuncia(),
                    config.getIdentificadorIsencao());

                final Stopwatch stopwatch = createStarted();

                final CalculoBuildDTO calculoBuildDTO = CalculoBuild.buildCalculo(scriptParsed, traceAtivo, config.getOrigemDadosCalculo());

                stopwatch.stop();

                log.debug("Build time {}: {} ms - {} ns ", config.getIdentificadorLog(), stopwatch.elapsed(MILLISECONDS), stopwatch.elapsed(NANOSECONDS));

            return calculoBuildDTO;

        } catch (final Exception e) {
            // Any parse or build failure, checked or not, is wrapped in a single CalculoException
            // that names the config by identificadorLog.
            throw new CalculoException(format("Erro ao compilar o cálculo %s", config.getIdentificadorLog()), e);
        }
    }

    /**
     * Each config is tried independently against this root: a failure is logged and stored as an
     * inconsistency, and the loop moves on to the next config. A config that is none of the three
     * checked types keeps whatever aceitaCampoNulo its context already holds.
     */
    protected void executeCalculo(final List<T> configs, final CadastroCalculoRoot<?> root) {
        for (final T config : configs) {
            try {
                if (config instanceof CalculoTributo) {
                    config.getCalculoBuildDTO().getContext().setAceitaCampoNulo(((CalculoTributo) config).getAceitaCampoNulo());
                }

                if (config instanceof CalculoAvaliacao) {
                    config.getCalculoBuildDTO().getContext().setAceitaCampoNulo(((CalculoAvaliacao) config).getAceitaCampoNulo());
                }

                if (config instanceof CalculoProjeto) {
                    config.getCalculoBuildDTO().getContext().setAceitaCampoNulo(((CalculoProjeto) config).getAceitaCampoNulo());
                }

                if (GERAL.equals(config.getTipo())) {
                    executeCalculoGeral(root, config);
                } else {
                    executeCalculoPorSegmento(root, config);
                }

            } catch (final InvocationTargetException e) {
                log.error("Erro ao calcular {} do cadastro {}-{}: {}",
                        config.getIdentificadorLog(), root.getTipoCadastro(), root.getCadastroGeral(), e);
                // The message of the exception thrown inside the evaluation is stored, not the
                // message of the reflective wrapper.
                root.addInconsistencia(config, e.getTargetException().getMessage());
            } catch (final Exception e) {
                log.error("Erro ao calcular {} do cadastro {}-{}: {}",
                        config.getIdentificadorLog(), root.getTipoCadastro(), root.getCadastroGeral(), e);
                root.addInconsistencia(config, e.getMessage());
            }
        }

        // Englobados run after the root's own configs, recursively with the same configs, so
        // nested englobados at any depth are calculated and each collects its own inconsistencies.
        root.getEnglobados().forEach(englobado -> executeCalculo(configs, englobado));
    }

    /**
     * Order matters: the accumulation pass covers the whole root before any child is evaluated
     * normally.
     */
    private void executeCalculoPorSegmento(final CadastroCalculoRoot<?> root, final T config) throws InvocationTargetException, IllegalAccessException {

            executeTotalAcumuladoCadastroPorSegmentos(root, config);

            for (final CadastroCalculoDTO cadastro : root.getChildren()) {

                final Stopwatch stopwatch = createStarted();
                setVariaveisCadastro(config.getCalculoBuildDTO().getContext(), cadastro);
                // Must be reset here because processarCadastro leaves this same context with
                // acumula TRUE after the accumulation pass.
                config.getCalculoBuildDTO().getContext().setAcumula(FALSE);
                final CalculoContext context = CalculoBuild.evaluate(config.getCalculoBuildDTO());
                // Each child stores its own result, unlike GERAL configs, whose result goes on the
                // root.
                cadastro.addResultado(config, context);

                stopwatch.stop();

                log.trace("Cadastro: {}-{} - {} - Evaluation time: {} ms  - {} ns",
                        root.getTipoCadastro(), root.getCadastroGeral(), config.getIdentificadorLog(),
                    stopwatch.elapsed(MILLISECONDS), stopwatch.elapsed(NANOSECONDS));
            }
    }

    /**
     * Does nothing unless this config's own script contains the segment-total function. Otherwise
     * it evaluates the script once per cadastro in accumulation mode and keeps none of the
     * returned contexts as results.
     */
    public void executeTotalAcumuladoCadastroPorSegmentos(final CadastroCalculoRoot root, final T config) throws InvocationTargetException, IllegalAccessException {

        if (!isFuncaoBuscaTotalCadastroPorSegmento(List.of(config))) {
            return;
        }

        final CalculoContext context = config.getCalculoBuildDTO().getContext();
        // The entry is dropped at the start of every root's pass, so a value cached while an
        // earlier root was processed is not seen by this one.
        context.getCache().remove("buscatotalporcadastro");

        final List<CadastroCalculoDTO> cadastrosParaProcessar = getCadastrosParaProcessar(root);

        if (cadastrosParaProcessar.isEmpty()) { return; }

        for (final CadastroCalculoDTO cadastro : cadastrosParaProcessar) {
            processarCadastro(context, cadastro, config);
        }
    }

    /**
     * A null or empty getCadastroCalculoDTO falls back to getChildren, so the accumulation then
     * covers the same cadastros that are later evaluated one by one.
     */
    public List<CadastroCalculoDTO> getCadastrosParaProcessar(final CadastroCalculoRoot root) {
        if (root.getCadastroCalculoDTO() != null && !root.getCadastroCalculoDTO().isEmpty()) {
            return root.getCadastroCalculoDTO();
        }
        return root.getChildren();
    }

    /**
     * Sets one cadastro's variables and evaluates with acumula TRUE. It copies aceitaCampoNulo
     * itself, so a call from outside executeCalculo gets the same null-field behaviour.
     */
    public void processarCadastro(final CalculoContext context, final CadastroCalculoDTO cadastro, final T config) throws InvocationTargetException, IllegalAccessException {
        setVariaveisCadastro(context, cadastro);
        context.setAcumula(TRUE);

        if (config instanceof CalculoTributo) {
            config.getCalculoBuildDTO().getContext().setAceitaCampoNulo(((CalculoTributo) config).getAceitaCampoNulo());
        }

        if (config instanceof CalculoAvaliacao) {
            config.getCalculoBuildDTO().getContext().setAceitaCampoNulo(((CalculoAvaliacao) config).getAceitaCampoNulo());
        }

        if (config instanceof CalculoProjeto) {
            config.getCalculoBuildDTO().getContext().setAceitaCampoNulo(((CalculoProjeto) config).getAceitaCampoNulo());
        }

        CalculoBuild.evaluate(config.getCalculoBuildDTO());
    }

    /**
     * A GERAL config is evaluated once per root, using only the first child's variables; an empty
     * child list throws IndexOutOfBoundsException, which executeCalculo records as an
     * inconsistency.
     */
    private void executeCalculoGeral(final CadastroCalculoRoot<?> root, final T config) throws InvocationTargetException, IllegalAccessException {
        final Stopwatch stopwatch = createStarted();
        setVariaveisCadastro(config.getCalculoBuildDTO().getContext(), root.getChildren().get(0));
        final CalculoContext context = CalculoBuild.evaluate(config.getCalculoBuildDTO());
        // The result is attached to the root, not to a child.
        root.addResultado(config, context);

        stopwatch.stop();

        log.trace("Cadastro: {}-{} - {} - Evaluation time: {} ms  - {} ns",
                root.getTipoCadastro(), root.getCadastroGeral(), config.getIdentificadorLog(),
                stopwatch.elapsed(MILLISECONDS), stopwatch.elapsed(NANOSECONDS));
    }

    /**
     * The cadastro must be the DTO type that matches the context, or the cast throws
     * ClassCastException. For example, an imobiliário context paired with a mobiliário DTO fails.
     * A context of any other type has its variables left untouched.
     */
    private void setVariaveisCadastro(final CalculoContext context, final CadastroCalculoDTO cadastro) {
        if (context instanceof CalculoImobiliarioContext) {
            ((CalculoImobiliarioContext) context).setCadastro(((CadastroImobiliarioCalculoDTO) cadastro).getCadastro());
            ((CalculoImobiliarioContext) context).setSegmento(((CadastroImobiliarioCalculoDTO) cadastro).getSegmento());
            ((CalculoImobiliarioContext) context).setTestada(((CadastroImobiliarioCalculoDTO) cadastro).getTestada());
            ((CalculoImobiliarioContext) context).setTestadagenerica(((CadastroImobiliarioCalculoDTO) cadastro).getTestadaGenerica());
        } else if (context instanceof CalculoMobiliarioContext) {
            ((CalculoMobiliarioContext) context).setCadastro(((CadastroMobiliarioCalculoDTO) cadastro).getCadastro());
            ((CalculoMobiliarioContext) context).setAtividade(((CadastroMobiliarioCalculoDTO) cadastro).getAtividade());
            ((CalculoMobiliarioContext) context).setCnae(((CadastroMobiliarioCalculoDTO) cadastro).getCnae());
            ((CalculoMobiliarioContext) context).setServico(((CadastroMobiliarioCalculoDTO) cadastro).getServico());
        } else if (context instanceof CalculoProjetoContext) {
            ((CalculoProjetoContext) context).setProjeto(((ProjetoCalculoDTO) cadastro).getProjeto());
            ((CalculoProjetoContext) context).setProjetoitem(((ProjetoCalculoDTO) cadastro).getItem());
            ((CalculoProjetoContext) context).setCadastro(((ProjetoCalculoDTO) cadastro).getCadastro());
            ((CalculoProjetoContext) context).setTestada(((ProjetoCalculoDTO) cadastro).getTestada());
            ((CalculoProjetoContext) context).setTestadaGenerica(((ProjetoCalculoDTO) cadastro).getTestadaGenerica());
        }
    }


    /**
     * Rejects an empty config list with CalculoException; loadCadastros implementations can call
     * it before querying anything.
     */
    protected void beforeLoadCadastros(final List<T> configs) {
        if (configs.isEmpty()) {
            throw new CalculoException("Não foi informado script para execução do cálculo.");
        }
    }

    protected abstract List<CadastroCalculoRoot<ID>> loadCadastros(List<T> configs, String filtro, Long segmento, Long exercicio, Set<CampoDinamicoScriptDTO> camposDinamicos, LocalDate dataReferencia);

    /**
     * For example, the expression "buscaTotalCadastro PorSegmento(x)" normalizes to
     * "buscatotalcadastroporsegmento(x)" and matches. Null expressions are skipped, and a match in
     * any line of any config makes the result true.
     */
    protected boolean isFuncaoBuscaTotalCadastroPorSegmento(final List<T> configs) {
        return configs.stream()
                .map(CalculoConfigBase::getScript)
                .flatMap(Collection::stream)
                .map(CalculoScriptBase::getExpressao)
                .filter(expressao -> expressao != null)
                .map(expressao -> expressao.replaceAll("\\s+", "").toLowerCase())
                .anyMatch(expressao -> expressao.contains(BUSCA_TOTAL_CADASTRO_SEGMENTO));
    }
}
