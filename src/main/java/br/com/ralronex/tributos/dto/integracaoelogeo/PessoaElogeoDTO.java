/*
 * Maps a Pessoa entity into a builder-made DTO that carries identity, document data and converted
 * address and contact lists.
 */
package br.com.ralronex.tributos.dto.integracaoelogeo;

import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.tributos.domain.Pessoa;

import java.util.List;
import java.util.stream.Collectors;

import javax.validation.constraints.NotNull;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Data
@Builder(builderClassName = "Builder")
public class PessoaElogeoDTO {

    /**
     * This constraint is only checked when bean validation runs on the object; the builder itself
     * accepts a null id.
     */
    @NotNull
    private Long id;
    private TipoPessoa tipo;
    private String nome;
    private String fantasia;
    private String documento;
    private String inscricaoEstadual;
    private List<EnderecoPessoaElogeoDTO> enderecos;
    private List<ContatoPessoaElogeoDTO> contatos;

    /**
     * Each address and contact is converted together with the person's current sequence value for
     * that list. Both entity lists must be non-null, because they are streamed directly into new
     * lists.
     */
    public static PessoaElogeoDTO from(Pessoa entity) {
    	return PessoaElogeoDTO.builder()
    			.id(entity.getId())
    			.tipo(entity.getTipoPessoa())
    			.nome(entity.getNome())
    			.fantasia(entity.getNomeFantasia())
    			.documento(entity.getCnpjCpf())
    			.inscricaoEstadual(entity.getInscricaoEstadual())
    			.enderecos(entity.getEnderecos().stream().map(endereco -> EnderecoPessoaElogeoDTO.from(endereco, entity.getSequenciaEndereco())).collect(Collectors.toList()))
    			.contatos(entity.getContatos().stream().map(contato -> ContatoPessoaElogeoDTO.from(contato, entity.getSequenciaContato())).collect(Collectors.toList()))
    			.build();
    }

}
