/*
 * Composite key of a situation row: the parent SuperSimplesSolicitacao, sequenciaVarredura and the
 * CNPJ entry's sequencia, all required. @Data bases equality on all three fields, so two keys
 * match only when every part matches.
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
public class SuperSimplesSolicitacaoSituacaoId implements Serializable {

    @NotNull
    @JsonIgnore
    @MetaModelIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idsolicitacao")
    private SuperSimplesSolicitacao solicitacao;

    @NotNull
    private Long sequenciaVarredura;

    @NotNull
    private Long sequencia;

}
