/*
 * JPA entity for a district in table tribdistrito, keyed by a string code that is also indexed for
 * full-text search. getId and setId route through the distrito field, so the framework's generic
 * id and the column stay the same value. The district holds the inverse side of its sectors, which
 * is loaded lazily and kept out of JSON and toString.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.search.annotations.Analyze;
import org.hibernate.search.annotations.Analyzer;
import org.hibernate.search.annotations.Facet;
import org.hibernate.search.annotations.SortableField;

@Entity
@Table(name = "tribdistrito")
@Getter
@Setter
@ToString(exclude = "setores")
@EqualsAndHashCode(of = "distrito")
@NoArgsConstructor
public class Distrito implements EloEntity<String> {

    /**
     * The code is at most 15 characters and updatable = false, so a district's key is fixed once
     * it is inserted.
     */
    @Id
    @Column(length = 15, updatable = false)
    @Caption("Distrito")
    @org.hibernate.search.annotations.Field(analyze = Analyze.YES, name = "distrito_sort", analyzer = @Analyzer(definition = "dividePalavrasNoEspacoEmBranco_query"))
    @SortableField(forField = "distrito_sort")
    private String distrito;

    @NotNull
    @Column(length = 50)
    @Caption("Descrição")
    @org.hibernate.search.annotations.Field
    private String descricao;

    /**
     * Sector.distrito owns this relation. Cascades cover persist, merge and refresh but not
     * remove, so deleting a district does not delete its sectors.
     */
    @JsonIgnore
    @OneToMany(mappedBy = "distrito", cascade = {CascadeType.PERSIST, CascadeType.REFRESH, CascadeType.MERGE}, fetch = FetchType.LAZY)
    @Caption("Setores")
    private final List<Setor> setores = new ArrayList<>();

    /**
     * Indexed unanalyzed as a facet, so each district code becomes a single exact filter value.
     */
    @Override
    @org.hibernate.search.annotations.Field(analyze = Analyze.NO)
    @Facet
    //Facet serve para definir as facets, que seriam opções de filtros
    public String getId() {
        return getDistrito();
    }

    @Override
    public void setId(String id) {
        setDistrito(id);
    }
}
