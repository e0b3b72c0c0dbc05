/*
 * Stores one error message per row in TRIBGERACAOPROTESTOERRO and links it to the CDA lot item and
 * batch job execution involved. Only id takes part in equals, hashCode and toString, so neither
 * association is touched by them.
 */
package br.com.ralronex.tributos.domain.protesto;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;
import br.com.ralronex.tributos.domain.documento.cda.LoteCdaItem;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Entidade utilizada para armazenar os registros de erros que ocorrem durante a execução do job de geração de protesto.
 */
@Entity
@Table(name = "TRIBGERACAOPROTESTOERRO")
@Getter
@Setter
@ToString(of = "id")
@EqualsAndHashCode(of = "id")
public class GeracaoProtestoErro implements EloEntity<Long> {

    /**
     * Key values come from the sequence seq_geracao_prot_erro.
     */
    @Id
    @EloSequence(sequenceName = "seq_geracao_prot_erro")
    private Long id;

    /**
     * Joins idLoteCdaItem to LoteCdaItem.id and loads lazily. The item is left out of JSON output
     * and of the metamodel.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idLoteCdaItem", referencedColumnName = "id")
    @JsonIgnore
    @MetaModelIgnore
    private LoteCdaItem loteCdaItem;

    /**
     * Column idjobgeracao references job_execution_id and loads eagerly by default, so reading an
     * error also fetches its job execution row.
     */
    @ManyToOne
    @JoinColumn(name = "idjobgeracao", referencedColumnName = "job_execution_id")
    private BatchJobExecution batchJobExecutionSimulacao;

    private String erro;

    private Boolean ativo;
}
