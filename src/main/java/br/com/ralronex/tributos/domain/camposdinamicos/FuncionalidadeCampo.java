/*
 * Lists the functionalities a field group can serve, each with a display description and the name
 * of the table that stores its answers.
 */
package br.com.ralronex.tributos.domain.camposdinamicos;

import br.com.ralronex.core.enumerable.EnumConverter;

import java.util.stream.Stream;

public enum FuncionalidadeCampo implements EnumConverter<FuncionalidadeCampo, String> {

  /**
   * The second argument matches an answer entity name, such as respostaavulso for RespostaAvulso.
   */
  AVULSO("Avulso", "respostaavulso"),
  TERRENO("Terreno", "respostaterreno"),
  SEGMENTO("Segmento", "respostasegmento"),
  MOBILIARIO("Mobiliário", "respostamobiliario"),
  LOGRADOURO("Logradouro", "respostalogradouro"),
  RURAL("Rural", "respostarural"),
  TERRENOMEMORIA("Terreno Memória", "respostaterrenomemoria"),
  SEGMENTOMEMORIA("Segmento Memória", "respostasegmentomemoria");

  private final String descricao;
  private final String tabelaResposta;

  FuncionalidadeCampo(final String descricao, final String tabelaResposta) {
    this.descricao = descricao;
    this.tabelaResposta = tabelaResposta;
  }

  /**
   * Compares against name() and is case-sensitive: "RURAL" gives RURAL, while "rural", null or an
   * unknown value gives null.
   */
  public static FuncionalidadeCampo fromValue(final String value) {
    return Stream.of(values())
        .filter(t -> t.getValue().equals(value))
        .findFirst()
        .orElse(null);
  }

  /**
   * Matches what EnumType.STRING stores in GrupoCampo.funcionalidade.
   */
  @Override
  public String getValue() {
    return this.name();
  }

  @Override
  public String getDescricao() {
    return descricao;
  }

  public String getTabelaResposta() {
    return tabelaResposta;
  }
}
