/*
 * JPA entity for a property-segment situation, holding a sequence-generated code, a description
 * and four flags. Each flag is stored as a string by BooleanToStringConverter.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.converter.BooleanToStringConverter;
import javax.persistence.Convert;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.Length;

/**
 * Situation of a property segment.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "TRIBSITUACAOSEGMENTO")
public class SituacaoSegmentoImob implements EloEntity<Long>, Serializable {

    /**
     * The key comes from sequence S05IDSITUACAOSEGMENTO and is stored in column
     * idsituacaosegmento. equals and hashCode use only it.
     */
    @Id
    @EloSequence(sequenceName = "S05IDSITUACAOSEGMENTO")
    @Column(name = "idsituacaosegmento")
    @Caption("Código")
    private Long id;

    /**
     * Bean Validation caps the description at 100 characters.
     */
    @Length(max = 100)
    @Caption("Descrição")
    private String descricao;

    /**
     * Unlike the flags in Setor or Pessoa, these four have no default, so a new instance holds
     * null in each until it is set.
     */
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean desativada;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean lancaImposto;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean permiteDemolicao;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean situacaoRegular;
}
