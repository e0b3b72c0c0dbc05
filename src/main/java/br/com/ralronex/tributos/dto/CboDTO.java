/*
 * Carries a CBO entry's id, code and description, built through either constructor or copied from
 * the entity.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Cbo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class CboDTO {

    private Long id;
    private String cbo;
    private String descricao;

    /**
     * Expects a non-null entity; its null fields copy through unchanged.
     */
    public static CboDTO from(final Cbo cbo) {

        CboDTO dto = new CboDTO();
        dto.setId(cbo.getId());
        dto.setCbo(cbo.getCbo());
        dto.setDescricao(cbo.getDescricao());

        return dto;
    }
}
