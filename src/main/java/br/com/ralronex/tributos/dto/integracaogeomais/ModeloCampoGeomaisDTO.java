/*
 * Builds the flat field-model DTO from either a ModeloCampo or a dynamic Campo. Both paths copy
 * id, code, description and type, and nest the group converted by ModeloGrupoGeomaisDTO.
 * ModeloRespostaGeomaisDTO calls these factories to fill its campo.
 */
package br.com.ralronex.tributos.dto.integracaogeomais;

import br.com.ralronex.tributos.domain.ModeloCampo;
import br.com.ralronex.tributos.domain.camposdinamicos.Campo;
import br.com.ralronex.tributos.util.BooleanToStringUtils;

import io.swagger.annotations.ApiModelProperty;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ModeloCampoGeomaisDTO {

    @ApiModelProperty("Campo obrigatório caso NÃO seja clientes On-Premise")
    private Long id;
    private Long codigo;
    private String descricao;
    private String multiResposta;
    private String tipo;
    private ModeloGrupoGeomaisDTO grupo;

    /**
     * Maps the entity's modeloCampo number to codigo and turns the multiResposta flag into text
     * through BooleanToStringUtils. The group is converted by the matching ModeloGrupoGeomaisDTO
     * overload.
     */
    public static ModeloCampoGeomaisDTO from(ModeloCampo modeloCampoEntity) {
        var modeloCampoGeomaisDTO = new ModeloCampoGeomaisDTO();
        modeloCampoGeomaisDTO.setId(modeloCampoEntity.getId());
        modeloCampoGeomaisDTO.setCodigo(modeloCampoEntity.getModeloCampo());
        modeloCampoGeomaisDTO.setDescricao(modeloCampoEntity.getDescricao());
        modeloCampoGeomaisDTO.setMultiResposta(BooleanToStringUtils.getBooleanAsString(modeloCampoEntity.getMultiResposta()));
        modeloCampoGeomaisDTO.setTipo(modeloCampoEntity.getTipoModeloCampo().getValue());
        modeloCampoGeomaisDTO.setGrupo(ModeloGrupoGeomaisDTO.from(modeloCampoEntity.getModeloGrupo()));
        return modeloCampoGeomaisDTO;
    }

    /**
     * Unlike the ModeloCampo path, this one leaves multiResposta null. Its tipo is the enum
     * constant's name rather than a getValue() result.
     */
    public static ModeloCampoGeomaisDTO from(Campo campo) {
        var modeloCampoGeomaisDTO = new ModeloCampoGeomaisDTO();
        modeloCampoGeomaisDTO.setId(campo.getId());
        modeloCampoGeomaisDTO.setCodigo(campo.getCodigo());
        modeloCampoGeomaisDTO.setDescricao(campo.getDescricao());
        modeloCampoGeomaisDTO.setTipo(campo.getTipo().name());
        modeloCampoGeomaisDTO.setGrupo(ModeloGrupoGeomaisDTO.from(campo.getGrupoCampo()));
        return modeloCampoGeomaisDTO;
    }
}
