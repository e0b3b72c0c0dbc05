/*
 * Maps a row of TRIBZONEAMENTO, a lookup of zoning areas with a code, a description and a sigla.
 * Because the class is @Audited, Hibernate Envers records a revision for each change, and equality
 * uses only the id.
 */
package br.com.ralronex.tributos.domain;

import org.hibernate.envers.Audited;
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
 * Zoning area of the municipality.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@Audited
@Entity
@Table(name = "TRIBZONEAMENTO")
public class Zoneamento implements EloEntity<Long>, Serializable {

    /**
     * Key column idzoneamento, tied to the S05IDZONEAMENTO sequence.
     */
    @Id
    @EloSequence(sequenceName = "S05IDZONEAMENTO")
    @Column(name = "idzoneamento")
    @Caption("Código")
    private Long id;

    @Length(max = 100)
    @Caption("Descrição")
    private String descricao;

    /**
     * The sigla has no length rule, unlike descricao.
     */
    private String sigla;
}
