/*
 * Maps a neighbourhood that belongs to a required city and is indexed for full-text search on its
 * code and description, with three yes/no flags stored through BooleanToStringConverter and
 * defaulting to false.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.jpa.hibernate.envers.DiffRevisionIgnoreProperties;
import br.com.ralronex.core.metamodel.annotation.Caption;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.search.annotations.Analyze;
import org.hibernate.search.annotations.Analyzer;
import org.hibernate.search.annotations.Facet;
import org.hibernate.search.annotations.Field;
import org.hibernate.search.annotations.FieldBridge;
import org.hibernate.search.annotations.Fields;
import org.hibernate.search.bridge.builtin.LongBridge;
import org.hibernate.validator.constraints.Length;

/**
 * With no Table annotation, the table name comes from the entity name bairro; equality and hashing
 * use only id.
 */
@Entity(name = "bairro")
@NoArgsConstructor
@ToString(onlyExplicitlyIncluded = true)
@EqualsAndHashCode(callSuper = false, onlyExplicitlyIncluded = true)
@Data
public class Bairro implements EloEntity<Long>, Serializable {

    @Id
    @Column(name = "idkey")
    @EloSequence
    @EqualsAndHashCode.Include
    @ToString.Include
    private Long id;

    /**
     * The listed city properties are left out when revisions of a neighbourhood are compared.
     */
    @ManyToOne
    @Caption("Cidade")
    @NotNull
    @DiffRevisionIgnoreProperties(value = {"id", "pais", "descricaoAbreviada", "codigoNacional", "ativa", "dataCriacao", "programa", "usuario","idUnico"})
    private Cidade cidade;

    /**
     * Indexed unanalyzed through LongBridge, so searches match the whole number rather than
     * tokens.
     */
    @Caption("Código do Bairro")
    @Field(analyze = Analyze.NO)
    @FieldBridge(impl = LongBridge.class)
    @ToString.Include
    private Long bairro;

    /**
     * Indexed once per Field entry: split on whitespace and punctuation, stored unanalyzed under
     * bairroDescricaoFacet so the Facet can group by exact description, and analyzed with the
     * query analyzer under descricao.
     */
    @Length(max = 100)
    @Caption("Descrição")
    @Fields({@Field(analyzer = @Analyzer(definition = "dividePalavrasNoEspacoEmBrancoEPontuacao")), @Field(name = "bairroDescricaoFacet", analyze = Analyze.NO), @Field(name = "descricao", analyze = Analyze.YES, analyzer = @Analyzer(definition = "dividePalavrasNoEspacoEmBranco_query"))})
    @Facet(forField = "bairroDescricaoFacet", name = "bairroDescricaoFacet")
    private String descricao;

    /**
     * These flags are false on a new instance; the converter decides how each one is written to
     * its column.
     */
    @Convert(converter = BooleanToStringConverter.class)
    @Caption("Correto")
    private Boolean correto = false;

    @Convert(converter = BooleanToStringConverter.class)
    @Caption("Inativo")
    private Boolean inativo = false;

    @Convert(converter = BooleanToStringConverter.class)
    @Caption("Exclusão Lógica")
    private Boolean exclusaoLogica = false;

    @Caption("ID Único")
    private Long idunico;
}
