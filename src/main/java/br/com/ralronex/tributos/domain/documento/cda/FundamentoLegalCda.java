/*
 * Entity for a legal basis used in CDAs. It belongs to an entidade, may be tied to an Ato, has a
 * required title of at most 100 characters and a required description, and has active and default
 * flags stored through BooleanToStringConverter. Equality and hash code use only id, so two
 * unsaved instances, both with a null id, compare as equal.
 */
package br.com.ralronex.tributos.domain.documento.cda;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.Ato;
import br.com.ralronex.tributos.domain.Entidade;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "TRIBFUNDAMENTOLEGALCDA")
@Data
@EqualsAndHashCode(of = "id")
public class FundamentoLegalCda implements EloEntity<Long>, Serializable {

    @Id
    @Column(name = "idkey")
    @EloSequence(sequenceName = "S_TRIBFUNDAMENTOLEGALCDA")
    private Long id;

    /**
     * When the entidade is serialized, its brasao property is left out.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "entidade")
    @JsonIgnoreProperties("brasao")
    private Entidade entidade;

    @NotNull
    @Length(max = 100)
    private String titulo;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idato")
    private Ato ato;

    @NotNull
    private String descricao;

    /**
     * A new instance starts active and not marked as the default.
     */
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean ativo = Boolean.TRUE;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean padrao = Boolean.FALSE;
}
