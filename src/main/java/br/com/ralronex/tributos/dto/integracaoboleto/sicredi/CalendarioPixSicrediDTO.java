/*
 * Holds a Pix charge's calendar data: a due date kept as text, plus an integer validity after that
 * due date.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.sicredi;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Builder
@Data
public class CalendarioPixSicrediDTO {

  private String dataDeVencimento;
  private Integer validadeAposVencimento;
}
