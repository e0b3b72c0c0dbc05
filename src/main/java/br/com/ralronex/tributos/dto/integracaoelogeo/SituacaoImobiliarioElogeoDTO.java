/*
 * Maps a SituacaoImobiliario entity to an Elogeo transfer object with its id, descricao and a
 * motivo text taken from the linked situation type, building it through a private fluent Builder
 * that only from() uses.
 */
package br.com.ralronex.tributos.dto.integracaoelogeo;

import static java.util.Optional.ofNullable;

import br.com.ralronex.tributos.domain.SituacaoImobiliario;

import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class SituacaoImobiliarioElogeoDTO {

  /**
   * Bean Validation constraint only: from() copies a null entity id without checking, so it
   * surfaces only when a validator runs.
   */
  @NotNull
  private Long id;
  private String descricao;
  private String motivo;

  private static Builder builder() {
    return new Builder();
  }

  /**
   * motivo becomes the descricao of the converted situation type when the entity has one, and
   * stays null when the entity has no type.
   */
  public static SituacaoImobiliarioElogeoDTO from(SituacaoImobiliario entity) {
    return builder().id(entity.getId()).descricao(entity.getDescricao()).
        motivo(ofNullable(entity.getTipoSituacaoImobiliario()).map(
            situacao -> TipoSituacaoImobiliarioElogeoDTO.from(entity.getTipoSituacaoImobiliario())
                .getDescricao()).orElse(null)).build();
  }

  private static final class Builder {

    private Long id;
    private String descricao;
    private String motivo;

    private Builder id(Long id) {
      this.id = id;
      return this;
    }

    private Builder descricao(String descricao) {
      this.descricao = descricao;
      return this;
    }

    private Builder motivo(String motivo) {
      this.motivo = motivo;
      return this;
    }

    private SituacaoImobiliarioElogeoDTO build() {
      SituacaoImobiliarioElogeoDTO dto = new SituacaoImobiliarioElogeoDTO();
      dto.setId(id);
      dto.setDescricao(descricao);
      dto.setMotivo(motivo);
      return dto;
    }
  }
}
