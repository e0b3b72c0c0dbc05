package br.com.ralronex.tributos.dto;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.List;

/**
 * The type Situacao comunicado cadastro.
 */
public enum SituacaoComunicadoCadastro implements EnumConverter<SituacaoComunicadoCadastro, Long> {
  /**
   * Each codigo is the JSON value and the key that fromValue looks up, so codes must stay unique
   * and unchanged.
   */
  PROBLEMA_NO_ENDERECO(1L, "Problema no Endereço"),
  SITUACAO_DEBITO(2L, "Situação do Débito"),
  PRONTO_PARA_IMPRESSAO(3L, "Pronto para Impressão"),
  IMPRESSO(4L, "Impresso"),
  CANCELADO(5L, "Cancelado"),
  ERRO_BOLETO(6L, "Erro na geração de boleto");

  private final Long codigo;
  private final String descricao;

  SituacaoComunicadoCadastro(Long codigo, String descricao) {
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
   * Returns the same code as getCodigo, so EnumConverter and JSON agree on one value.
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
   * The constant ENUM_VALUES.
   */
  public static final EnumValues<SituacaoComunicadoCadastro, Long> ENUM_VALUES = EnumUtils.getEnumValuesMap(SituacaoComunicadoCadastro.class);

  /**
   * From value.
   *
   * @param value the codigo
   * @return the situacao
   */
  @JsonCreator
  public static SituacaoComunicadoCadastro fromValue(Long value) {
    // EnumValues.getEnum decides the result for a null or unknown code.
    return ENUM_VALUES.getEnum(value);
  }

  /**
   * Válida a consistência do endereço e retorna a situação do comunicado do cadastro
   * de acordo com o resultado da validação.
   *
   * @param inconsistencias inconsistências encontradas no endereço
   * @return PRONTO_PARA_IMPRESSAO se não houver inconsistências, senão PROBLEMA_NO_ENDERECO
   */
  public static SituacaoComunicadoCadastro validateEnderecoPorInconsistencia(List<String> inconsistencias){
    // Only emptiness matters: even one inconsistency gives PROBLEMA_NO_ENDERECO. A null list
    // throws NullPointerException.
    if (inconsistencias.isEmpty()) {
      return PRONTO_PARA_IMPRESSAO;
    } else {
      return PROBLEMA_NO_ENDERECO;
    }
  }

}
