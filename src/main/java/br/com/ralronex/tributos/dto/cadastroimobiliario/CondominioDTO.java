/*
 * Converts between Condominio entities and a JSON-facing DTO, carrying id, number, description and
 * the sector.
 */
package br.com.ralronex.tributos.dto.cadastroimobiliario;

import br.com.ralronex.tributos.domain.Condominio;
import br.com.ralronex.tributos.domain.Setor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
public class CondominioDTO {
    private Long id;
    private Long condominio;
    private String descricao;
    /**
     * Drops the sector's quadras when this DTO is serialized by Jackson, keeping the output to the
     * sector itself.
     */
    @JsonIgnoreProperties(value = { "quadras" })
    private Setor setor;

    public static CondominioDTO from(Condominio entity) {
        CondominioDTO dto = new CondominioDTO();
        dto.setId(entity.getId());
        dto.setCondominio(entity.getCondominio());
        dto.setDescricao(entity.getDescricao());
        dto.setSetor(entity.getSetor());
        return dto;
    }

    /**
     * Builds a new entity from id, condominio and descricao only; setor is not copied, so
     * converting from() then toEntity() loses the sector.
     */
    public Condominio toEntity() {
        Condominio entity = new Condominio();
        entity.setId(this.getId());
        entity.setCondominio(this.getCondominio());
        entity.setDescricao(this.getDescricao());
        return entity;
    }

}
