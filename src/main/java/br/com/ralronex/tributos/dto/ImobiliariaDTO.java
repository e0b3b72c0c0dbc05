/*
 * Copies an Imobiliaria entity into a flat DTO through the static of factory, reading name,
 * document and registry fields from its linked objects.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Imobiliaria;
import br.com.ralronex.tributos.domain.Pessoa;

import java.util.Objects;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@NoArgsConstructor
@Getter
@Setter
@ToString
@EqualsAndHashCode
public class ImobiliariaDTO {
	private Long id;
	private String descricao;
	private Long tipoCadastro;
	private Long cadastroGeral;
	private String cpfCnpj;
    private Boolean ativo;
    private Pessoa pessoa;
    
    /**
     * The argument must be non-null; pessoa is never filled here, so it stays null.
     */
    public static ImobiliariaDTO of(Imobiliaria imobiliaria) {
    	ImobiliariaDTO imobiliariaDTO = new ImobiliariaDTO();
    	
    	imobiliariaDTO.setId(imobiliaria.getId());

    	// Without a linked person, descricao and cpfCnpj stay null.
    	if(Objects.nonNull(imobiliaria.getPessoa())) {
	    	imobiliariaDTO.setDescricao(imobiliaria.getPessoa().getNome());
	    	imobiliariaDTO.setCpfCnpj(imobiliaria.getPessoa().getCnpjCpf());
    	}
    	
    	if(Objects.nonNull(imobiliaria.getCadastroGeral())) {
    		// tipoCadastro holds the numeric value of the registry's type, not the type itself.
    		imobiliariaDTO.setTipoCadastro(imobiliaria.getCadastroGeral().getTipoCadastro().getValue());
    		imobiliariaDTO.setCadastroGeral(imobiliaria.getCadastroGeral().getCadastroGeral());
    	}
    	
    	imobiliariaDTO.setAtivo(imobiliaria.getAtivo());
    	
    	return imobiliariaDTO;
    }
}
