/*
 * Composite key of a CNPJ entry: its parent SuperSimplesSolicitacao plus a sequence number, both
 * required. The CNAE and situation keys repeat these two values to point back at the entry.
 */
package br.com.ralronex.tributos.domain.supersimples;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
@Embeddable
public class SuperSimplesSolicitacaoCnpjId implements Serializable {

    @NotNull
    @JsonIgnore
    @MetaModelIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idsolicitacao")
    private SuperSimplesSolicitacao solicitacao;

    @NotNull
    private Long sequencia;

}
