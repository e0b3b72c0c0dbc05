/*
 * Maps a row of TRIBTIPODEDUCAO, a lookup of deduction kinds with a code and a description;
 * equality and hash code use only the id.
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
 * Kind of deduction from a debt.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "TRIBTIPODEDUCAO")
public class TipoDeducao implements EloEntity<Long>, Serializable {

    /**
     * Key column tipodeducao, tied to the S05TIPODEDUCAO sequence.
     */
    @Id
    @EloSequence(sequenceName = "S05TIPODEDUCAO")
    @Column(name = "tipodeducao")
    @Caption("Código")
    private Long id;

    /**
     * Validation rejects descriptions longer than 100 characters.
     */
    @Length(max = 100)
    @Caption("Descrição")
    private String descricao;
}
