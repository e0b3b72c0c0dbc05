/*
 * Lists the credit operation types, each with a Long codigo and a description. The codigo is both
 * the JSON form (getCodigo) and the EnumConverter value (getValue). fromValue turns a code back
 * into a constant through the ENUM_VALUES map built from the constants.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * The type Tipo operacao credito.
 */
public enum TipoOperacaoCredito implements EnumConverter<TipoOperacaoCredito, Long> {
  /**
   * Codes run from 1 to 5 in declaration order, and each one names its constant in JSON.
   */
  LANCAMENTO(1L, "Lançamento"),
  IMPLANTACAO_SALDOS_ANTERIORES(2L, "Implantação de Saldos de Exercícios Anteriores"),
  INSCRICAO_DIVIDA_ATIVA(3L, "Inscrição Dívida Ativa"),
  CREDITOS_A_RESTITUIR(4L, "Créditos Não Inscritos a Restituir de Exercícios Anteriores"),
  DIVIDAS_A_RESTITUIR(5L, "Dívida Ativa a Restituir de Exercícios Anteriores");

  private final Long codigo;
  private final String descricao;

  TipoOperacaoCredito(Long codigo, String descricao) {
    this.codigo = codigo;
    this.descricao = descricao;
  }

  /**
   * Gets codigo.
   *
   * @return the codigo
   */
  @JsonValue
  public Long getCodigo() {
    return codigo;
  }

  /**
   * Matches getCodigo, so conversion and serialisation agree.
   */
  @Override
  public Long getValue() {
    return codigo;
  }

  /**
   * Gets descricao.
   *
   * @return the descricao
   */
  public String getDescricao() {
    return descricao;
  }

  /**
   * Enum constants are created before this static field, so the map is built from all five values.
   */
  public static final EnumValues<TipoOperacaoCredito, Long> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoOperacaoCredito.class);

  /**
   * Jackson calls this for a numeric code; for example, 4 resolves to CREDITOS_A_RESTITUIR.
   */
  @JsonCreator
  public static TipoOperacaoCredito fromValue(Long value) {
    return ENUM_VALUES.getEnum(value);
  }
}
