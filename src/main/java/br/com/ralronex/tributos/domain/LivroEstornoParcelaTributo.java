/*
 * Maps one reversal line, a row that ties a reversal, by its plain id, to one LivroParcelaTributo
 * and to the MotivoDeducao given as cancellation reason. The idLivroEstorno join column is filled
 * through LivroEstorno's cascading list.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Entity
@Table(name = "triblivroestornoparcelareceita")
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@ToString(onlyExplicitlyIncluded = true)
public class LivroEstornoParcelaTributo implements EloEntity<Long>, Serializable {
    @Id
    @Column(name = "idlivroestornoparcelareceita")
    @EloSequence(sequenceName = "S05IDLIVROESTORNOPARCREC")
    @EqualsAndHashCode.Include
    @ToString.Include
    private Long id;

    private Long idLivroEstorno;

    @ManyToOne
    @JsonIgnore
    @JoinColumns({
            @JoinColumn(name = "iddebitoparcelareceita", referencedColumnName = "iddebitoparcelareceita"),
            @JoinColumn(name = "entidade", referencedColumnName = "entidade"),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio"),
            @JoinColumn(name = "livro", referencedColumnName = "livro"),
            @JoinColumn(name = "sequencia", referencedColumnName = "sequencia")
    })
    private LivroParcelaTributo livroParcelaTributo;

    @ManyToOne
    @JoinColumn(name = "motivocancelamento", referencedColumnName = "motivodesconto")
    private MotivoDeducao motivoCancelamento;
}
