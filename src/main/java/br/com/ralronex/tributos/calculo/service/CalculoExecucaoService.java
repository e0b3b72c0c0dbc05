/*
 * Loads the registrations that match a filter, compiles each tax's script and evaluates it against
 * every registration, storing results or per-tax inconsistencies on each CadastroCalculoRoot. The
 * public calcular overloads load through loadCadastros, which picks the real-estate or business
 * repository by the first tax's debt type, and fail when nothing is found. They then hand off to
 * the list-based calcular, which compiles each formula once, gives every tax's context the same
 * value table for the exercise, and runs executeCalculo per root. Each evaluation first writes the
 * current registration's fields into the tax's single context object, which is reused for the next
 * registration. testarScript runs a debug build and then this same flow with trace on.
 */
package br.com.ralronex.tributos.calculo.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.calculo.dto.CadastroCalculoDTO;
import br.com.ralronex.tributos.calculo.dto.CadastroCalculoRoot;
import br.com.ralronex.tributos.calculo.dto.CadastroImobiliarioCalculoDTO;
import br.com.ralronex.tributos.calculo.dto.CadastroMobiliarioCalculoDTO;
import br.com.ralronex.tributos.calculo.dto.CalculoBuildDTO;
import br.com.ralronex.tributos.calculo.dto.CalculoContext;
import br.com.ralronex.tributos.calculo.dto.CalculoImobiliarioContext;
import br.com.ralronex.tributos.calculo.dto.CalculoMobiliarioContext;
import br.com.ralronex.tributos.calculo.dto.CampoDinamicoScriptDTO;
import br.com.ralronex.tributos.calculo.dto.ParametroTesteScriptDTO;
import br.com.ralronex.tributos.calculo.exception.CalculoException;
import br.com.ralronex.tributos.calculo.repository.CadastroGeralCalculoRepository;
import br.com.ralronex.tributos.calculo.repository.CadastroImobiliarioCalculoRepository;
import br.com.ralronex.tributos.calculo.repository.CadastroMobiliarioCalculoRepository;
import br.com.ralronex.tributos.domain.TipoDivida;
import br.com.ralronex.tributos.domain.calculo.CalculoTributo;
import br.com.ralronex.tributos.domain.calculo.TipoCalculoConfig;

import com.google.common.base.Stopwatch;

import java.lang.reflect.InvocationTargetException;
import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.convert.ConversionService;
import org.springframework.stereotype.Service;

@Service
public class CalculoExecucaoService {

  private static final Logger LOGGER = LoggerFactory.getLogger(CalculoExecucaoService.class);

  private final CadastroImobiliarioCalculoRepository cadastroImobiliarioCalculoRepository;
  /**
   * Supplies the value-table data for an exercise, which carregaTabelaValores wraps together with
   * conversionService.
   */
  private final TabelaValorService tabelaValorService;
  private final ConversionService conversionService;
  private final CadastroMobiliarioCalculoRepository cadastroMobiliarioCalculoRepository;
  private final CadastroGeralCalculoRepository cadastroGeralCalculoRepository;

  public CalculoExecucaoService(
      CadastroImobiliarioCalculoRepository cadastroImobiliarioCalculoRepository,
      TabelaValorService tabelaValorService,
      ConversionService conversionService,
      CadastroMobiliarioCalculoRepository cadastroMobiliarioCalculoRepository,
      CadastroGeralCalculoRepository cadastroGeralCalculoRepository) {
    this.cadastroImobiliarioCalculoRepository = cadastroImobiliarioCalculoRepository;
    this.tabelaValorService = tabelaValorService;
    this.conversionService = conversionService;
    this.cadastroMobiliarioCalculoRepository = cadastroMobiliarioCalculoRepository;
    this.cadastroGeralCalculoRepository = cadastroGeralCalculoRepository;
  }

  /**
   * Variant with a segment filter; the segment reaches only the real-estate repository, as the
   * business repository call in loadCadastros takes no segment.
   */
  public List<CadastroCalculoRoot> calcular(List<CalculoTributo> tributos, Long exercicio,  String filtro, Long segmento, Boolean traceAtivo, LocalDate dataReferencia) {

    // The stopwatch covers only field extraction and loading; compilation and evaluation are timed
    // separately in the delegated calcular.
    Stopwatch stopwatch = Stopwatch.createStarted();
    // The dynamic fields referenced by the scripts are passed to the repository along with the
    // filter.
    Set<CampoDinamicoScriptDTO> camposDinamicos = CalculoParser.extractCamposDinamicos(tributos);
    List<CadastroCalculoRoot> root = loadCadastros(tributos, filtro, segmento, exercicio, camposDinamicos, dataReferencia);

    stopwatch.stop();
    LOGGER.debug("Carregando {} cadastros - {} m {} s {} ms - {} ns", root.size(), stopwatch.elapsed(TimeUnit.MINUTES),
            stopwatch.elapsed(TimeUnit.SECONDS), stopwatch.elapsed(TimeUnit.MILLISECONDS), stopwatch.elapsed(TimeUnit.NANOSECONDS));
    // An empty result stops here with CalculoException, before any formula is compiled or the
    // value table is loaded.
    if (root.isEmpty()) {
      throw new CalculoException("Não foram encontrados cadastros para o filtro informado.");
    }

    return calcular(root, tributos, traceAtivo, exercicio);
  }

