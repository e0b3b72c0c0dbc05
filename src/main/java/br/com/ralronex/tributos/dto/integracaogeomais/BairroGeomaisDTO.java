/*
 * A neighbourhood DTO for the Geomais integration, filled through a hand-written builder. The from
 * method copies a Bairro entity into it field by field through that builder, converting the city
 * with CidadeElogeoDTO.from.
 */
package br.com.ralronex.tributos.dto.integracaogeomais;

import br.com.ralronex.tributos.domain.Bairro;
import br.com.ralronex.tributos.dto.integracaoelogeo.CidadeElogeoDTO;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class BairroGeomaisDTO {

    private Long id;

    /**
     * Enforced only when the DTO goes through bean validation; the builder accepts null.
     */
    @NotNull
    private Long codigo;

    private String nome;

    private CidadeElogeoDTO cidade;

    public static Builder builder() {
	return new Builder();
    }

    /**
     * Maps getId to id and getBairro to codigo. The entity must not be null, and its cidade is
     * passed on to CidadeElogeoDTO.from as it is.
     */
    public static BairroGeomaisDTO from(Bairro entity) {
	return BairroGeomaisDTO.builder().id(entity.getId()).codigo(entity.getBairro())
		.nome(entity.getDescricao()).cidadeDTO(CidadeElogeoDTO.from(entity.getCidade())).build();
    }

    /**
     * The private constructor means the builder is reachable only through builder(). Each build
     * call creates a new DTO, although the cidade reference is shared between them.
     */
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
	 * This method is named cidadeDTO but fills the cidade field.
	 */
	public Builder cidadeDTO(CidadeElogeoDTO cidadeDTO) {
	    this.cidade = cidadeDTO;
	    return this;
	}

	public BairroGeomaisDTO build() {
	    BairroGeomaisDTO bairroDTO = new BairroGeomaisDTO();
	    bairroDTO.setId(this.id);
	    bairroDTO.setCodigo(this.codigo);
	    bairroDTO.setNome(this.nome);
	    bairroDTO.setCidade(this.cidade);
	    return bairroDTO;
	}
    }
}
