/*
 * Builds an Elogeo transfer object from a TipoLogradouro entity, copying id, descricao and sigla,
 * through a fluent Builder that from() fills and build() turns into a DTO via the Lombok setters.
 */
package br.com.ralronex.tributos.dto.integracaoelogeo;

import br.com.ralronex.tributos.domain.TipoLogradouro;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class TipoLogradouroElogeoDTO {

  private Long id;
  private String descricao;
  private String sigla;

  public static Builder builder() {
    return new Builder();
  }

  public static TipoLogradouroElogeoDTO from(TipoLogradouro entity) {
    return builder()
        .id(entity.getId())
        .descricao(entity.getDescricao())
        .sigla(entity.getSigla())
        .build();
  }

  /**
   * The Builder type and builder() are public, but its constructor and field methods are private
   * and usable only inside this class, so elsewhere a builder can only call build() and yields a
   * DTO with all fields null.
   */
  public static final class Builder {

    private Long id;
    private String descricao;
    private String sigla;

    private Builder() {
    }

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

    public TipoLogradouroElogeoDTO build() {
      TipoLogradouroElogeoDTO tipoLogradouroElogeoDTO = new TipoLogradouroElogeoDTO();
      tipoLogradouroElogeoDTO.setId(id);
      tipoLogradouroElogeoDTO.setDescricao(descricao);
      tipoLogradouroElogeoDTO.setSigla(sigla);
      return tipoLogradouroElogeoDTO;
    }
  }
}
