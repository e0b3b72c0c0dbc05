/*
 * Maps one Spring Batch job execution row as a read-only JPA entity, and builds an unsaved copy of
 * it from an in-memory JobExecution so other entities can point at the execution that produced
 * them. Equality and hash code use only the id, so a copy built by of() equals the loaded row with
 * the same id whatever its status or times.
 */
package br.com.ralronex.tributos.domain.batch;

import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.Immutable;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;

/**
 * A Spring Batch job execution row (TRIB_JOB_EXECUTION, Spring Batch's table under the TRIB_ prefix set in
 * BatchConfiguration); read-only here, since Spring Batch writes it.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@Entity
@Immutable
@Table(name = "TRIB_JOB_EXECUTION")
public class BatchJobExecution implements EloEntity<Long>, Serializable {

    @Id
    @Column(name = "JOB_EXECUTION_ID")
    private Long id;

    @Column(name = "JOB_INSTANCE_ID")
    private Long jobInstanceId;

    @Column(name = "CREATE_TIME")
    private Date createTime;

    @Column(name = "START_TIME")
    private Date startTime;

    @Column(name = "END_TIME")
    private Date endTime;

    /**
     * Stored as the BatchStatus constant name, such as COMPLETED or FAILED, so the column text
     * must match a constant of that enum for the row to load.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "STATUS")
    private BatchStatus status;

    @Column(name = "EXIT_CODE")
    private String exitCode;

    @Column(name = "EXIT_MESSAGE")
    private String exitMessage;

    @Column(name = "LAST_UPDATED")
    private Date lastUpdated;

    /**
     * The row of a running or finished job execution, to be referenced from another entity; null for null.
     */
    public static BatchJobExecution of(JobExecution jobExecution) {
        if (jobExecution == null) {
            return null;
        }
        BatchJobExecution batchJobExecution = new BatchJobExecution();
        batchJobExecution.setId(jobExecution.getId());
        // In Spring Batch, JobExecution.getJobId() gives the id of the job instance this execution
        // runs, which is the value kept in JOB_INSTANCE_ID.
        batchJobExecution.setJobInstanceId(jobExecution.getJobId());
        batchJobExecution.setCreateTime(jobExecution.getCreateTime());
        batchJobExecution.setStartTime(jobExecution.getStartTime());
        batchJobExecution.setEndTime(jobExecution.getEndTime());
        batchJobExecution.setStatus(jobExecution.getStatus());
        // The ExitStatus is flattened into its two parts: the code goes to EXIT_CODE and the
        // description to EXIT_MESSAGE.
        batchJobExecution.setExitCode(jobExecution.getExitStatus().getExitCode());
        batchJobExecution.setExitMessage(jobExecution.getExitStatus().getExitDescription());
        batchJobExecution.setLastUpdated(jobExecution.getLastUpdated());
        // Nothing is saved here, and because the entity is immutable Hibernate does not write
        // later changes to such an instance back to the table.
        return batchJobExecution;
    }
}
