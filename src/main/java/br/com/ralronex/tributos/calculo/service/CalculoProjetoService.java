/*
 * Turns calculation projects into manual debt tax lines and serves helper data for the formula
 * editor. geraTributosParaDebito loads the projects for one debt and exercise, runs each formula
 * through CalculoProjetoExecucaoService, and reads the result maps at the project level or the
 * item level depending on the project type. beforeSave enforces uniqueness rules and links script
 * lines to their project before it is persisted. getAuxiliares gathers value tables, fixed fields,
 * context functions and dynamic fields for one exercise and calculation type.
 */
package br.com.ralronex.tributos.calculo.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.calculo.domain.CalculoCadastro;
import br.com.ralronex.tributos.calculo.domain.TabelaValor;
import br.com.ralronex.tributos.calculo.dto.AuxiliaresCalculoDTO;
import br.com.ralronex.tributos.calculo.dto.CadastroCalculoDTO;
import br.com.ralronex.tributos.calculo.dto.CadastroCalculoRoot;
import br.com.ralronex.tributos.calculo.dto.CalculoContext;
import br.com.ralronex.tributos.calculo.dto.CalculoResultadoDTO;
import br.com.ralronex.tributos.calculo.dto.CampoDetalheDTO;
import br.com.ralronex.tributos.calculo.dto.ImobiliarioDTO;
import br.com.ralronex.tributos.calculo.dto.ImobiliarioTestadaDTO;
import br.com.ralronex.tributos.calculo.dto.ImobiliarioTestadaGenericaDTO;
import br.com.ralronex.tributos.calculo.dto.ParametroTesteScriptDTO;
import br.com.ralronex.tributos.calculo.dto.ProjetoDTO;
import br.com.ralronex.tributos.calculo.dto.ProjetoItemDTO;
import br.com.ralronex.tributos.calculo.helpers.AuxiliaresCalculoHelper;
import br.com.ralronex.tributos.calculo.repository.CalculoProjetoRepository;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.calculo.CalculoProjeto;
import br.com.ralronex.tributos.domain.calculo.TipoCalculoConfig;
import br.com.ralronex.tributos.domain.camposdinamicos.FuncionalidadeCampo;
import br.com.ralronex.tributos.domain.projeto.ProjetoPK;
import br.com.ralronex.tributos.dto.DebitoManualTributoDTO;
import br.com.ralronex.tributos.params.CalculoProjetoParams;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.DividaService;
import br.com.ralronex.tributos.service.camposdinamicos.GrupoCampoService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class CalculoProjetoService extends CrudService<CalculoProjeto, Long> {
  private final TabelaValorService tabelaValorService;
  private final CalculoProjetoExecucaoService execucaoService;
  private final CalculoProjetoRepository calculoProjetoRepository;
  private final DividaService dividaService;
  private final ContextService contextService;
  private final GrupoCampoService grupoCampoService;

  /**
   * A null or empty tributos list keeps every formula. Otherwise only formulas whose tax code is
   * in the list are kept. Each formula is calculated on its own through calcular. The resulting
   * roots are merged per TipoCalculoConfig, and each group is turned into debit lines by
   * geraReceitaPorTipo.
   */
  public List<DebitoManualTributoDTO> geraTributosParaDebito(
      Long exercicio, Long codigoDivida, List<String> tributos, CalculoProjetoParams params) {
    return findCalculoProjetoByDividaAndExercicio(exercicio, codigoDivida).stream()
        .filter(
            formula ->
                Objects.isNull(tributos)
                    || tributos.isEmpty()
                    || tributos.contains(formula.getTributo().getTributo()))
        .collect(
            Collectors.groupingBy(
                CalculoProjeto::getTipo,
                Collectors.mapping(
                    formula -> calcular(List.of(formula), params, exercicio),
                    Collectors.flatMapping(Collection::stream, Collectors.toList()))))
        .entrySet()
        .stream()
        .map(entry -> geraReceitaPorTipo(entry.getKey(), entry.getValue()))
        .flatMap(Collection::stream)
        .collect(Collectors.toList());
  }

  /**
   * GERAL reads the result map held on each root. Every other type reads the maps held on each
   * root's children, which hold one result per project item.
   */
  private List<DebitoManualTributoDTO> geraReceitaPorTipo(
      TipoCalculoConfig tipo, List<CadastroCalculoRoot<ProjetoPK>> roots) {
    return TipoCalculoConfig.GERAL.equals(tipo)
        ? geraReceitaPorProjeto(roots)
        : geraReceitaPorProjetoItem(roots);
  }

  private List<DebitoManualTributoDTO> geraReceitaPorProjetoItem(
      List<CadastroCalculoRoot<ProjetoPK>> roots) {
    return roots.stream()
        .flatMap(root -> root.getChildren().stream())
        .map(CadastroCalculoDTO::getResultadoCalculoProjeto)
        .map(this::geraReceita)
        .flatMap(Collection::stream)
        .collect(Collectors.toList());
  }

  private List<DebitoManualTributoDTO> geraReceitaPorProjeto(
      List<CadastroCalculoRoot<ProjetoPK>> roots) {
    return roots.stream()
        .map(CadastroCalculoRoot::getResultadoCalculoProjeto)
        .map(this::geraReceita)
        .flatMap(Collection::stream)
        .collect(Collectors.toList());
  }

  /**
   * Each map entry becomes one debit line. The entry key supplies the tax code, and the entry
   * value supplies the amount, the waiver (stored as the discount) and the base amount.
   */
  private List<DebitoManualTributoDTO> geraReceita(
      Map<CalculoProjeto, CalculoResultadoDTO> resultados) {
    return resultados.entrySet().stream()
        .map(
            entry -> {
              CalculoProjeto calculoProjeto = entry.getKey();
              CalculoResultadoDTO resultadoDTO = entry.getValue();

              DebitoManualTributoDTO tributo = new DebitoManualTributoDTO();
              tributo.setTributo(calculoProjeto.getTributo().getTributo());
              // The amounts are routed through doubleValue and BigDecimal.valueOf, so each value
              // carries the precision of a double. For example, 10.5 becomes the BigDecimal 10.5.
              tributo.setValorTributo(BigDecimal.valueOf(resultadoDTO.getValor().doubleValue()));
              tributo.setValorDesconto(
                  BigDecimal.valueOf(resultadoDTO.getValorRenuncia().doubleValue()));
              tributo.setValorBaseCalculo(
                  BigDecimal.valueOf(resultadoDTO.getValorBase().doubleValue()));

              return tributo;
            })
        .collect(Collectors.toList());
  }

  public List<CadastroCalculoRoot<ProjetoPK>> calcular(
      List<CalculoProjeto> calculoProjeto, CalculoProjetoParams params, Long exercicio) {
    return this.execucaoService.calcular(calculoProjeto, params, exercicio);
  }

  public CalculoCadastro testarScript(ParametroTesteScriptDTO parametroCalculoDTO) {
    return this.execucaoService.testarScript(parametroCalculoDTO);
  }

  /**
   * The debt is resolved for the principal entity from ContextService. Projects are then searched
   * using the exercise stored on that debt, not the exercise argument.
   */
  public List<CalculoProjeto> findCalculoProjetoByDividaAndExercicio(
      Long exercicio, Long codigoDivida) {
    Long entidade = this.contextService.getEntidadePrincipal();
    Divida divida =
        this.dividaService.findByEntidadeAndExercicioAndDividaRequired(
            entidade, exercicio, codigoDivida);
    return calculoProjetoRepository.findByDividaInAndExercicio(
        Collections.singletonList(divida), divida.getExercicio());
  }

  @Override
  protected void beforeSave(CalculoProjeto entity, Authentication authentication) {
    super.beforeSave(entity, authentication);

    // This rejects an entity whose own script repeats a result identifier. The check runs before
    // the database uniqueness check below.
    Optional<String> identificadorDuplicado = entity.getIdentificadorDuplicado();
    if (identificadorDuplicado.isPresent()) {
      throw new EloValidationException(
          String.format("Identificador %s está duplicado.", identificadorDuplicado.get()));
    }

    // Entity, exercise, debt and tax together form the key that only one stored project may hold.
    Long entidade = entity.getEntidade();
    Long exercicio = entity.getExercicio();
    Long divida = entity.getDivida().getDivida();
    String tributo = entity.getTributo().getTributo();

    // The entity itself is excluded by getId, so saving an existing record does not clash with
    // its own row. A new entity whose getId is null never equals a stored one, so any match
    // rejects it.
    calculoProjetoRepository
        .findByEntidadeAndExercicioAndDividaAndTributo(entidade, exercicio, divida, tributo)
        .filter(other -> !other.getId().equals(entity.getId()))
        .ifPresent(
            other -> {
              throw new EloValidationException(
                  String.format(
                      "Já existe um registro no exercicio %d para a divida %d e tributo %s.",
                      exercicio, divida, tributo));
            });

    // Each script line is pointed back at its owning project, so the child rows reference the
    // entity being saved.
    entity.getScript().forEach(linha -> linha.setCalculoProjeto(entity));
  }

  /**
   * The value tables are read for the requested exercise. The functions are taken from
   * CalculoContext, so the editor lists the same names that a formula can call.
   */
  public AuxiliaresCalculoDTO getAuxiliares(Long exercicio, TipoCalculoConfig tipo) {
    List<TabelaValor> tabelaValor = this.tabelaValorService.findByExercicio(exercicio);

    AuxiliaresCalculoDTO result = new AuxiliaresCalculoDTO();
    result.setTabelasValor(AuxiliaresCalculoHelper.mapToFuncaoDetalheDTO(tabelaValor));
    result.setCamposFixos(getCampos(tipo));
    result.setFuncoes(AuxiliaresCalculoHelper.extractFuncaoDetalheDTO(CalculoContext.class));
    result.setCamposDinamicos(getCamposDinamicos());

    return result;
  }

  /**
   * For SEGMENTO, the project item fields are listed before the project fields. The project fields
   * and the three real estate property DTOs are added for every type, and all three property DTOs
   * are tagged with the CADASTRO origin.
   */
  public List<CampoDetalheDTO> getCampos(TipoCalculoConfig tipo) {
    List<CampoDetalheDTO> campos = new ArrayList<>();

    if (TipoCalculoConfig.SEGMENTO.equals(tipo)) {
      campos.addAll(
          AuxiliaresCalculoHelper.extractCampos(
              ProjetoItemDTO.class, CampoDetalheDTO.OrigemCampoDetalhe.PROJETOITEM));
    }
    campos.addAll(
        AuxiliaresCalculoHelper.extractCampos(
            ProjetoDTO.class, CampoDetalheDTO.OrigemCampoDetalhe.PROJETO));
    campos.addAll(
        AuxiliaresCalculoHelper.extractCampos(
            ImobiliarioDTO.class, CampoDetalheDTO.OrigemCampoDetalhe.CADASTRO));
    campos.addAll(
        AuxiliaresCalculoHelper.extractCampos(
            ImobiliarioTestadaDTO.class, CampoDetalheDTO.OrigemCampoDetalhe.CADASTRO));
    campos.addAll(
        AuxiliaresCalculoHelper.extractCampos(
            ImobiliarioTestadaGenericaDTO.class, CampoDetalheDTO.OrigemCampoDetalhe.CADASTRO));

    return campos;
  }

  /**
   * Dynamic fields are always drawn from the same three functionalities: terrain, segment and
   * street.
   */
  private List<CampoDetalheDTO> getCamposDinamicos() {
    List<FuncionalidadeCampo> funcionalidadeCampos =
        Arrays.asList(FuncionalidadeCampo.TERRENO, FuncionalidadeCampo.SEGMENTO, FuncionalidadeCampo.LOGRADOURO);

    return grupoCampoService.getCampoDetalhesPorFuncionalidade(funcionalidadeCampos);
  }
}
