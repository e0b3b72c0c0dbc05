/*
 * JPA entity for one month of a yearly record in table tribarrecadacaoanualmes, keyed by entidade,
 * exercicio and mes. It holds four money amounts and two counts. It links read-only to the parent
 * ArrecadacaoAnual row that shares its entidade and exercicio.
 */
package br.com.ralronex.tributos.domain.relatoriogerencialarrecadacao;

import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "tribarrecadacaoanualmes")
@Getter
@Setter
@ToString(exclude = {"arrecadacaoAnual"})
@EqualsAndHashCode(of = {"id"})
@NoArgsConstructor
public class ArrecadacaoAnualMes implements EloEntity<ArrecadacaoAnualMesId>, Serializable {

    // Equality and hash code use only this key, so two instances with the same entidade, exercicio
    // and mes are equal even if their amounts differ.
    @EmbeddedId
    private ArrecadacaoAnualMesId id;

    // Amounts start at zero, so a new row can be summed without null checks.
    private BigDecimal revisoes = BigDecimal.ZERO;

    private BigDecimal desconto = BigDecimal.ZERO;

    private BigDecimal arrecadacaoVista = BigDecimal.ZERO;

    private BigDecimal arrecadacaoParcelado = BigDecimal.ZERO;

    // Counts have no default and stay null until set.
    private Long qtdeCadastroVista;

    private Long qtdeCadastroParcelado;

    // The join columns are also key columns. They are marked non-insertable and non-updatable so
    // only the embedded id writes them. The parent is lazy and left out of toString.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns(value = {
        @JoinColumn(name = "entidade", referencedColumnName = "entidade", insertable = false, updatable = false),
        @JoinColumn(name = "exercicio", referencedColumnName = "exercicio", insertable = false, updatable = false)
    })
    private ArrecadacaoAnual arrecadacaoAnual;
}
