/*
 * Flattens the three parts of a Processo's composite id into a Lombok-built DTO; from reads them
 * through getId(), so both the processo and its id must be non-null.
 */
package br.com.ralronex.tributos.dto.projeto;

import br.com.ralronex.tributos.domain.protocolo.Processo;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class ProjetoProcessoDTO {

  private Long entidade;
  private Long exercicio;
  private Long idProcesso;

  public static ProjetoProcessoDTO from(Processo processo) {
    return ProjetoProcessoDTO.builder()
      .entidade(processo.getId().getEntidade())
      .exercicio(processo.getId().getExercicio())
      .idProcesso(processo.getId().getIdProcesso())
      .build();
  }

}
