/*
 * Builds a flat, accessor-equipped view of a professional from either a bare Pessoa or a
 * Profissional entity. Both factories take id, name and cnpjCpf from a Pessoa; only the
 * Profissional path can fill carteira and cbo.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.Profissional;
import br.com.ralronex.tributos.domain.ProfissionalId;
import br.com.ralronex.tributos.domain.ProfissionalProfissao;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ProfissionalDTO {

    private Long id;

    private String nome;

    private String profissao;

    private String cnpjCpf;

    private String carteira;

    private CboDTO cbo;

    /**
     * The profession comes from the person's main activity, and carteira and cbo stay null on this
     * path.
     */
    public static ProfissionalDTO from(Pessoa pessoa) {
        ProfissionalDTO profissionalDTO = new ProfissionalDTO();
        profissionalDTO.setId(pessoa.getId());
        profissionalDTO.setNome(pessoa.getNome());
        profissionalDTO.setProfissao(pessoa.getAtividadePrincipal());
        profissionalDTO.setCnpjCpf(pessoa.getCnpjCpf());
        return profissionalDTO;
    }

    /**
     * The id, name and cnpjCpf come from the Pessoa held inside the ProfissionalId, so the
     * resulting id is the person's id.
     */
    public static ProfissionalDTO from(Profissional profissional) {
        ProfissionalId id = profissional.getId();
        Pessoa pessoa = id.getPessoa();
        ProfissionalDTO dto = new ProfissionalDTO();
        dto.setId(pessoa.getId());
        dto.setNome(pessoa.getNome());
        dto.setCnpjCpf(pessoa.getCnpjCpf());
        dto.setProfissao(profissional.getDescricaoProfissaoPrincipal());
        // With no main profession, the Optional gives null instead of throwing; carteira is also
        // null when that profession has no card number.
        dto.setCarteira(Optional.ofNullable(profissional.getProfissaoPrincipal())
                .map(ProfissionalProfissao::getNumeroCarteiraProfissional)
                .orElse(null));
        // Same guard as above; a main profession whose cbo is null also gives null, since map
        // turns a null result into an empty Optional before CboDTO.from runs.
        dto.setCbo(Optional.ofNullable(profissional.getProfissaoPrincipal())
                .map(ProfissionalProfissao::getCbo)
                .map(CboDTO::from)
                .orElse(null));
        return dto;
    }

}
