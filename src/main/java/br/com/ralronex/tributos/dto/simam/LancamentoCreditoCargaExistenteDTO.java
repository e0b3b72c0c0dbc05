/*
 * Mutable four-field carrier whose Lombok-generated equals and hashCode compare chave, id,
 * nrCredito and nrAnoCredito together.
 */
package br.com.ralronex.tributos.dto.simam;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@EqualsAndHashCode
@ToString
public class LancamentoCreditoCargaExistenteDTO {
  private String chave;
  private Long id;
  private Long nrCredito;
  private Long nrAnoCredito;
}
