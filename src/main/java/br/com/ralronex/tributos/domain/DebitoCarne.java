/*
 * Maps a tribdebitocarne row, keyed by idDebito, to the Carne it belongs to through a lazy
 * one-to-one join on entidade, exercicio and carne. formaPagamento is kept as a raw numeric code.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "tribdebitocarne")
public class DebitoCarne implements EloEntity<Long> {

    @Id
    @Column(name = "idDebito")
    private Long id;

    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "entidade", referencedColumnName = "entidade"),
        @JoinColumn(name = "exercicio", referencedColumnName = "exercicio"),
        @JoinColumn(name = "carne", referencedColumnName = "carne")
    })
    private Carne carne;
    
    private Long formaPagamento;
    
}
