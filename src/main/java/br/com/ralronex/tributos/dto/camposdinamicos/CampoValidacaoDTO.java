/*
 * Builds a flat validation view of one dynamic field from a Campo entity, copying its identifier,
 * description, group description, type and alternatives.
 */
package br.com.ralronex.tributos.dto.camposdinamicos;

import br.com.ralronex.tributos.domain.camposdinamicos.Alternativa;
import br.com.ralronex.tributos.domain.camposdinamicos.Campo;
import br.com.ralronex.tributos.domain.camposdinamicos.TipoCampo;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EnumType;
import javax.persistence.Enumerated;

import lombok.Data;

@Data
public class CampoValidacaoDTO{

    private String nome;
    private String descricao;
    private String descricaoGrupo;
    private Boolean dinamico;
    @Enumerated(EnumType.STRING)
    private TipoCampo tipoCampo;
    private List<Alternativa> alternativas = new ArrayList<>();

    public static CampoValidacaoDTO from(Campo campo) {
        CampoValidacaoDTO campoValidacaoDTO = new CampoValidacaoDTO();
        campoValidacaoDTO.nome = campo.getIdentificador();
        campoValidacaoDTO.descricao = campo.getDescricao();
        // Requires campo to have a GrupoCampo, because its description is read here without a null
        // check.
        campoValidacaoDTO.descricaoGrupo = campo.getGrupoCampo().getDescricao();
        // Every DTO built by from is marked dynamic.
        campoValidacaoDTO.dinamico = Boolean.TRUE;
        campoValidacaoDTO.tipoCampo = campo.getTipo();
        // Replaces the default empty list with whatever campo.getAlternativas() returns.
        campoValidacaoDTO.setAlternativas(campo.getAlternativas());
        return campoValidacaoDTO;
    }

}
