/*
 * Maps a row of TRIBTIPONOTIFICACAO, a lookup of notification kinds. Each kind points at the
 * report it is printed with and carries a filter kind. The report is joined on a three-part key,
 * one part of which is a fixed literal rather than a column of this table. Equality uses only the
 * id.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.tributos.domain.relatorio.Relatorio;
import javax.persistence.JoinColumn;
import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;
import org.hibernate.annotations.JoinFormula;
import javax.persistence.ManyToOne;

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
 * Kind of notification of a notice (comunicado).
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "TRIBTIPONOTIFICACAO")
public class TipoNotificacaoComunicado implements EloEntity<Long>, Serializable {

    /**
     * Key column tiponotificacao, tied to the S05TIPONOTIFICACAO sequence.
     */
    @Id
    @EloSequence(sequenceName = "S05TIPONOTIFICACAO")
    @Column(name = "tiponotificacao")
    @Caption("Código")
    private Long id;

    @Length(max = 100)
    @Caption("Descrição")
    private String descricao;

    /**
     * Report of the tributário module ('05') kept by its type and number, as in DocumentoTipo.
     */
    @ManyToOne
    @JoinColumnsOrFormulas({
            // The modulo part of the key is the SQL literal '05', not a column, so only reports
            // whose modulo is '05' can match. The other two parts come from this row's
            // tiporelatorio and relatorio columns.
            @JoinColumnOrFormula(formula = @JoinFormula(value = "'05'", referencedColumnName = "modulo")),
            @JoinColumnOrFormula(column = @JoinColumn(name = "tiporelatorio", referencedColumnName = "tiporelatorio")),
            @JoinColumnOrFormula(column = @JoinColumn(name = "relatorio", referencedColumnName = "relatorio"))
    })
    private Relatorio relatorio;

    /**
     * Carries no mapping annotation, so its column and storage follow the default rules for its
     * type.
     */
    private TipoFiltroNotificacaoComunicado tipoFiltro;
}
