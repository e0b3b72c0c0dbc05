/*
 * Maps a TipoModelo entity to an Elogeo transfer object holding its id, descricao and sigla.
 */
package br.com.ralronex.tributos.dto.integracaoelogeo;

import br.com.ralronex.tributos.domain.TipoModelo;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class TipoModeloElogeoDTO {

  private Long id;
  private String descricao;
  private String sigla;

  /**
   * builder() and the Builder are private, so code outside this class creates instances only
   * through from() or the no-argument constructor with setters.
   */
  private static Builder builder() {
    return new Builder();
  }

  /**
   * A null entity throws NullPointerException at getId(); null fields on the entity are copied as
   * null.
   */
  public static TipoModeloElogeoDTO from(TipoModelo entity) {
    return builder().id(entity.getId()).descricao(entity.getDescricao()).sigla(entity.getSigla())
        .build();
  }

  private static final class Builder {

    private Long id;
    private String descricao;
    private String sigla;

    private Builder id(Long id) {
      this.id = id;
      return this;
    }

    private Builder descricao(String descricao) {
      this.descricao = descricao;
      return this;
    }

    private Builder sigla(String sigla) {
      this.sigla = sigla;
      return this;
    }

    private TipoModeloElogeoDTO build() {
      TipoModeloElogeoDTO dto = new TipoModeloElogeoDTO();
      dto.setId(id);
      dto.setDescricao(descricao);
      dto.setSigla(sigla);
      return dto;
    }
  }
}
