/*
 * Maps one holiday: a calendar day and its description under a numeric code. Equality and hashCode
 * use only id, so two holidays on the same day remain separate rows.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.Length;

/**
 * Holiday (feriado) that moves due dates.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "TRIBFERIADO")
public class Feriado implements EloEntity<Long>, Serializable {

    @Id
    @EloSequence(sequenceName = "S05FERIADO")
    @Column(name = "feriado")
    @Caption("Código")
    private Long id;

    /**
     * LocalDate holds only the day, with no time or zone.
     */
    @Caption("Data")
    private LocalDate data;

    @Length(max = 100)
    @Caption("Descrição")
    private String descricao;
}
