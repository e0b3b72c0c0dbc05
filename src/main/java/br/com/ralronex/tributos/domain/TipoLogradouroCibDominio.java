/*
 * Maps the TRIBTIPOLOGRADOUROCIB table, which holds an id and a description. Because of
 * @EqualsAndHashCode, equality and hashing use both fields.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Entity
@EqualsAndHashCode
@Data
@Table(name = "TRIBTIPOLOGRADOUROCIB")
public class TipoLogradouroCibDominio implements EloEntity<Long> {

    @Id
    @Column(name = "ID")
    private Long id;

    @Column(name = "DESCRICAO")
    private String descricao;

}
