/*
 * Maps a deduction reason to the tribmotivodesconto table, with the entity, description and fiscal
 * year required by validation and a type stored through a converter. It links to a TipoDeducao, an
 * Ato and a TipoOperacaoTce. Equality and hash use only id.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.tributos.converter.TipoMotivoDescontoConverter;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;
import org.hibernate.annotations.JoinFormula;

@Entity
@Getter
@Setter
@NoArgsConstructor
@ToString
@EqualsAndHashCode(of = "id")
@Table(name = "tribmotivodesconto")
public class MotivoDeducao implements EloEntity<Long>, Serializable {

	/**
	 * The key column is motivodesconto, filled from the SEQ_MOTIVODESCONTO sequence.
	 */
	@Id
    @Caption("Motivo Desconto")
    @EloSequence(sequenceName = "SEQ_MOTIVODESCONTO")
    @Column(name = "motivodesconto")
    private Long id;

	
	@NotNull(message = "Entidade é obrigatório")
    private Long entidade;

    /**
     * NotNull allows an empty string; the column holds up to 200 characters.
     */
    @NotNull(message = "Descrição é obrigatório")
    @Column(length = 200)
    @Caption("Descrição")
    private String descricao;
	
    @NotNull(message = "Exercício é obrigatório")
    private Long exercicio;
	
	/**
	 * Stored in tipomotivodesconto through TipoMotivoDescontoConverter.
	 */
	@Column(name = "tipomotivodesconto")
    @Convert(converter = TipoMotivoDescontoConverter.class)
    private TipoMotivoDesconto tipoMotivoDesconto;

	/**
	 * With no name given, the column follows the JPA default: the property name, an underscore and
	 * the key column of TipoDeducao.
	 */
	@ManyToOne
    @JoinColumn
    private TipoDeducao tipoDeducao;

	/**
	 * The Ato is matched on two keys: its entidade against this row's entidade column, read
	 * through a formula and never written by this link, and its idato against this row's idato
	 * column. A link to an Ato therefore also needs entidade set.
	 */
	@ManyToOne
    @JoinColumnsOrFormulas({
            @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
            @JoinColumnOrFormula(column = @JoinColumn(name = "idato", referencedColumnName = "idato"))
    })
    private Ato ato;

	/**
	 * Joins on idtipooperacaotce on both sides.
	 */
	@ManyToOne
	@JoinColumn(name = "idtipooperacaotce", referencedColumnName = "idtipooperacaotce")
	private TipoOperacaoTce tipoOperacaoTce;

	@Override
	public Long getId() {
		return id;
	}
    
    

}
