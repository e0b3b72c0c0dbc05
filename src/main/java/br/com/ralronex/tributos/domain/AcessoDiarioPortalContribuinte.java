/*
 * JPA entity for table ACESSOPORTALCONTRIBUINTE pairing a required date with a running total.
 * incrementa raises the total in memory, and the table changes only when the persistence context
 * saves or flushes the entity.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Equality uses id alone, so two unsaved instances, both with a null id, compare equal.
 */
@Entity
@Table(name = "ACESSOPORTALCONTRIBUINTE")
@Data
@EqualsAndHashCode(of = "id")
public class AcessoDiarioPortalContribuinte implements EloEntity<Long> {

    @Id
    @EloSequence(sequenceName = "s_acessodiarioportalcontr")
    @NotNull
    private Long id;
    @Column
    @NotNull
    private LocalDate data;
    /**
     * Starts at zero so a new instance can be incremented at once. A row loaded with a null value
     * here makes incrementa throw when unboxing.
     */
    @Column
    private Long totalAcessos = 0L;

    public void incrementa() {
        setTotalAcessos(getTotalAcessos() + 1);
    }
}
