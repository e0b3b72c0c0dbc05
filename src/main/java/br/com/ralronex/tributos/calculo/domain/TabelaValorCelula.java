/*
 * One cell of a value table: a value string at a 1-based row number within one column. Cells are
 * created by TabelaValor.addColunaECelulas and matched during merge by their linha. Equality and
 * hash code use only the id.
 */
package br.com.ralronex.tributos.calculo.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "TABELAVALORCELULA")
@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
@EqualsAndHashCode(
        of = {"id"},
        callSuper = false
)
public class TabelaValorCelula implements EloEntity<Long> {

    @Id
    @EloSequence(sequenceName = "STABELAVALORCELULA", applyOnMerge = true)
    private Long id;

    // The row number starts at 1 and matches the position of the source row in the DTO's row list.
    @NotNull
    private Long linha;

    @NotBlank
    @Length(max = 250)
    private String valor;

    // Owning side of the column's cell list; because it is not updatable, an update never moves a
    // cell to another column.
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idtabelavalorcoluna", updatable = false)
    private TabelaValorColuna coluna;
}
