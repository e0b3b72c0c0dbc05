/*
 * Copies a Condominio entity into a Lombok data DTO, with its generated getters and setters,
 * keeping the entity's id, codes and descricao (as nome).
 */
package br.com.ralronex.tributos.dto.integracaogeomais;

import br.com.ralronex.tributos.domain.Condominio;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class CondominioGeomaisDTO {
    private Long id;

    private String distrito;
    private String setor;

    @NotNull
    private Long codigo;

    private String nome;

    public static CondominioGeomaisDTO from(Condominio entity) {
        CondominioGeomaisDTO dto = new CondominioGeomaisDTO();
        dto.setCodigo(entity.getCondominio());
        dto.setDistrito(entity.getDistritoCodigo());
        dto.setId(entity.getId());
        dto.setNome(entity.getDescricao());
        dto.setSetor(entity.getSetorCodigo());
        return dto;
    }
}
