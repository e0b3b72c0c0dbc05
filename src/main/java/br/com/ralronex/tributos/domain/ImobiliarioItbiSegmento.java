/*
 * JPA entity for one segment row of an ImobiliarioItbi, keyed by the embedded parent-and-sequence
 * id and holding areas, a construction code, a description and a value; from builds an instance
 * out of a repository projection.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.tributos.repository.projections.ImobiliarioItbiSegmentoProjection;

import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Entity
@Table(name = "TRIBIMOBILIARIOITBISEGMENTO")
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class ImobiliarioItbiSegmento {

    @EmbeddedId
    @EqualsAndHashCode.Include
    private ImobiliarioItbiSegmentoId id;

    private Integer tipoSegmento;

    private BigDecimal areaConstruida;

    private BigDecimal areaItbi;

    private Long construcao;

    private String descricaoConstrucao;

    private BigDecimal valorConstrucao;

    /**
     * Copies the segment type, areas, construction code and description from the projection, while
     * id and valorConstrucao stay null, so the caller must set the key before the entity can be
     * persisted.
     */
    public static ImobiliarioItbiSegmento from(ImobiliarioItbiSegmentoProjection projection) {
        ImobiliarioItbiSegmento segmento = new ImobiliarioItbiSegmento();
        segmento.setTipoSegmento(projection.getTipoSegmento());
        segmento.setAreaConstruida(projection.getAreaConstruida());
        segmento.setAreaItbi(projection.getAreaConstruida());
        segmento.setConstrucao(projection.getConstrucao());
        segmento.setDescricaoConstrucao(projection.getDescricaoConstrucao());
        return segmento;
    }

}
