/*
 * JPA entity for a boleto instruction line, made of a sequence-generated code and a description of
 * up to 250 characters.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.Length;

/**
 * Instruction text printed on a bank slip (boleto).
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "TRIBBLOQUETOINSTRUCAO")
public class InstrucaoBoleto implements EloEntity<Long>, Serializable {

    /**
     * The key is drawn from sequence S05BLOQUETOINSTRUCAO and stored in column bloquetoinstrucao.
     * equals and hashCode use only this field.
     */
    @Id
    @EloSequence(sequenceName = "S05BLOQUETOINSTRUCAO")
    @Column(name = "bloquetoinstrucao")
    @Caption("Código")
    private Long id;

    /**
     * Bean Validation rejects a description longer than 250 characters.
     */
    @Length(max = 250)
    @Caption("Descrição")
    private String descricao;
}
