/*
 * Maps a row of tribsupersimplessoliccnae, one CNAE code listed under a CNPJ entry and keyed by
 * the parent SuperSimplesSolicitacao, the entry's sequencia and the code. The link back to the
 * owning SuperSimplesSolicitacaoCnpj reuses the key's first two columns, so the row's parent is
 * fixed by its embedded id and not by the relation field.
 */
package br.com.ralronex.tributos.domain.supersimples;

import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Equality and hash code use only id, so two instances whose id is still null compare equal.
 */
@Data
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@Entity
@Table(name = "tribsupersimplessoliccnae")
public class SuperSimplesSolicitacaoCnae implements EloEntity<SuperSimplesSolicitacaoCnaeId>, Serializable {

    @EmbeddedId
    private SuperSimplesSolicitacaoCnaeId id;

    /**
     * Indica se este é o CNAE principal
     */
    private Boolean cnaePrincipal = Boolean.FALSE;

    // colunas compartilhadas com a chave composta, por isso somente leitura
    @MapsId("idSolicitacao, sequencia")
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns(value = {
            @JoinColumn(name = "idsolicitacao", referencedColumnName = "idSolicitacao", insertable = false, updatable = false),
            @JoinColumn(name = "sequencia", referencedColumnName ="sequencia", insertable = false, updatable = false)
    })
    private SuperSimplesSolicitacaoCnpj solicitacaoCnpj;

}
