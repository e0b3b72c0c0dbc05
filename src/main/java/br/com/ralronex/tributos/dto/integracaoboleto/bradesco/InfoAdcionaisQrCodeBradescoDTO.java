/*
 * Holds one name/value pair for the QR code's additional information, serialized without null
 * fields.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bradesco;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import java.util.Arrays;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(Include.NON_NULL)
public class InfoAdcionaisQrCodeBradescoDTO {

  private String valor;
  private String nome;

  /**
   * Returns a fixed-size single-element list backed by this instance.
   */
  public List<InfoAdcionaisQrCodeBradescoDTO> toList() {
    return Arrays.asList(this);
  }
}
