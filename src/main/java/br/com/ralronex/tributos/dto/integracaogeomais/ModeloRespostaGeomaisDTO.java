/*
 * Builds the answer DTO for the Geomais integration from three sources: a ModeloResposta entity, a
 * dynamic Resposta, or a RespostaGeomaisDTO wrapping a Resposta. Each path fills id, codigo and
 * descricao where available. It then nests the field DTO built by ModeloCampoGeomaisDTO.from,
 * whose group comes in turn from ModeloGrupoGeomaisDTO.
 */
package br.com.ralronex.tributos.dto.integracaogeomais;

import br.com.ralronex.tributos.domain.ModeloResposta;
import br.com.ralronex.tributos.domain.camposdinamicos.Alternativa;
import br.com.ralronex.tributos.domain.camposdinamicos.Resposta;
import br.com.ralronex.tributos.dto.camposdinamicos.RespostaGeomaisDTO;

import io.swagger.annotations.ApiModelProperty;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.ObjectUtils;

@Data
@NoArgsConstructor
public class ModeloRespostaGeomaisDTO {

    @ApiModelProperty("Campo obrigatório caso seja clientes On-Premise")
    private Long id;
    private Long codigo;
    private String descricao;
    private ModeloCampoGeomaisDTO campo;

    /**
     * The entity's modeloResposta number becomes codigo, and its ModeloCampo is converted with the
     * ModeloCampo overload.
     */
    public static ModeloRespostaGeomaisDTO from(ModeloResposta entity) {
        var modeloRespostaGeomaisDTO = new ModeloRespostaGeomaisDTO();
        modeloRespostaGeomaisDTO.setId(entity.getId());
        modeloRespostaGeomaisDTO.setCodigo(entity.getModeloResposta());
        modeloRespostaGeomaisDTO.setDescricao(entity.getDescricao());
        modeloRespostaGeomaisDTO.setCampo(ModeloCampoGeomaisDTO.from(entity.getModeloCampo()));
        return modeloRespostaGeomaisDTO;
    }

    public static ModeloRespostaGeomaisDTO from(Resposta resposta) {
        var modeloRespostaGeomaisDTO = new ModeloRespostaGeomaisDTO();
        Alternativa alternativa = resposta.getAlternativa();
        // For a plain object, ObjectUtils.isNotEmpty is false only on null. Without an
        // alternativa, id, codigo and descricao all stay null while campo is still filled.
        if (ObjectUtils.isNotEmpty(alternativa)) {
            modeloRespostaGeomaisDTO.setId(resposta.getId());
            modeloRespostaGeomaisDTO.setCodigo(alternativa.getCodigo());
            modeloRespostaGeomaisDTO.setDescricao(alternativa.getDescricao());
        }
        modeloRespostaGeomaisDTO.setCampo(ModeloCampoGeomaisDTO.from(resposta.getCampo()));
        return modeloRespostaGeomaisDTO;
    }

    public static ModeloRespostaGeomaisDTO from(RespostaGeomaisDTO respostaGeomaisDTO) {
        var modeloRespostaGeomaisDTO = new ModeloRespostaGeomaisDTO();
        // Here id is taken from the wrapped Resposta before the alternativa check. It is therefore
        // set even when alternativa is null, unlike in the Resposta overload above.
        modeloRespostaGeomaisDTO.setId(respostaGeomaisDTO.getResposta().getId());
        Alternativa alternativa = respostaGeomaisDTO.getResposta().getAlternativa();
        if (ObjectUtils.isNotEmpty(alternativa)) {
            modeloRespostaGeomaisDTO.setCodigo(alternativa.getCodigo());
            modeloRespostaGeomaisDTO.setDescricao(alternativa.getDescricao());
        }
        modeloRespostaGeomaisDTO.setCampo(ModeloCampoGeomaisDTO.from(respostaGeomaisDTO.getResposta().getCampo()));
        return modeloRespostaGeomaisDTO;
    }
}
