/*
 * Discount kinds for a special boleto: a fixed value, percentages of a charge component, or
 * zeroing.
 */
package br.com.ralronex.tributos.dto.enums;

public enum TipoDescontoBoletoEspecial {

  VALOR_FIXO,
  PORCENTAGEM_PRINCIPAL,
  PORCENTAGEM_CORRECAO,
  PORCENTAGEM_JUROS,
  PORCENTAGEM_MULTA,
  ZERAR_DESCONTO
  ;

}
