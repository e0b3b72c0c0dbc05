/*
 * Records a file stored in S3 for a dispute, linking the dispute id, the S3 file id and name, and
 * the batch job execution that handled it. The dispute is held as a plain id column rather than a
 * mapped relation.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString(onlyExplicitlyIncluded = true)
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@Entity
@Table(name = "tribcontenciosoarquivos3")
public class ContenciosoArquivoS3 implements EloEntity<Long> {

    @Id
    @ToString.Include
    @EqualsAndHashCode.Include
    @EloSequence(sequenceName = "S05IDCONTENCIOSOARQUIVOS3")
    private Long id;

    /**
     * Plain number, not a join, so loading this row does not fetch the Contencioso.
     */
    private Long idContencioso;

    /**
     * Joined on job_execution_id to the batch execution row.
     */
    @ManyToOne
    @JoinColumn(name = "job_execution_id", referencedColumnName = "job_execution_id")
    private BatchJobExecution batchJobExecution;

    private Long idArquivoS3;

    private String nomeArquivo;
}
