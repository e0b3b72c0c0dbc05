/*
 * Flat transfer object for a Loteamento: from() reads the entity into a Builder, and build()
 * creates an instance with the no-arg constructor and copies each collected field in through the
 * Lombok-generated setters.
 */
package br.com.ralronex.tributos.dto.integracaoelogeo;

import br.com.ralronex.tributos.domain.Loteamento;

import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class LoteamentoElogeoDTO {
  private Long id;
  private String distrito;
  private String setor;
  /**
   * Checked only when bean validation runs on the object; build() does not enforce it and can
   * return a null codigo.
   */
  @NotNull
  private Long codigo;
  private String nome;

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Maps getId to id, loteamento to codigo and descricao to nome; distrito and setor become
   * plain code strings through DistritoElogeoDTO and SetorElogeoDTO.
   */
  public static LoteamentoElogeoDTO from(Loteamento entity) {
    // A null entity fails here with a NullPointerException on getId.
    return builder()
      .id(entity.getId())
      .codigo(entity.getLoteamento())
      .nome(entity.getDescricao())
      .distrito(DistritoElogeoDTO.from(entity.getDistrito()).getDistrito())
      .setor(SetorElogeoDTO.from(entity.getSetor()).getSetor())
      .build();
  }

  /**
   * The private constructor means builder() is the only entry point; setters may be called in any
   * order, and unset fields stay null.
   */
  public static final class Builder {
    private Long id;
    private Long codigo;
    private String nome;
    private String setor;
    private String distrito;

    private Builder() {
    }

    public Builder id(Long id) {
      this.id = id;
      return this;
    }

    public Builder codigo(Long codigo) {
      this.codigo = codigo;
      return this;
    }

    public Builder nome(String nome) {
      this.nome = nome;
      return this;
    }

    public Builder setor(String setor) {
      this.setor = setor;
      return this;
    }

    public Builder distrito(String distrito) {
      this.distrito = distrito;
      return this;
    }

    /**
     * Each call returns a new instance, so one Builder can produce several copies.
     */
    public LoteamentoElogeoDTO build() {
      LoteamentoElogeoDTO loteamentoDTO = new LoteamentoElogeoDTO();
      loteamentoDTO.setId(id);
      loteamentoDTO.setCodigo(codigo);
      loteamentoDTO.setNome(nome);
      loteamentoDTO.setSetor(setor);
      loteamentoDTO.setDistrito(distrito);
      return loteamentoDTO;
    }
  }
}
