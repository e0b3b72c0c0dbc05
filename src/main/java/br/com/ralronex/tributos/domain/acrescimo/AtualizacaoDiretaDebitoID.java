/*
 * Embedded composite key for AtualizacaoDiretaDebito, Serializable as JPA requires of ids. Its
 * Lombok equals and hashCode compare both referenced entities, so they depend on those entities'
 * own equals.
 */
package br.com.ralronex.tributos.domain.acrescimo;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.Debito;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import lombok.Data;

@Data
@Embeddable
public class AtualizacaoDiretaDebitoID implements Serializable {

    /**
     * This join column owns the relationship that AtualizacaoDireta maps by id.atualizacaoDireta.
     */
    @ManyToOne
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumn(name = "idatualizacaodireta")
    private AtualizacaoDireta atualizacaoDireta;

    @JsonIgnore
    @MetaModelIgnore
    @ManyToOne
    @JoinColumn(name = "iddebito")
    private Debito debito;
}
