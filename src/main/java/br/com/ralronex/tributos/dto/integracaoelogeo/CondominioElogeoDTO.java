/*
 * Copies a Condominio entity into a DTO. distrito and setor come from the entity's codigo getters
 * and nome from its descricao, and codigo must be non-null under Bean Validation.
 */
package br.com.ralronex.tributos.dto.integracaoelogeo;

import br.com.ralronex.tributos.domain.Condominio;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class CondominioElogeoDTO {

    private Long id;
    private String distrito;
    private String setor;
    /**
     * This is enforced only when a validator runs on the object. from copies the entity's value
     * without checking it.
     */
    @NotNull
    private Long codigo;
    private String nome;

    public CondominioElogeoDTO() {
    }

    public static CondominioElogeoDTO from (Condominio entity) {
        CondominioElogeoDTO dto = new CondominioElogeoDTO();
        dto.setCodigo(entity.getCondominio());
        dto.setDistrito(entity.getDistritoCodigo());
        dto.setId(entity.getId());
        dto.setNome(entity.getDescricao());
        dto.setSetor(entity.getSetorCodigo());
        return dto;
    }


}
