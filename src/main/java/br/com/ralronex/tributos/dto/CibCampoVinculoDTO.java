/*
 * Flattens a CibCampoVinculo link into a transfer object. The fixed CIB field enum supplies its
 * description and domain flag, and the optional dynamic field supplies its id, identifier and
 * description.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.CibCampoVinculo;
import br.com.ralronex.tributos.enums.CampoCibEnum;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
public class CibCampoVinculoDTO {

    private Long id;
    private CampoCibEnum campoCib;
    private String descricaoCampoCib;
    private Long idCampo;
    private String identificadorCampo;
    private String descricaoCampoDinamico;
    /**
     * Copied from the enum's isTemDominio and false by default.
     */
    private boolean temDominio;

    public static CibCampoVinculoDTO from(CibCampoVinculo cibCampoVinculo) {
        CibCampoVinculoDTO dto = new CibCampoVinculoDTO();
        dto.setId(cibCampoVinculo.getId());
        dto.setCampoCib(cibCampoVinculo.getCampoCib());
        // getCampoCib must be non-null here, since its description and domain flag are read
        // without a check.
        dto.setDescricaoCampoCib(cibCampoVinculo.getCampoCib().getDescricao());
        dto.setTemDominio(cibCampoVinculo.getCampoCib().isTemDominio());
        // With no linked dynamic field, idCampo, identificadorCampo and descricaoCampoDinamico
        // stay null.
        if (cibCampoVinculo.getCampo() != null) {
            dto.setIdCampo(cibCampoVinculo.getCampo().getId());
            dto.setIdentificadorCampo(cibCampoVinculo.getCampo().getIdentificador());
            dto.setDescricaoCampoDinamico(cibCampoVinculo.getCampo().getDescricao());
        }
        return dto;
    }
}