  /**
   * Same flow as the segment variant, with the segment passed as null.
   */
  public List<CadastroCalculoRoot> calcular(List<CalculoTributo> tributos, Long exercicio, String filtro, Boolean traceAtivo, LocalDate dataReferencia) {

    Stopwatch stopwatch = Stopwatch.createStarted();
    Set<CampoDinamicoScriptDTO> camposDinamicos = CalculoParser.extractCamposDinamicos(tributos);
    List<CadastroCalculoRoot> root = loadCadastros(tributos, filtro, null, exercicio, camposDinamicos, dataReferencia);

    stopwatch.stop();
    LOGGER.debug("Carregando {} cadastros - {} m {} s {} ms - {} ns", root.size(), stopwatch.elapsed(TimeUnit.MINUTES),
            stopwatch.elapsed(TimeUnit.SECONDS), stopwatch.elapsed(TimeUnit.MILLISECONDS), stopwatch.elapsed(TimeUnit.NANOSECONDS));
    if (root.isEmpty()) {
      throw new CalculoException("Não foram encontrados cadastros para o filtro informado.");
    }

    return calcular(root, tributos, traceAtivo, exercicio);
  }

  /**
   * Skips compilation, so each tax must already hold a CalculoBuildDTO whose context can be read
   * here, for example one set earlier by the list-based calcular or by getFormulaCompilada.
   */
  public List<CadastroCalculoRoot> calcularSemCompilarFormulas(List<CalculoTributo> tributos, Long exercicio, String filtro, LocalDate dataReferencia) {

    Set<CampoDinamicoScriptDTO> camposDinamicos = CalculoParser.extractCamposDinamicos(tributos);
    List<CadastroCalculoRoot> cadastrosRoots = loadCadastros(tributos, filtro, null, exercicio, camposDinamicos, dataReferencia);

    if (cadastrosRoots.isEmpty()) {
      throw new CalculoException(String.format("Não foram encontrados cadastros para o filtro informado: %s.", filtro));
    }

    // One table instance is shared by every tax's context, so it is loaded once per call rather
    // than once per tax.
    CalculoTabelaValores calculoTabelaValores = carregaTabelaValores(exercicio);
    for (CalculoTributo tributo : tributos) {
      tributo.getCalculoBuildDTO().getContext().setCalculoTabelaValores(calculoTabelaValores);
    }

    // Failures are caught per tax inside executeCalculo, so one bad tax or registration does not
    // stop the remaining ones.
    cadastrosRoots.forEach(cadastro -> executeCalculo(tributos, cadastro));

    return cadastrosRoots;
  }

  /**
   * Checks existence through the general registration repository only, whatever the debt type of
   * the taxes that will later be calculated.
   */
  public void verifyFiltroTemUmCadastroGeralPeloMenos(String filtro) {
    if (!this.cadastroGeralCalculoRepository.temUmCadastroGeralPeloMenos(filtro)) {
      throw new CalculoException("Não foram encontrados cadastros para o filtro informado.");
    }
  }

  /**
   * Fails fast on an empty tax list, since the debt type is read from its first element.
   */
  private List<CadastroCalculoRoot> loadCadastros(List<CalculoTributo> tributos, String filtro, Long segmento, Long exercicio, Set<CampoDinamicoScriptDTO> camposDinamicos, LocalDate dataReferencia) {

    if (tributos.isEmpty()) {
      throw new CalculoException("Não foi informado script para execução do cálculo.");
    }

    // Only the first tax's debt type is checked; a list that mixes types is loaded as if every tax
    // had the first one's type.
    TipoDivida tipoDivida = tributos.get(0).getDivida().getTipoDivida();

    // IPTU loads real-estate registrations with the segment filter, ISS_FIXO and ALVARA load
    // business registrations with the reference date, and any other type raises
    // EloValidationException.
    if (tipoDivida.equals(TipoDivida.IPTU)) {
      return cadastroImobiliarioCalculoRepository.loadCadastros(filtro, segmento, exercicio,
              camposDinamicos);
    } else if (TipoDivida.ISS_FIXO.equals(tipoDivida) || TipoDivida.ALVARA.equals(tipoDivida)) {
      return cadastroMobiliarioCalculoRepository.loadCadastros(filtro, exercicio, camposDinamicos, dataReferencia);
    } else {
      throw new EloValidationException(String.format("Não há implementação de cálculo para o tipo de dívida %s.", tipoDivida));
    }
  }

