/*
 * Enumerates arrecadacao types, each with a fixed Long codigo and a descricao for display. Jackson
 * writes a constant as its codigo through getCodigo and reads it back through fromValue, which
 * looks the code up in ENUM_VALUES.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * The type Tipo arrecadacao.
 */
public enum TipoArrecadacao implements EnumConverter<TipoArrecadacao, Long> {
  /**
   * Each code is the value sent in JSON, so changing one changes what clients send and receive.
   */
  PAGAMENTO(1L, "Pagamento"),
  DACAO_EM_PAGAMENTO(2L, "Dação em Pagamento"),
  RESTITUICAO(3L, "Restituição"),
  PAGAMENTO_DUPLICADO(4L, "Pagamento Duplicado");

  private final Long codigo;
  private final String descricao;

  TipoArrecadacao(Long codigo, String descricao) {
    this.codigo = codigo;
    this.descricao = descricao;
  }

  @JsonValue
  public Long getCodigo() {
    return codigo;
  }

  /**
   * Returns the same codigo, so EnumConverter and JSON use one code.
   */
  @Override
  public Long getValue() {
    return codigo;
  }

  public String getDescricao() {
    return descricao;
  }

  /**
   * Lookup of the constants by codigo.
   */
  public static final EnumValues<TipoArrecadacao, Long> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoArrecadacao.class);

  /**
   * Jackson calls this for a numeric code; for example, 2 resolves to DACAO_EM_PAGAMENTO.
   */
  @JsonCreator
  public static TipoArrecadacao fromValue(Long value) {
    return ENUM_VALUES.getEnum(value);
  }
}
