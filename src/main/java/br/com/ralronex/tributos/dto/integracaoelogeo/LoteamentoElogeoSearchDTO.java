/*
 * Collects optional filter values and turns them into one RSQL query string, where each present
 * field becomes an =in= condition on an entity path.
 */
package br.com.ralronex.tributos.dto.integracaoelogeo;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.Data;

@Data
public class LoteamentoElogeoSearchDTO {
  private String distrito;
  private String setor;
  private String codigo;
  private String nome;

  /**
   * Null fields are skipped, and all null gives an empty string. Values are quoted. Example:
   * distrito "01", codigo "5" gives "distrito.distrito=in=\"01\" and loteamento=in=\"5\"".
   */
  public String toRsqlSearch() {
    List<String> condicoes = new ArrayList<>();

    Optional.ofNullable(distrito)
      .ifPresent(value -> condicoes.add(String.format("distrito.distrito=in=%s", quote(distrito))));
    Optional.ofNullable(setor)
      .ifPresent(value -> condicoes.add(String.format("setor.setor=in=%s", quote(setor))));
    Optional.ofNullable(codigo)
      .ifPresent(value -> condicoes.add(String.format("loteamento=in=%s", quote(codigo))));
    Optional.ofNullable(nome)
      .ifPresent(value -> condicoes.add(String.format("descricao=in=%s", quote(nome))));
    // A single condition comes back with no " and " joiner.
    return String.join(" and ", condicoes);
  }

  /**
   * Backslashes are escaped before quotes so the added backslashes are not doubled again; for
   * example, a"b becomes "a\"b".
   */
  private static String quote(String value) {
    return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }
}
