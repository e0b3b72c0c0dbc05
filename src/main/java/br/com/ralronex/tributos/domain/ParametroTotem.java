/*
 * JPA entity for table tribparametrototem, holding two plain numeric values per row. Lombok
 * generates the accessors, and equality, hash code and toString use only the id, so two unsaved
 * instances with null ids compare equal.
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
import lombok.ToString;

@Data @Entity @Table(name = "tribparametrototem")
@ToString(of = "id")
@EqualsAndHashCode(of = "id")
public class ParametroTotem implements EloEntity<Long>, Serializable {

    @Id @EloSequence @Column(name = "idparametrototem")
    private Long id;

    private Long entidade;

    private Long situacaoParcela;
}
