/*
 * Converts a Setor domain entity into a flat transfer object for the Elogeo integration, copying
 * the entity id into codigo and setor and apelido unchanged. from() feeds the three values through
 * a fluent Builder whose build() passes them to the Lombok-generated setters.
 */
package br.com.ralronex.tributos.dto.integracaoelogeo;

import br.com.ralronex.tributos.domain.Setor;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class SetorElogeoDTO {

  private Long codigo;
  private String setor;
  private String apelido;

  public static Builder builder() {
    return new Builder();
  }

  /**
   * A null entity throws NullPointerException at getId(), while null field values on the entity
   * are copied through as null.
   */
  public static SetorElogeoDTO from(Setor entity) {
    return builder()
        .codigo(entity.getId())
        .setor(entity.getSetor())
        .apelido(entity.getApelido())
        .build();
  }

  public static final class Builder {

    private Long codigo;
    private String setor;
    private String apelido;

    private Builder() {
    }

    public Builder codigo(Long codigo) {
      this.codigo = codigo;
      return this;
    }

    public Builder setor(String setor) {
      this.setor = setor;
      return this;
    }

    public Builder apelido(String apelido) {
      this.apelido = apelido;
      return this;
    }

    public SetorElogeoDTO build() {
      SetorElogeoDTO setorDTO = new SetorElogeoDTO();
      setorDTO.setCodigo(codigo);
      setorDTO.setSetor(setor);
      setorDTO.setApelido(apelido);
      return setorDTO;
    }
  }
}
