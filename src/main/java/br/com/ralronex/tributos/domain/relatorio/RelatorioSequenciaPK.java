/*
 * Embedded key of an entry numbered under a report: the parent Relatorio plus a sequence number.
 * The parent is joined on the report's three key columns and mapped with @MapsId, so those columns
 * form part of this key. It is loaded lazily and left out of JSON and the metamodel.
 */
package br.com.ralronex.tributos.domain.relatorio;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;

import lombok.Data;

@Embeddable
@Data
public class RelatorioSequenciaPK implements Serializable {

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "modulo", referencedColumnName = "modulo"),
        @JoinColumn(name = "tiporelatorio", referencedColumnName = "tiporelatorio"),
        @JoinColumn(name = "relatorio", referencedColumnName = "relatorio")
    })
    @MapsId
    @JsonIgnore
    @MetaModelIgnore
    private Relatorio relatorio;
    /**
     * Tells apart entries that share the same parent report.
     */
    private Integer sequencia;

}
