/*
 * Holds the selection parameters for generating a petition batch and turns the filled ones into an
 * SQL condition fragment. filtro delegates to buildFiltroDebitoCdaIdentificacao, which adds one
 * parenthesized AND clause per set filter on columns of the cert alias, so the result must follow
 * an existing WHERE clause.
 */
package br.com.ralronex.tributos.dto.documento.peticao;

import static br.com.ralronex.tributos.util.DateUtils.localDateToString;
import static java.lang.String.format;
import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;

import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.util.MultiValueFilter;

import java.time.LocalDate;
import java.util.Optional;

import lombok.Data;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * DTO criado para solicitar os parâmetros de seleção para gerar a peticao .
 */

@Data
public class GeracaoLotePeticaoDTO {

  private TipoCadastro tipoCadastro;

  private String cadastroGeral;

  private Pessoa pessoa;

  private String numeroCertidao;

  private String anoCertidao;

  private LocalDate dataInicial;

  private LocalDate dataFinal;

  private Boolean ajuizarDebitos = Boolean.TRUE;

  private Boolean agruparPorContribuinte = Boolean.FALSE;

  private String cabecalho;

  private String rodape;

  private String observacao;

  /**
   * Every clause starts with this and closes its own parenthesis, so clauses chain in any
   * combination.
   */
  private static final String START_AND_FILTER = " AND (";

  public Boolean isValid() {
    // True if any of these seven fields is non-null. A blank string still counts even though the
    // filter skips it, and the flags and text fields are not checked.
    return ObjectUtils.anyNotNull(tipoCadastro, cadastroGeral, pessoa, numeroCertidao, anoCertidao,
      dataInicial, dataFinal);
  }

  public Boolean isDateValid() {
    // Both dates null or both set is valid; only one of them set is not.
    if ((isNull(dataInicial) && nonNull(dataFinal))
      || (nonNull(dataInicial) && isNull(dataFinal))) {
      return Boolean.FALSE;
    }
    return Boolean.TRUE;
  }

  /**
   * Returns an empty string when nothing is set; tipoCadastro value 1 plus pessoa id 5 gives " AND
   * (cert.TIPOCADASTRO=1) AND (cert.PESSOA=5)".
   */
  public String filtro() {
    final StringBuilder filtros = new StringBuilder();
    filtros.append(buildFiltroDebitoCdaIdentificacao());

    return filtros.toString();
  }

  private String buildFiltroDebitoCdaIdentificacao() {

    final StringBuilder dtoParams = new StringBuilder();

    Optional.ofNullable(tipoCadastro)
      .ifPresent(tipoCadastroFiltro ->
        dtoParams.append(START_AND_FILTER)
          .append(format("cert.TIPOCADASTRO=%d", tipoCadastroFiltro.getValue()))
          .append(")"));

    // Blank codes add no clause; MultiValueFilter.generateFilters builds the condition from the
    // text, as for document number and year below.
    if (StringUtils.isNotBlank(cadastroGeral)) {
      dtoParams.append(START_AND_FILTER)
        .append(MultiValueFilter.generateFilters(cadastroGeral, "cert.CADASTROGERAL"))
        .append(")");
    }

    Optional.ofNullable(pessoa)
      .ifPresent(pessoaFiltro ->
        dtoParams.append(START_AND_FILTER)
          .append(format("cert.PESSOA=%d", pessoaFiltro.getId()))
          .append(")"));

    if (StringUtils.isNotBlank(numeroCertidao)) {
      dtoParams.append(START_AND_FILTER)
        .append(MultiValueFilter.generateFilters(numeroCertidao, "cert.DOCUMENTO"))
        .append(")");
    }

    if (StringUtils.isNotBlank(anoCertidao)) {
      dtoParams.append(START_AND_FILTER)
        .append(MultiValueFilter.generateFilters(anoCertidao, "cert.EXERCICIO"))
        .append(")");
    }

    // Added only when both dates are set, since isDateValid also accepts both null. The closing
    // parenthesis is inside the format string.
    if (isDateValid() && nonNull(dataInicial)) {
      dtoParams.append(START_AND_FILTER)
        .append(format("cert.dataemissao between '%s' and '%s' )",
          localDateToString(dataInicial), localDateToString(dataFinal)));
    }
    return dtoParams.toString();
  }
}
