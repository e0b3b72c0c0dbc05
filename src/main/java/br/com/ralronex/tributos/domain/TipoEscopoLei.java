/*
 * JPA entity mapped to table tipoescopolei, holding an id, a numeric codigo, a descricao and a
 * pluriAnual text value.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Equality and hash code depend on id alone; codigo, descricao and pluriAnual never affect them.
 */
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@Entity
@Table(name = "tipoescopolei")
public class TipoEscopoLei implements EloEntity<Long>, Serializable {

    @Id
    @EloSequence
    @Column(name = "id")
    @EqualsAndHashCode.Include
    private Long id;
    private Long codigo;
    private String descricao;
    private String pluriAnual;

}
