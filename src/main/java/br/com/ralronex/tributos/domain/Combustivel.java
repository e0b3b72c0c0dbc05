/*
 * Enum of fuel types, each with a numeric code and a label. Jackson writes a constant as its code
 * and reads a code back through fromValue.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
@Getter
public enum Combustivel implements EnumConverter<Combustivel, Long> {

  ALCOOL(0L, "Álcool"),
  GASOLINA(1L, "Gasolina"),
  FLEX(2L, "Flex"),
  DIESEL(3L, "Diesel");

  private final Long codigo;
  private final String descricao;

  /**
   * Built once at class initialization from Combustivel.class, after all constants exist;
   * fromValue passes every lookup to it.
   */
  public static final EnumValues<Combustivel, Long> ENUM_VALUES =
      EnumUtils.getEnumValuesMap(Combustivel.class);

  @JsonCreator
  public static Combustivel fromValue(Long codigo) {
    return ENUM_VALUES.getEnum(codigo);
  }

  @Override
  @JsonValue
  public Long getValue() {
    return codigo;
  }

}
