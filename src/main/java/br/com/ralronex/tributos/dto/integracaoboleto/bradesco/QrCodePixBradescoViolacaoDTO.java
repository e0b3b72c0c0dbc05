/*
 * Holds one reported violation: property, value, reason and correlation id.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bradesco;

import lombok.Data;

@Data
public class QrCodePixBradescoViolacaoDTO {

  private String valor;
  private String propriedade;
  private String correlationId;
  private String razao;

}
