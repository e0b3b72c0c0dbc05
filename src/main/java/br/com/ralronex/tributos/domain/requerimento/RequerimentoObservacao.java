/*
 * Maps a free-text note attached to a request, keyed by the request's key plus a sequence number.
 * The parent link fills the shared key columns, and equality and toString use only the key.
 */
package br.com.ralronex.tributos.domain.requerimento;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.Table;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Size;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Entity
@Getter
@Setter
@ToString(of = { "id" })
@EqualsAndHashCode(of = { "id" })
@Table(name = "tribobservacaorequerimento")
public class RequerimentoObservacao implements EloEntity<RequerimentoObservacaoId> {

    @EmbeddedId
    private RequerimentoObservacaoId id;

    // Must contain non-whitespace text of at most 1000 characters, stored in column descricao.
    @NotBlank
    @Size(max = 1000)
    @Column(name = "descricao")
    private String observacao;

    // The three join columns use the same names as the key parts, so the parent reference reads
    // the same columns as the embedded key. The parent is left out of JSON output.
    @MapsId("entidade,exercicio,requerimento")
    @ManyToOne
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumns(value = { @JoinColumn(name = "entidade", referencedColumnName = "entidade"),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio"),
            @JoinColumn(name = "requerimento", referencedColumnName = "requerimento") })
    private Requerimento requerimento;

}
