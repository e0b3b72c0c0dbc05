/*
 * Links a payment credit to the debit payment it came from, persisted in
 * tribpagamentocreditoreceita. from builds an unsaved link from the two objects, and clone gives a
 * shallow copy of an existing one.
 */
package br.com.ralronex.tributos.domain.pagamentocredito;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.PagamentoDebito;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@ToString
@Builder
@Entity
@EqualsAndHashCode
@Table(name = "tribpagamentocreditoreceita")
public class PagamentoCreditoReceita implements EloEntity<Long>, Serializable, Cloneable {

    @Id
    @EloSequence(sequenceName = "s05pgtocreditoreceita")
    private Long id;

    @JsonIgnore
    @ManyToOne
    @JoinColumn(name = "pagamentocredito", referencedColumnName = "id")
    private PagamentoCredito pagamentoCredito;

    /**
     * One-to-one on the debit payment's composite key: idpagamentobloqueto and
     * iddebitoparcelareceita both match same-named columns.
     */
    @OneToOne
    @JoinColumns({
            @JoinColumn(name = "idpagamentobloqueto", referencedColumnName = "idpagamentobloqueto"),
            @JoinColumn(name = "iddebitoparcelareceita", referencedColumnName = "iddebitoparcelareceita")
    })
    private PagamentoDebito pagamentoDebito;


    public static PagamentoCreditoReceita from(PagamentoDebito pagamentoDebito, PagamentoCredito pagamentoCredito) {
        return PagamentoCreditoReceita.builder()
                .pagamentoDebito(pagamentoDebito)
                .pagamentoCredito(pagamentoCredito)
                .build();
    }

    @Override
    public PagamentoCreditoReceita clone() {
        try {
            return (PagamentoCreditoReceita) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError();
        }
    }
}
