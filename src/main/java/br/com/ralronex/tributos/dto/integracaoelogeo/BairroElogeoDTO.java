/*
 * Converts a Bairro entity into a neighbourhood DTO. The from method reads the entity's id, bairro
 * number and descricao, converts its cidade through CidadeElogeoDTO.from, and assembles the result
 * with the private-constructor Builder, whose build copies each field into a new Lombok @Data
 * instance.
 */
package br.com.ralronex.tributos.dto.integracaoelogeo;

import br.com.ralronex.tributos.domain.Bairro;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class BairroElogeoDTO {

  private Long id;

  @NotNull
  private Long codigo;

  private String nome;

  private CidadeElogeoDTO cidade;

  public static Builder builder() {
    return new Builder();
  }

  /**
   * A null entity throws NullPointerException at the first getter.
   */
  public static BairroElogeoDTO from(Bairro entity) {
    return BairroElogeoDTO.builder()
      .id(entity.getId())
      .codigo(entity.getBairro())
      .nome(entity.getDescricao())
      .cidadeDTO(CidadeElogeoDTO.from(entity.getCidade()))
      .build();
  }

  public static final class Builder {

    private Long id;
    private Long codigo;
    private String nome;
    private CidadeElogeoDTO cidade;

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

    /**
     * This setter is named cidadeDTO but fills the cidade field that build passes to setCidade.
     */
    public Builder cidadeDTO(CidadeElogeoDTO cidadeDTO) {
      this.cidade = cidadeDTO;
      return this;
    }


    /**
     * Each call returns a new DTO from the builder's current fields. Unset fields stay null.
     */
    public BairroElogeoDTO build() {
      BairroElogeoDTO bairroDTO = new BairroElogeoDTO();
      bairroDTO.setId(id);
      bairroDTO.setCodigo(codigo);
      bairroDTO.setNome(nome);
      bairroDTO.setCidade(cidade);

      return bairroDTO;
    }
  }

}
