/*
 * Computes a modulus-11 check value, weighting the digits from right to left by 2 up to 9 and then
 * restarting at 2.
 */
package br.com.ralronex.tributos.util;

public final class GeradorDigitoVerificador {

  private static final Integer MODULO_11              = 11;
  private static final Integer MAIOR_MULTIPLICADOR    = 9;
  private static final Integer MENOR_MULTIPLICADOR    = 2;

  private GeradorDigitoVerificador() { }

  public static Integer geradorDigitoVerificadorMod11(String codigoSemDigitoVerificador) {
    Integer soma = 0;
    Integer multiplicador = MENOR_MULTIPLICADOR;

    // When the weight reaches 9 it is set to 1 and then incremented, so the next weight is 2
    // again.
    for(int i = codigoSemDigitoVerificador.length() - 1; i >= 0; i--){
      soma += Character.getNumericValue(codigoSemDigitoVerificador.charAt(i)) * multiplicador;
      if (MAIOR_MULTIPLICADOR.equals(multiplicador)) {
        multiplicador = 1;
      }

      multiplicador++;
    }

    // soma - soma/11*11 is soma mod 11, so the result is 11 minus the remainder and lies in 1..11.
    // For "123": 3*2+2*3+1*4=16, 16 mod 11=5, result 6. An empty string gives 11.
    return MODULO_11 - (soma - soma / MODULO_11 * MODULO_11);
  }

}
