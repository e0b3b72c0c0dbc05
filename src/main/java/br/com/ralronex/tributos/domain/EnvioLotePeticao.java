/*
 * JPA entity that records one send of a petition batch (LotePeticao) together with the batch job
 * execution that ran it, keyed by a generated Long.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;
import br.com.ralronex.tributos.domain.documento.peticao.LotePeticao;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Entity mapeando a tabela TRIBENVIOLOTEPETICAO que armazena as informações de Job do envio em lote
 */

@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@Entity
@Table(name = "TRIBENVIOLOTEPETICAO")
public class EnvioLotePeticao implements EloEntity<Long>, Serializable {

    /**
     * Equality and hash code rest on this id alone, so two unsaved instances with null ids compare
     * equal.
     */
    @Id
    @EqualsAndHashCode.Include
    @Column(name = "IDENVIOLOTEPETICAO")
    @EloSequence(sequenceName = "seq_enviolotepeticao")
    private Long id;

    /**
     * Loaded lazily and left out of toString, so printing the entity does not pull the batch from
     * the database.
     */
    @ToString.Exclude
    @MetaModelIgnore
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "IDLOTEPETICAO", referencedColumnName = "id")
    private LotePeticao lotePeticao;

    /**
     * Holds the whole BatchJobExecution row, joined on JOB_EXECUTION_ID, and JPA loads a
     * many-to-one eagerly by default.
     */
    @ManyToOne
    @JoinColumn(name = "IDJOB", referencedColumnName = "JOB_EXECUTION_ID")
    private BatchJobExecution idJob;

    /**
     * Written by hand to meet EloEntity, so Lombok does not generate a second setter.
     */
    @Override
    public void setId(Long id) {
        this.id = id;
    }


}
