/*
 * Holds optional search criteria for automatic-debit remittances and turns them into a SQL
 * condition fragment plus matching named parameters. buildFiltro adds one " AND ..." clause per
 * filled criterion, written against alias x, so the caller's query must use that alias and already
 * have a WHERE condition to append to. buildParameters supplies values only for the scalar
 * placeholders. The multi-value text criteria are expanded inline by MultiValueFilter and bind
 * nothing here.
 */
package br.com.ralronex.tributos.dto.debitoautomatico;

import br.com.ralronex.tributos.util.MultiValueFilter;

import java.sql.Types;
import java.util.Objects;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;

@Data
@NoArgsConstructor
public class RemessaDebitoAutomaticoFilterDTO {

  private Long convenio;
  private Long sequenciaArquivoEnvio;
  private Long formaPagamento;
  private String tipoCadastro;
  private String cadastroGeral;
  private String exercicio;
  private String divida;
  private String subDivida;
  private String dataAutorizacaoInicial;
  private String dataAutorizacaoFinal;
  private String dataVencimentoInicial;
  private String dataVencimentoFinal;
  private Long idRemessa;

  /**
   * The leading " AND " lets each clause follow an existing condition. With no criteria set,
   * buildFiltro returns an empty string.
   */
  private String addAND(String clausula) {
    return " AND " + clausula;
  }

  public String buildFiltro() {
    StringBuilder where = new StringBuilder();

    // Example: convenio=5 and dataVencimentoInicial set gives " AND x.convenio = :convenio AND
    // x.datavencimento >= :dataVencimentoInicial".
    if (Objects.nonNull(this.convenio)) {
      where.append(addAND("x.convenio = :convenio"));
    }
    if (Objects.nonNull(this.formaPagamento)) {
      where.append(addAND("x.formaPagamento = :formaPagamento"));
    }
    // Text criteria are skipped when null or empty. The date criteria below are checked only for
    // null.
    if (Objects.nonNull(this.tipoCadastro) && !this.tipoCadastro.isEmpty()) {
      where.append(addAND(MultiValueFilter.generateFilters(tipoCadastro, "x.tipoCadastro")));
    }
    if (Objects.nonNull(this.cadastroGeral) && !this.cadastroGeral.isEmpty()) {
      where.append(addAND(MultiValueFilter.generateFilters(cadastroGeral, "x.cadastroGeral")));
    }
    // The divida value filters the x.guiaRecolhimento column.
    if (Objects.nonNull(this.divida) && !this.divida.isEmpty()) {
      where.append(addAND(MultiValueFilter.generateFilters(divida, "x.guiaRecolhimento")));
    }
    if (Objects.nonNull(this.subDivida) && !this.subDivida.isEmpty()) {
      where.append(addAND(MultiValueFilter.generateFilters(subDivida, "x.subDivida")));
    }
    if (Objects.nonNull(this.dataVencimentoInicial)) {
      where.append(addAND("x.datavencimento >= :dataVencimentoInicial"));
    }
    if (Objects.nonNull(this.dataVencimentoFinal)) {
      where.append(addAND("x.datavencimento <= :dataVencimentoFinal"));
    }
    if (Objects.nonNull(this.dataAutorizacaoInicial)) {
      where.append(addAND("x.dataautorizacao >= :dataAutorizacaoInicial"));
    }
    if (Objects.nonNull(this.dataAutorizacaoFinal)) {
      where.append(addAND("x.dataautorizacao <= :dataAutorizacaoFinal"));
    }
    return where.toString();
  }

  /**
   * Every placeholder name used in buildFiltro must be added here under the same name, or the
   * named-parameter query cannot bind it.
   */
  public MapSqlParameterSource buildParameters() {
    MapSqlParameterSource parameters = new MapSqlParameterSource();
    if (Objects.nonNull(this.getConvenio())) {
      parameters.addValue("convenio", this.getConvenio(), Types.NUMERIC);
    }
    if (Objects.nonNull(this.getFormaPagamento())) {
      parameters.addValue("formaPagamento", this.getFormaPagamento(), Types.NUMERIC);
    }
    if (Objects.nonNull(this.getDataVencimentoInicial())) {
      // The date text is bound with Types.DATE as its SQL type and is not parsed in this class.
      parameters.addValue("dataVencimentoInicial", this.getDataVencimentoInicial(), Types.DATE);
    }
    if (Objects.nonNull(this.getDataVencimentoFinal())) {
      parameters.addValue("dataVencimentoFinal", this.getDataVencimentoFinal(), Types.DATE);
    }
    if (Objects.nonNull(this.getDataAutorizacaoInicial())) {
      parameters.addValue("dataAutorizacaoInicial", this.getDataAutorizacaoInicial(), Types.DATE);
    }
    if (Objects.nonNull(this.getDataAutorizacaoFinal())) {
      parameters.addValue("dataAutorizacaoFinal", this.getDataAutorizacaoFinal(), Types.DATE);
    }
    return parameters;
  }
}
