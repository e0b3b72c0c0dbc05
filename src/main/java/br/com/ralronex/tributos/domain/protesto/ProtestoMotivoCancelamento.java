/*
 * Table of cancellation reasons for a protest, each with a generated id, a description up to 200
 * characters and an active flag.
 */
package br.com.ralronex.tributos.domain.protesto;

import br.com.ralronex.core.annotation.EloSequence;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;

@Entity
@Table(name = "TRIBPROTESTOMOTIVOCANCELAMENTO")
@Data
public class ProtestoMotivoCancelamento {

    @Id
    @Column(nullable = false, updatable = false)
    @EloSequence(sequenceName = "seq_protesto_motivo_cancelamento")
    private Long idProtestoMotivoCancelamento;

    @Column(length = 200)
    private String descricao;

    @Column
    private Boolean ativo;

    /**
     * Optional lazy link to a `MotivoCancelamentoProtesto`; the join column allows null.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idmotivocancelamentoprotesto")
    private MotivoCancelamentoProtesto motivoCancelamento;
}
