/*
 * Builds one cancellation result from either of two bank JSON layouts. Each layout's own field
 * names are mapped onto the same write-off date and contract number. A third factory marks a
 * boleto as already cancelled at the bank without reading any JSON.
 */
package br.com.ralronex.tributos.dto.integracaoboleto;

import com.fasterxml.jackson.databind.JsonNode;

import lombok.Data;

@Data
public class ResultadoCancelamentoBoletoDTO {
  private String dataBaixa;
  private String numeroContratoBaixa;
  private boolean jaCanceladoNoBanco;

  /**
   * Maps dataBaixa and numeroContratoCobranca, and leaves the flag false.
   */
  public static ResultadoCancelamentoBoletoDTO fromJsonNodeBB(JsonNode jsonNode) {
    ResultadoCancelamentoBoletoDTO resultado = new ResultadoCancelamentoBoletoDTO();
    resultado.setDataBaixa(getString(jsonNode, "dataBaixa"));
    resultado.setNumeroContratoBaixa(getString(jsonNode, "numeroContratoCobranca"));
    return resultado;
  }

  /**
   * In this layout dataMovimento becomes the write-off date and transactionId becomes the contract
   * number.
   */
  public static ResultadoCancelamentoBoletoDTO fromJsonNodeSicredi(JsonNode jsonNode) {
    ResultadoCancelamentoBoletoDTO resultado = new ResultadoCancelamentoBoletoDTO();
    resultado.setDataBaixa(getString(jsonNode, "dataMovimento"));
    resultado.setNumeroContratoBaixa(getString(jsonNode, "transactionId"));
    return resultado;
  }

  /**
   * Both string fields stay null, and only the flag is set.
   */
  public static ResultadoCancelamentoBoletoDTO isCancelado() {
    ResultadoCancelamentoBoletoDTO resultado = new ResultadoCancelamentoBoletoDTO();
    resultado.setJaCanceladoNoBanco(true);
    return resultado;
  }

  private static String getString(JsonNode jsonNode, String campo) {
    // hasNonNull is false for a missing key and for JSON null, so both give Java null. Numbers and
    // other values are turned into text by asText.
    return jsonNode.hasNonNull(campo) ? jsonNode.get(campo).asText() : null;
  }
}
