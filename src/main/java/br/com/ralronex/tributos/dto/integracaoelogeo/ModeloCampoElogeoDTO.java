/*
 * Builds the field-definition export DTO from either a template field (ModeloCampo) or a dynamic
 * field (Campo). Both paths fill id, code, description, type and the nested group. The group is
 * converted by the ModeloGrupoElogeoDTO factory that matches the source type. Only the template
 * path sets multiResposta, so it stays null for dynamic fields.
 */
package br.com.ralronex.tributos.dto.integracaoelogeo;

import br.com.ralronex.tributos.domain.ModeloCampo;
import br.com.ralronex.tributos.domain.camposdinamicos.Campo;
import br.com.ralronex.tributos.util.BooleanToStringUtils;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
public class ModeloCampoElogeoDTO {

    @Schema(
            description = "Campo obrigatório caso NÃO seja clientes On-Premise"
    )
    private Long id;
    private Long codigo;
    private String descricao;
    private String multiResposta;
    private String tipo;
    private ModeloGrupoElogeoDTO grupo;

    /**
     * The code comes from getModeloCampo and the type from the enum's getValue. There are no null
     * checks, so a null type or a null group raises NullPointerException, because the group
     * factory reads entity.getId() right away.
     */
    public static ModeloCampoElogeoDTO from(ModeloCampo modeloCampoEntity) {
        ModeloCampoElogeoDTO modeloCampoElogeoDTO = new ModeloCampoElogeoDTO();
        modeloCampoElogeoDTO.setId(modeloCampoEntity.getId());
        modeloCampoElogeoDTO.setCodigo(modeloCampoEntity.getModeloCampo());
        modeloCampoElogeoDTO.setDescricao(modeloCampoEntity.getDescricao());
        modeloCampoElogeoDTO.setMultiResposta(BooleanToStringUtils
                .getBooleanAsString(modeloCampoEntity.getMultiResposta()));
        modeloCampoElogeoDTO.setTipo(modeloCampoEntity.getTipoModeloCampo().getValue());
        modeloCampoElogeoDTO.setGrupo(ModeloGrupoElogeoDTO.from(modeloCampoEntity.getModeloGrupo()));
        return modeloCampoElogeoDTO;
    }

    /**
     * The type is the enum constant's name rather than a mapped value. A null tipo or grupoCampo
     * raises NullPointerException.
     */
    public static ModeloCampoElogeoDTO from(Campo campo) {
        ModeloCampoElogeoDTO modeloCampoElogeoDTO = new ModeloCampoElogeoDTO();
        modeloCampoElogeoDTO.setId(campo.getId());
        modeloCampoElogeoDTO.setCodigo(campo.getCodigo());
        modeloCampoElogeoDTO.setDescricao(campo.getDescricao());
        modeloCampoElogeoDTO.setTipo(campo.getTipo().name());
        modeloCampoElogeoDTO.setGrupo(ModeloGrupoElogeoDTO.from(campo.getGrupoCampo()));
        return modeloCampoElogeoDTO;
    }
}
