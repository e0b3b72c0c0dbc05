/*
 * Runs tax calculations over the mobile property, rural or real estate registries. loadCadastros
 * picks the repository from the data origin of the first CalculoTributo.
 * calcularSemCompilarFormulas reuses formulas that are already built and a shared value table, and
 * attaches both to every tax context before executing the calculation for each loaded registry
 * root. testarScript prepares one tax in debug mode and runs it through the inherited calcular
 * path.
 */
package br.com.ralronex.tributos.calculo.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.calculo.dto.CadastroCalculoRoot;
import br.com.ralronex.tributos.calculo.dto.CampoDinamicoScriptDTO;
import br.com.ralronex.tributos.calculo.dto.ParametroTesteScriptDTO;
import br.com.ralronex.tributos.calculo.exception.CalculoException;
import br.com.ralronex.tributos.calculo.repository.CadastroGeralCalculoRepository;
import br.com.ralronex.tributos.calculo.repository.CadastroImobiliarioCalculoRepository;
import br.com.ralronex.tributos.calculo.repository.CadastroMobiliarioCalculoRepository;
import br.com.ralronex.tributos.calculo.repository.CadastroRuralCalculoRepository;
import br.com.ralronex.tributos.domain.calculo.CalculoTributo;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.springframework.core.convert.ConversionService;
import org.springframework.stereotype.Service;

@Service
public class CalculoTributoExecucaoService
    extends CalculoExecucaoBaseService<CalculoTributo, Long> {

  private final CadastroMobiliarioCalculoRepository cadastroMobiliarioCalculoRepository;
  private final CadastroRuralCalculoRepository cadastroRuralCalculoRepository;
  private final CadastroImobiliarioCalculoRepository cadastroImobiliarioCalculoRepository;
  private final CadastroGeralCalculoRepository cadastroGeralCalculoRepository;

  public CalculoTributoExecucaoService(
      TabelaValorService tabelaValorService,
      ConversionService conversionService,
      CadastroGeralCalculoRepository cadastroGeralCalculoRepository,
      CadastroRuralCalculoRepository cadastroRuralCalculoRepository,
      CadastroMobiliarioCalculoRepository cadastroMobiliarioCalculoRepository,
      CadastroImobiliarioCalculoRepository cadastroImobiliarioCalculoRepository) {
    super(conversionService, tabelaValorService);
    this.cadastroGeralCalculoRepository = cadastroGeralCalculoRepository;
    this.cadastroMobiliarioCalculoRepository = cadastroMobiliarioCalculoRepository;
    this.cadastroRuralCalculoRepository = cadastroRuralCalculoRepository;
    this.cadastroImobiliarioCalculoRepository = cadastroImobiliarioCalculoRepository;
  }

  /**
   * The segment argument to loadCadastros is null, so loading is not limited to one segment. An
   * empty result raises a CalculoException that quotes the filter.
   */
  public List<CadastroCalculoRoot<Long>> calcularSemCompilarFormulas(
      List<CalculoTributo> tributos,
      Long exercicio,
      String filtro,
      LocalDate dataReferencia,
      CalculoTabelaValores calculoTabelaValores) {

    var camposDinamicos = CalculoParser.extractCamposDinamicos(tributos);
    List<CadastroCalculoRoot<Long>> cadastrosRoots =
        loadCadastros(tributos, filtro, null, exercicio, camposDinamicos, dataReferencia);
    if (cadastrosRoots.isEmpty())
      throw new CalculoException(
          String.format("Não foram encontrados cadastros para o filtro informado: %s.", filtro));

    // The shared value table and the exercise year are placed on every tax context before any
    // registry is calculated, so each execution sees the same table and year.
    tributos.forEach(tributo -> {
      tributo.getCalculoBuildDTO().getContext().setCalculoTabelaValores(calculoTabelaValores);
      tributo.getCalculoBuildDTO().getContext().setExercicioCalculo(tributo.getExercicio().intValue());
    });

    cadastrosRoots.forEach(cadastro -> this.executeCalculo(tributos, cadastro));

    return cadastrosRoots;
  }

  public void verifyFiltroTemUmCadastroGeralPeloMenos(String filtro) {
    if (!cadastroGeralCalculoRepository.temUmCadastroGeralPeloMenos(filtro))
      throw new CalculoException("Não foram encontrados cadastros para o filtro informado.");
  }

  /**
   * The script's result identifier is replaced by the test identifier, and the base calculation
   * identifier is cleared. The script is then rebuilt with the debug line parser before this
   * single tax runs with the TRUE flag and today's date.
   */
  public List<CadastroCalculoRoot<Long>> testarScript(
      ParametroTesteScriptDTO parametroTestScriptDTO) {
    parametroTestScriptDTO
        .getCalculoTributo()
        .setIdentificadorResultado(parametroTestScriptDTO.getIdentificador());
    parametroTestScriptDTO.getCalculoTributo().setIdentificadorBaseCalculo(null);
    CalculoBuild.buildCalculoDebugMode(
        parametroTestScriptDTO.getCalculoTributo().getScript(),
        CalculoParser::parseLinhaDebugMode,
        parametroTestScriptDTO.getCalculoTributo().getOrigemDadosCalculo());
    return calcular(
        Collections.singletonList(parametroTestScriptDTO.getCalculoTributo()),
        parametroTestScriptDTO.getCalculoTributo().getExercicio(),
        parametroTestScriptDTO.buildFiltro(),
        parametroTestScriptDTO.getSegmento(),
        Boolean.TRUE,
        LocalDate.now());
  }

  @Override
  protected List<CadastroCalculoRoot<Long>> loadCadastros(
      List<CalculoTributo> configs,
      String filtro,
      Long segmento,
      Long exercicio,
      Set<CampoDinamicoScriptDTO> camposDinamicos,
      LocalDate dataReferencia) {

    // beforeLoadCadastros runs before any repository is queried. The first config alone decides
    // the data origin for the whole list.
    super.beforeLoadCadastros(configs);
    CalculoTributo config = configs.get(0);

    return switch (config.getOrigemDadosCalculo()) {
      case IMOBILIARIO -> {
        // The flag stays FALSE unless isFuncaoBuscaTotalCadastroPorSegmento reports true for the
        // configs. When it does, the flag takes that result.
        Boolean isFuncaoTotalCadastroPorSegmento = Boolean.FALSE;
        if (this.isFuncaoBuscaTotalCadastroPorSegmento(configs)) {
          isFuncaoTotalCadastroPorSegmento = this.isFuncaoBuscaTotalCadastroPorSegmento(configs);
        }
        yield cadastroImobiliarioCalculoRepository.loadCadastros(
            filtro,
            segmento,
            exercicio,
            camposDinamicos,
            isFuncaoTotalCadastroPorSegmento,
            Boolean.TRUE);
      }
      case MOBILIARIO -> cadastroMobiliarioCalculoRepository.loadCadastros(
            filtro, exercicio, camposDinamicos, dataReferencia);
      case RURAL -> cadastroRuralCalculoRepository.loadCadastros(
            filtro, exercicio, camposDinamicos);
      // Any data origin other than the three listed here is rejected with an
      // EloValidationException that names the origin.
      default -> throw new EloValidationException(String.format("Não há implementação de cálculo para a os dados de origem  %s.", config.getOrigemDadosCalculo()));
    };
  }
}
