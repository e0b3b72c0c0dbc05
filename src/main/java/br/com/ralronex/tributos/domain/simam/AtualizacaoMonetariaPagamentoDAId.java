/*
 * Embeddable composite key where one part is a many-to-one link to AtualizacaoMonetariaCreditoDA
 * rather than a raw id, alongside two Long identifiers.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import lombok.Data;

@Data
@Embeddable
public class AtualizacaoMonetariaPagamentoDAId implements Serializable {

    @ManyToOne(fetch = FetchType.LAZY)
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumn(name = "idTceAtualizamoneCredDA", referencedColumnName = "idTceAtualizamoneCredDA")
    private AtualizacaoMonetariaCreditoDA atualizacaoMonetariaCreditoDA;

    private Long idPagamentoBloqueto;

    private Long idDebitoParcelaReceita;

}
