/*
 * Maps a row of TRIBTIPOCAUCAO, a lookup of guarantee kinds with a code and a description. Because
 * the class is @Audited, Hibernate Envers keeps a revision history of each change, and equality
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
 * Kind of guarantee (caução).
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@Audited
@Entity
@Table(name = "TRIBTIPOCAUCAO")
public class TipoCaucao implements EloEntity<Long>, Serializable {

    /**
     * Key column tipocaucao, tied to the S05TIPOCAUCAO sequence.
     */
    @Id
    @EloSequence(sequenceName = "S05TIPOCAUCAO")
    @Column(name = "tipocaucao")
    @Caption("Código")
    private Long id;

    /**
     * Validation allows at most 100 characters.
     */
    @Length(max = 100)
    @Caption("Descrição")
    private String descricao;
}