  private CalculoTabelaValores carregaTabelaValores(Long exercicio) {
    return new CalculoTabelaValores(conversionService, tabelaValorService.findByExercicio(exercicio));
  }

  /**
   * Compiles each tax once for the whole run and replaces any build it already held, then
   * evaluates every registration against those builds.
   */
  public List<CadastroCalculoRoot> calcular(List<CadastroCalculoRoot> cadastros,
                                            List<CalculoTributo> tributos, Boolean traceAtivo, Long exercicio) {

    CalculoTabelaValores calculoTabelaValores = carregaTabelaValores(exercicio);

    for (CalculoTributo tributo : tributos) {

      CalculoBuildDTO calculoBuildDTO = getFormulaCompilada(tributo, traceAtivo);
      tributo.setCalculoBuildDTO(calculoBuildDTO);

      // Set after setCalculoBuildDTO so the table lands in the new build's context rather than a
      // replaced one.
      tributo.getCalculoBuildDTO().getContext().setCalculoTabelaValores(calculoTabelaValores);
    }

    Stopwatch stopwatch = Stopwatch.createStarted();
    cadastros.forEach(cadastro -> executeCalculo(tributos, cadastro));

    stopwatch.stop();
    LOGGER.debug("Execution time: {} cadastros -  {} ms  - {} ns", cadastros.size(), stopwatch.elapsed(TimeUnit.MILLISECONDS), stopwatch.elapsed(TimeUnit.NANOSECONDS));

    return cadastros;
  }

  /**
   * Parses the script with the tax's result, base, condition and rate identifiers, then builds it
   * with the trace flag and the debt type; any exception from either step is rethrown as
   * CalculoException naming the tax.
   */
  public CalculoBuildDTO getFormulaCompilada(CalculoTributo tributo, Boolean traceAtivo) {

    try {
      String scriptParsed = CalculoParser.parseLinhas(tributo.getScript(),
              tributo.getIdentificadorResultado(),
              tributo.getIdentificadorBaseCalculo(),
              tributo.getIdentificadorCondicao(),
              "",
              tributo.getIdentificadorAliquota());

      Stopwatch stopwatch = Stopwatch.createStarted();
      CalculoBuildDTO calculoBuildDTO = CalculoBuild.buildCalculo(scriptParsed, traceAtivo, tributo.getDivida().getTipoDivida());
      stopwatch.stop();
      LOGGER.debug("Build time {}: {} ms - {} ns ", tributo.getTributo(), stopwatch.elapsed(TimeUnit.MILLISECONDS), stopwatch.elapsed(TimeUnit.NANOSECONDS));

      return calculoBuildDTO;

    } catch (Exception e) {
      throw new CalculoException(String.format("Erro ao compilar o cálculo do tributo %s", tributo.getTributo().getTributo()), e);
    }
  }

  /**
   * For each tax, a GERAL tax is evaluated once per root, and every other type once per child
   * registration. An InvocationTargetException is unwrapped so the inconsistency records the
   * message of the exception raised inside the evaluated code instead of the reflective wrapper's.
   * Each failure adds an inconsistency keyed by tax name and debt id, and the loop continues with
   * the next tax.
   */
  private void executeCalculo(List<CalculoTributo> tributos, CadastroCalculoRoot root) {
    for (CalculoTributo tributo : tributos) {
      try {
        if (TipoCalculoConfig.GERAL.equals(tributo.getTipo())) {
          executeCalculoGeral(root, tributo);
        }
        else {
          executeCalculoPorSegmento(root, tributo);
        }
      } catch (InvocationTargetException e) {
        LOGGER.error("Erro ao calcular o tributo {} do cadastro {}-{}: {}", tributo.getTributo(), root.getTipoCadastro(), root.getCadastroGeral(), e);
        root.addInconsistencia(tributo.getTributo().getTributo(), tributo.getDivida().getId(), e.getTargetException().getMessage());
      } catch (Exception e) {
        LOGGER.error("Erro ao calcular o tributo {} do cadastro {}-{}: {}", tributo.getTributo(), root.getTipoCadastro(), root.getCadastroGeral(), e);
        root.addInconsistencia(tributo.getTributo().getTributo(), tributo.getDivida().getId(), e.getMessage());
      }
    }
  }

