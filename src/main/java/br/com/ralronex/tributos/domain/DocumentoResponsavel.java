/*
 * Records one responsible party of a Documento under a five-part embedded key. The person,
 * professional sequence and responsible type are kept as raw Long columns rather than relations.
 * The Documento relation is read-only and shares the first four key columns, so those columns are
 * written only through id.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "TRIBDOCUMENTORESPONSAVEL")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class DocumentoResponsavel implements EloEntity<DocumentoResponsavelId> {

    @Getter
    @EmbeddedId
    private DocumentoResponsavelId id;

    /**
     * Plain number column with no JPA relation, so loading this entity never loads a person.
     */
    @Column(name = "pessoa")
    private Long pessoa;

    @Column(name = "sequenciaprofissional")
    private Long sequenciaProfissional;

    @Column(name = "tiporesponsavel")
    private Long tipoResponsavel;

    @Column(name = "observacao", length = 2000)
    private String observacao;

    @Column(name = "autorprojeto", length = 1)
    private String autorProjeto;

    /**
     * Every join column is neither insertable nor updatable because id already holds these values.
     * Changing documento alone updates nothing in the row.
     */
    @JsonIgnore
    @MetaModelIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({@JoinColumn(name = "entidade", referencedColumnName = "entidade", updatable = false, insertable = false),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio", updatable = false, insertable = false),
            @JoinColumn(name = "tipodocumento", referencedColumnName = "tipodocumento", updatable = false, insertable = false),
            @JoinColumn(name = "documento", referencedColumnName = "documento", updatable = false, insertable = false)})
    private Documento documento;

    public DocumentoResponsavel() {
        //Jpa
    }

}
