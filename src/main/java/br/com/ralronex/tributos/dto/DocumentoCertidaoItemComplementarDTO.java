/*
 * Pairs three lookup objects and a default segment RespostaDTO, each with a Long id, with Lombok
 * @Data accessors.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.TipoSegmento;
import br.com.ralronex.tributos.domain.Utilizacao;
import br.com.ralronex.tributos.domain.projeto.TipoConstrucao;
import br.com.ralronex.tributos.dto.camposdinamicos.RespostaDTO;

import lombok.Data;

@Data
public class DocumentoCertidaoItemComplementarDTO {

  /**
   * Each id and its matching object are separate fields that nothing here keeps in step.
   */
  private Long idTipoConstrucao;
  private TipoConstrucao tipoConstrucao;

  private Long idTipoSegmento;
  private TipoSegmento tipoSegmento;

  private Long idUtilizacao;
  private Utilizacao utilizacao;

  private Long idRespostaSegmentoPadrao;
  private RespostaDTO respostaSegmentoPadrao;

}
