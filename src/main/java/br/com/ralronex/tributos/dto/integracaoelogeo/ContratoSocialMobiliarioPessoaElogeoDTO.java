/*
 * Converts a social-contract partner record (ContratoSocialPessoa) into a flat DTO for the Elogeo
 * integration through the static from method. Person data is copied field by field, the partner
 * type is converted by TipoSocioElogeoDTO.from, and the responsible flag becomes an "S"/"N"
 * string.
 */
package br.com.ralronex.tributos.dto.integracaoelogeo;

import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.tributos.domain.mobiliario.ContratoSocialPessoa;

import java.math.BigDecimal;
import java.util.Optional;

import lombok.Data;

@Data
public class ContratoSocialMobiliarioPessoaElogeoDTO {

    private Long id;
    private Long pessoa;
    private String nome;
    private TipoPessoa tipoPessoa;
    private String cpfCnpj;
    private TipoSocioElogeoDTO tipoSocio;
    private String responsavel;
    /**
     * Starts at ZERO, but from always overwrites it with the entity's value, so a null percentage
     * from the entity ends up here as null.
     */
    private BigDecimal percentualCapital = BigDecimal.ZERO;

    public static ContratoSocialMobiliarioPessoaElogeoDTO from(ContratoSocialPessoa contratoSocialPessoa) {
        var contratoSocialMobiliarioPessoaElogeoDTO = new ContratoSocialMobiliarioPessoaElogeoDTO();
        contratoSocialMobiliarioPessoaElogeoDTO.setId(contratoSocialPessoa.getId());
        // Without a linked person, pessoa, nome, cpfCnpj and tipoPessoa all stay null.
        if(Optional.ofNullable(contratoSocialPessoa.getPessoa()).isPresent()){
            contratoSocialMobiliarioPessoaElogeoDTO.setPessoa(contratoSocialPessoa.getPessoa().getId());
            contratoSocialMobiliarioPessoaElogeoDTO.setNome(contratoSocialPessoa.getPessoa().getNome());
            contratoSocialMobiliarioPessoaElogeoDTO.setCpfCnpj(contratoSocialPessoa.getPessoa().getCnpjCpf());
            contratoSocialMobiliarioPessoaElogeoDTO.setTipoPessoa(contratoSocialPessoa.getPessoa().getTipoPessoa());
        }
        contratoSocialMobiliarioPessoaElogeoDTO.setPercentualCapital(contratoSocialPessoa.getPercentualCapital());
        Optional.ofNullable(contratoSocialPessoa.getTipoSocio()).ifPresent(tipoSocio -> contratoSocialMobiliarioPessoaElogeoDTO.setTipoSocio(TipoSocioElogeoDTO.from(tipoSocio)));
        // This is a reference comparison against Boolean.TRUE, and a null or FALSE flag falls
        // through to "N".
        if(contratoSocialPessoa.getResponsavel() == Boolean.TRUE){
            contratoSocialMobiliarioPessoaElogeoDTO.setResponsavel("S");
        }else{
            contratoSocialMobiliarioPessoaElogeoDTO.setResponsavel("N");
        }
        return contratoSocialMobiliarioPessoaElogeoDTO;

    }
}
