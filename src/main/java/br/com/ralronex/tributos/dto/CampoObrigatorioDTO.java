/*
 * Copies a CampoObrigatorio entity into a flat Lombok bean. It keeps the id, registration type,
 * field name and description, and the required flag. The nested aba object is split into two plain
 * strings, its aba code and its descricao.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.CampoObrigatorio;
import br.com.ralronex.tributos.domain.TipoCadastro;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class CampoObrigatorioDTO {

    private Long id;
    private TipoCadastro tipoCadastro;
    private String aba;
    private String descricaoAba;
    private String campo;
    private String descricaoCampo;
    private Boolean obrigatorio;

    public static CampoObrigatorioDTO from(CampoObrigatorio campoObrigatorio) {
        CampoObrigatorioDTO campoObrigatorioDTO = new CampoObrigatorioDTO();
        campoObrigatorioDTO.setId(campoObrigatorio.getId());
        campoObrigatorioDTO.setTipoCadastro(campoObrigatorio.getTipoCadastro());
        // getAba() is read twice with no null check, so an entity without an aba makes from throw
        // NullPointerException.
        campoObrigatorioDTO.setAba(campoObrigatorio.getAba().getAba());
        campoObrigatorioDTO.setDescricaoAba(campoObrigatorio.getAba().getDescricao());
        campoObrigatorioDTO.setCampo(campoObrigatorio.getCampo());
        campoObrigatorioDTO.setDescricaoCampo(campoObrigatorio.getDescricaoCampo());
        campoObrigatorioDTO.setObrigatorio(campoObrigatorio.getObrigatorio());
        return campoObrigatorioDTO;
    }
}
