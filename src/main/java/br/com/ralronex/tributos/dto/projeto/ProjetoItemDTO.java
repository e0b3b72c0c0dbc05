/*
 * Converts a ProjetoItem entity into a flat transfer object. Each linked lookup entity is reduced
 * to its description or name text, the nested construction item is converted through its own DTO's
 * from method, and the area values are carried over unchanged.
 */
package br.com.ralronex.tributos.dto.projeto;

import br.com.ralronex.tributos.domain.TipoSegmento;
import br.com.ralronex.tributos.domain.Utilizacao;
import br.com.ralronex.tributos.domain.projeto.ProjetoItem;
import br.com.ralronex.tributos.domain.projeto.SisObraCategoria;
import br.com.ralronex.tributos.domain.projeto.SisObraDestinacao;
import br.com.ralronex.tributos.domain.projeto.SisObraTipoObra;

import java.math.BigDecimal;
import java.util.Optional;

import lombok.Builder;
import lombok.Data;

/**
 * Lombok generates the builder that from relies on, plus getters, setters, equals, hashCode and
 * toString.
 */
@Builder
@Data
public class ProjetoItemDTO {

    private Long id;
    /**
     * Stays null when the entity has no construction item linked.
     */
    private ProjetoItemConstrucaoCivilDTO itemConstrucao;
    private String edificacao;
    private String utilizacao;
    private String categoria;
    private String destinacao;
    private String tipoObra;
    private BigDecimal area;
    private BigDecimal areaCoberta;
    private BigDecimal areaDescoberta;
    /**
     * Filled from the entity's getSequenciaArea value, not a field of the same name.
     */
    private Long sequenciaSisobra;

    /**
     * The argument must be non-null, since getId is called on it directly; each optional reference
     * goes through Optional, so a missing one leaves its field null instead of throwing.
     */
    public static ProjetoItemDTO from(ProjetoItem projetoItem) {
        return ProjetoItemDTO.builder()
            .id(projetoItem.getId())
            .itemConstrucao(Optional.ofNullable(projetoItem.getItemConstrucaoCivil()).map(ProjetoItemConstrucaoCivilDTO::from).orElse(null))
            .edificacao(Optional.ofNullable(projetoItem.getTipoSegmento()).map(TipoSegmento::getDescricao).orElse(null))
            .utilizacao(Optional.ofNullable(projetoItem.getUtilizacao()).map(Utilizacao::getDescricao).orElse(null))
            .categoria(Optional.ofNullable(projetoItem.getCategoria()).map(SisObraCategoria::getNome).orElse(null))
            .destinacao(Optional.ofNullable(projetoItem.getDestinacao()).map(SisObraDestinacao::getNome).orElse(null))
            .tipoObra(Optional.ofNullable(projetoItem.getTipoObra()).map(SisObraTipoObra::getNome).orElse(null))
            .area(projetoItem.getArea())
            .areaCoberta(projetoItem.getAreaCoberta())
            .areaDescoberta(projetoItem.getAreaDescoberta())
            .sequenciaSisobra(projetoItem.getSequenciaArea())
            .build();
    }
}