  /**
   * Each child gets its own result, for example three segments of one property give three
   * evaluations, each stored on its own child. The context fields are overwritten before every
   * evaluation.
   */
  private void executeCalculoPorSegmento(CadastroCalculoRoot root, CalculoTributo tributo) throws InvocationTargetException, IllegalAccessException {

    for (CadastroCalculoDTO cadastro : root.getChildren()) {
      Stopwatch stopwatch = Stopwatch.createStarted();
      setVariaveisCadastro(tributo.getCalculoBuildDTO().getContext(), cadastro);

      CalculoContext context = CalculoBuild.evaluate(tributo.getCalculoBuildDTO());
      cadastro.addResultado(tributo, context);

      stopwatch.stop();
      LOGGER.trace("Cadastro: {}-{} - Tributo {} - Evaluation time: {} ms  - {} ns", root.getTipoCadastro(),
              root.getCadastroGeral(), tributo, stopwatch.elapsed(TimeUnit.MILLISECONDS), stopwatch.elapsed(TimeUnit.NANOSECONDS));
    }
  }

  /**
   * Uses only the first child's data and stores a single result on the root; a root with no
   * children makes get(0) throw, which executeCalculo records as an inconsistency.
   */
  private void executeCalculoGeral(CadastroCalculoRoot root, CalculoTributo tributo) throws InvocationTargetException, IllegalAccessException {

    Stopwatch stopwatch = Stopwatch.createStarted();
    setVariaveisCadastro(tributo.getCalculoBuildDTO().getContext(), root.getChildren().get(0));

    CalculoContext context = CalculoBuild.evaluate(tributo.getCalculoBuildDTO());
    root.addResultado(tributo, context);

    stopwatch.stop();
    LOGGER.trace("Cadastro: {}-{} - Tributo {} - Evaluation time: {} ms  - {} ns", root.getTipoCadastro(),
            root.getCadastroGeral(), tributo, stopwatch.elapsed(TimeUnit.MILLISECONDS), stopwatch.elapsed(TimeUnit.NANOSECONDS));
  }

  /**
   * Copies registration fields into the context by context kind; the casts assume the DTO matches
   * that kind, and a mismatch throws ClassCastException, which is caught by executeCalculo. For
   * any other context type the context is left as it was, still holding the previous
   * registration's values.
   */
  private void setVariaveisCadastro(CalculoContext context, CadastroCalculoDTO cadastroCalculoDTO) {

    if (context instanceof CalculoImobiliarioContext) {
      ((CalculoImobiliarioContext) context).setCadastro(((CadastroImobiliarioCalculoDTO) cadastroCalculoDTO).getCadastro());
      ((CalculoImobiliarioContext) context).setSegmento(((CadastroImobiliarioCalculoDTO) cadastroCalculoDTO).getSegmento());
      ((CalculoImobiliarioContext) context).setTestada(((CadastroImobiliarioCalculoDTO) cadastroCalculoDTO).getTestada());
      ((CalculoImobiliarioContext) context).setTestadagenerica(((CadastroImobiliarioCalculoDTO) cadastroCalculoDTO).getTestadaGenerica());
    }
    else if (context instanceof CalculoMobiliarioContext) {
      ((CalculoMobiliarioContext) context).setCadastro(((CadastroMobiliarioCalculoDTO) cadastroCalculoDTO).getCadastro());
      ((CalculoMobiliarioContext) context).setAtividade(((CadastroMobiliarioCalculoDTO) cadastroCalculoDTO).getAtividade());
      ((CalculoMobiliarioContext) context).setCnae(((CadastroMobiliarioCalculoDTO) cadastroCalculoDTO).getCnae());
      ((CalculoMobiliarioContext) context).setServico(((CadastroMobiliarioCalculoDTO) cadastroCalculoDTO).getServico());
    }
  }

  /**
   * Sets the result identifier to the test's identifier and clears the base-calculation identifier
   * before any build, so both the debug build and the later compilation see them. The debug-mode
   * build's result is not kept. The full run then compiles again with trace on, using the test's
   * filter and segment and today's date as the reference date.
   */
  public List<CadastroCalculoRoot> testarScript(ParametroTesteScriptDTO parametroTestScriptDTO) {

    parametroTestScriptDTO.getCalculoTributo().setIdentificadorResultado(parametroTestScriptDTO.getIdentificador());
    parametroTestScriptDTO.getCalculoTributo().setIdentificadorBaseCalculo(null);

    CalculoBuild.buildCalculoDebugMode(parametroTestScriptDTO.getCalculoTributo().getScript(),
            CalculoParser::parseLinhaDebugMode,
            parametroTestScriptDTO.getCalculoTributo().getDivida().getTipoDivida());

    // The tax is wrapped as a single-element list, so loadCadastros takes the debt type from this
    // tax alone.
    return calcular(Collections.singletonList(parametroTestScriptDTO.getCalculoTributo()),
            parametroTestScriptDTO.getCalculoTributo().getExercicio(),
            parametroTestScriptDTO.buildFiltro(),
            parametroTestScriptDTO.getSegmento(),
            Boolean.TRUE, LocalDate.now());
  }
}
