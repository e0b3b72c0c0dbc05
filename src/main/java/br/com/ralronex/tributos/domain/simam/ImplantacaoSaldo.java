/*
 * Maps a control row in tcecontroleimplantacao for an entity and fiscal year, with creation user
 * and date, a reference date, and a status with its own date. It also links to the batch job
 * execution that processes it. Equality and hashing use only the id.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;
import br.com.ralronex.tributos.dto.integracaocontabil.SituacaoImplantacaoSaldo;

import java.time.LocalDate;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "tcecontroleimplantacao")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString
public class ImplantacaoSaldo implements EloEntity<Long> {

    @Id
    @EloSequence(applyOnMerge = true, sequenceName = "s05IDTCECONTROLEIMPLANTACAO")
        private Long id;

        private Long entidade;

        private Long exercicio;

        /**
         * Hibernate Validator rejects values longer than 250 characters on validation.
         */
        @Length(max = 250)
        private String usuarioCriacao;

        private LocalDate dataCriacao;

        private LocalDate dataReferencia;

        /**
         * Stored as the constant's name, so reordering constants is harmless but renaming one
         * orphans stored rows.
         */
        @Enumerated(EnumType.STRING)
        private SituacaoImplantacaoSaldo situacao;

        private LocalDate dataSituacao;


        /**
         * The IDJOB column joins to JOB_EXECUTION_ID of the batch job execution table.
         */
        @ManyToOne
        @JoinColumn(name = "IDJOB", referencedColumnName = "JOB_EXECUTION_ID")
        private BatchJobExecution batchJobExecution;

}
