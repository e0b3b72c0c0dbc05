/*
 * Composite key of a CNAE row: the parent SuperSimplesSolicitacao, the CNPJ entry's sequencia and
 * the CNAE code, so one code can appear once per entry, as in keys (10, 2, 100) and (10, 2, 200).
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
public class SuperSimplesSolicitacaoCnaeId implements Serializable {

    /**
     * Left out of JSON, so a serialized key shows only the two numbers.
     */
    @NotNull
    @JsonIgnore
    @MetaModelIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idsolicitacao")
    private SuperSimplesSolicitacao solicitacao;

    @NotNull
    private Long sequencia;

    @NotNull
    private Long cnae;

}
