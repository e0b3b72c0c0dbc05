/*
 * Enumerates four lote kinds, each pairing a code with a readable description. Jackson writes a
 * constant as its code through getValue and reads it back through fromValue, which resolves the
 * code through the shared lookup table built from this enum's constants.
 */
package br.com.ralronex.tributos.dto.integracaocontabil;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum TipoLote implements EnumConverter<TipoLote, String> {
  MANUAL("MANUAL", "Manual"), BANCARIO("BANCARIO", "Bancário"), PIX("PIX", "Pix"), SANEPAR("SANEPAR", "Sanepar");

  private final String codigo;

  private final String descricao;

  /**
   * Built once when the class loads, after all four constants already exist, so fromValue can map
   * a code such as "PIX" back to its constant without scanning values().
   */
  public static final EnumValues<TipoLote, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(
      TipoLote.class);

  TipoLote(String codigo, String descricao) {
    this.codigo = codigo;
    this.descricao = descricao;
  }

  /**
   * The code is looked up among this enum's own constants.
   */
  @JsonCreator
  public static TipoLote fromValue(String indice) {
    return ENUM_VALUES.getEnum(indice);
  }

  @Override
  @JsonValue
  public String getValue() {
    // The code, not the constant name, is what goes to JSON and to the EnumConverter contract, so
    // the two must stay in step with the lookup table.
    return this.codigo;
  }

  @Override
  public String getDescricao() {
    return this.descricao;
  }

}
