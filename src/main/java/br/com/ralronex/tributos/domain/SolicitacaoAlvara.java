/*
 * Persistent record mapped to table tribsolicitacaoalvara that links an id to two other numeric
 * ids, with no behaviour of its own.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Lombok generates accessors, both constructors and equals/hashCode over all three fields, so
 * equality changes when any field changes.
 */
@EqualsAndHashCode
@Data
@AllArgsConstructor
@NoArgsConstructor
@Entity
@Table(name = "tribsolicitacaoalvara")
public class SolicitacaoAlvara implements EloEntity<Long> {

    @Id
    @Column(name = "solicitacaoalvara")
    private Long id;
    private Long idLogradouroTestada;
    private Long cadastroGeralImobiliario;

}
