/*
 * Composite key with five parts: references to a DeducaoCredito, an Entidade and a
 * DebitoParcelaTributo, plus the exercicio and cancellation id numbers. All three references load
 * lazily.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.Entidade;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import lombok.Data;

@Data
@Embeddable
public class DeducaoCancelamentoId implements Serializable {

    @JsonIgnore
    @MetaModelIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idtcededucaocredito",
            referencedColumnName = "idtcededucaocredito")
    private DeducaoCredito deducaoCredito;
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "entidade")
    private Entidade entidade;
    private Long exercicio;
    /**
     * The column name is set explicitly here, while exercicio uses default naming.
     */
    @Column(name = "idcancelamento")
    private Long idCancelamento;
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "iddebitoparcelareceita")
    private DebitoParcelaTributo debitoParcelaTributo;

}
