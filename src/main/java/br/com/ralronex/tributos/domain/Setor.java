/*
 * Audited JPA entity for a fiscal sector within a district, holding a short sector code, a
 * description, a nickname and an active flag. The sector code and the nickname are also written to
 * the Hibernate Search index. The code is stored unanalysed and as a facet, so it is filtered and
 * counted exactly.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.hibernate.envers.Audited;
import org.hibernate.envers.RelationTargetAuditMode;
import org.hibernate.search.annotations.Analyze;
import org.hibernate.search.annotations.Facet;
import org.hibernate.search.annotations.Field;
import org.hibernate.validator.constraints.Length;

/**
 * Fiscal sector (setor) of a district of the municipality.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@Audited
@Entity
@Table(name = "TRIBSETOR")
public class Setor implements EloEntity<Long>, Serializable {

    /**
     * The key comes from sequence S_TRIBSETOR_ID and is stored in column idkey. equals and
     * hashCode use only it.
     */
    @Id
    @EloSequence(sequenceName = "S_TRIBSETOR_ID")
    @Column(name = "idkey")
    @Caption("Código")
    private Long id;

    /**
     * Envers keeps only the district's key in revisions, because the district itself is not
     * audited.
     */
    @ManyToOne
    @JoinColumn(name = "distrito")
    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    @Caption("Distrito")
    private Distrito distrito;

    // the facet "setorLocalizacao.setor" of the imóveis' search (FacetCadastroImobiliario.SETOR)
    @Field(analyze = Analyze.NO)
    @Facet
    @Length(max = 5)
    @Caption("Setor")
    private String setor;

    /**
     * Description of up to 100 characters. It is not indexed, so full-text search does not find
     * sectors by it.
     */
    @Length(max = 100)
    @Caption("Descrição")
    private String descricao;

    /**
     * Indexed with default analysis, unlike setor, so the nickname is matched word by word.
     */
    @Field
    @Length(max = 50)
    @Caption("Apelido")
    private String apelido;

    /**
     * Stored as a string by BooleanToStringConverter, and a new sector starts active.
     */
    @Convert(converter = BooleanToStringConverter.class)
    @Caption("Ativo")
    private Boolean ativo = true;
}
