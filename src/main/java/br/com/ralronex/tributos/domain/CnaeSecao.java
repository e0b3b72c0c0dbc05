/*
 * JPA entity for table CNAESECAO with an id, a description of up to 70 characters and a
 * one-character secao code. Cnae joins to it on the secao column rather than on id, while equality
 * uses only id.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "CNAESECAO")
public class CnaeSecao implements EloEntity<Long>, Serializable {

    @Id
    @Caption("id")
    private Long id;

    @Column(length = 70)
    @Caption("Descrição")
    private String descricao;

    @Column(length = 1)
    @Caption("Seção")
    private String secao;

}
