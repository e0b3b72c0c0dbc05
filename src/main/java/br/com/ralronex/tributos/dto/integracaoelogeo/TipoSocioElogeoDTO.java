/*
 * Copies a TipoSocio entity's tipoSocio code, descricao and observacao into a new Elogeo transfer
 * object.
 */
package br.com.ralronex.tributos.dto.integracaoelogeo;

import br.com.ralronex.tributos.domain.TipoSocio;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class TipoSocioElogeoDTO {

  private Long tipoSocio;
  private String descricao;
  private String observacao;

  /**
   * Values, including nulls, are copied directly; a null argument throws NullPointerException.
   */
  public static TipoSocioElogeoDTO from(TipoSocio tipoSocio) {
    TipoSocioElogeoDTO tipoSocioElogeoDTO = new TipoSocioElogeoDTO();
    tipoSocioElogeoDTO.setTipoSocio(tipoSocio.getTipoSocio());
    tipoSocioElogeoDTO.setDescricao(tipoSocio.getDescricao());
    tipoSocioElogeoDTO.setObservacao(tipoSocio.getObservacao());
    return tipoSocioElogeoDTO;
  }
}
