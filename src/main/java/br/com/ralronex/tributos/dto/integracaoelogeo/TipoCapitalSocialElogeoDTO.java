/*
 * Copies the id, descricao and observacao of a TipoCapitalSocial entity into a new Elogeo transfer
 * object.
 */
package br.com.ralronex.tributos.dto.integracaoelogeo;

import static java.util.Optional.ofNullable;

import br.com.ralronex.tributos.domain.TipoCapitalSocial;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class TipoCapitalSocialElogeoDTO {

  private Long id;
  private String descricao;
  private String observacao;

  public static TipoCapitalSocialElogeoDTO from(TipoCapitalSocial tipoCapitalSocial) {
    TipoCapitalSocialElogeoDTO tipoCapitalSocialElogeoDTO = new TipoCapitalSocialElogeoDTO();
    // Each setter runs only for a non-null value; since a fresh DTO's fields start null, absent
    // values end up null either way.
    ofNullable(tipoCapitalSocial.getId()).ifPresent(tipoCapitalSocialElogeoDTO::setId);
    ofNullable(tipoCapitalSocial.getDescricao()).ifPresent(tipoCapitalSocialElogeoDTO::setDescricao);
    ofNullable(tipoCapitalSocial.getObservacao()).ifPresent(tipoCapitalSocialElogeoDTO::setObservacao);
    return tipoCapitalSocialElogeoDTO;
  }
}
