/*
 * Converts between the Loteamento entity and a transfer object. The entity's Setor is added on the
 * way out, and only the scalar fields are copied on the way back.
 */
package br.com.ralronex.tributos.dto.cadastroimobiliario;

import br.com.ralronex.tributos.domain.Loteamento;
import br.com.ralronex.tributos.domain.Setor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class LoteamentoDTO {

    private Long id;

    @NotNull
    private Long loteamento;
    private String descricao;
    /**
     * When this DTO is serialized, the setor's quadras property is left out of the JSON.
     */
    @JsonIgnoreProperties("quadras")
    private Setor setor;

    public static LoteamentoDTO from(Loteamento entity) {
        LoteamentoDTO dto = new LoteamentoDTO();
        dto.setId(entity.getId());
        dto.setLoteamento(entity.getLoteamento());
        dto.setDescricao(entity.getDescricao());
        dto.setSetor(entity.getSetor());
        return dto;
    }

    /**
     * The setor is not copied into the entity, so a caller that needs one must assign it
     * separately.
     */
    public Loteamento toEntity() {
        Loteamento entity = new Loteamento();
        entity.setId(getId());
        entity.setLoteamento(getLoteamento());
        entity.setDescricao(getDescricao());
        return entity;
    }
}
