/*
 * Lookup entity for automatic-debit return codes, where the primary key is the return code itself
 * and is never generated.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "tribdebitoautomaticocodretorno")
public class DebitoAutomaticoRetorno implements EloEntity<Long> {
    
    @Id
    @Column(name = "codigoretorno")
    private Long id;
    
    private String descricao;
    
}
