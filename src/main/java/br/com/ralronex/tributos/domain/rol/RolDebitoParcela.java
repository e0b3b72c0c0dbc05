/*
 * JPA entity for one installment of a debt within a roll, stored in tribroldebitoparcela and keyed
 * by the roll, debit and installment numbers. It loads the tax lines that share those three key
 * columns. It combines the debt status and the legal status into one code and one description for
 * display. Its total is the sum of the totals of its tax lines.
 */
package br.com.ralronex.tributos.domain.rol;

import static java.lang.String.format;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.converter.parcelamento.SituacaoLegalConverter;
import br.com.ralronex.tributos.domain.SituacaoParcela;
import br.com.ralronex.tributos.domain.SituacaoLegal;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import javax.persistence.Convert;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.Data;

/**
 * Tabela com as parcelas das dívidas para uma determinada RO.
 *
 */
@Entity
@Table(name = "tribroldebitoparcela")
@Data
public class RolDebitoParcela implements EloEntity<RolDebitoParcelaId> {

	@EmbeddedId
	private RolDebitoParcelaId id;

	private LocalDate dataLancamento;

	private LocalDate dataVencimento;

	@Convert(converter = SituacaoLegalConverter.class)
	private SituacaoLegal situacaoLegal;

	/**
	 * Read-only join: the column situacaodebito is matched to situacaoparcela, and with insertable
	 * and updatable false this association never writes that column.
	 */
	@ManyToOne
	@JoinColumn(name = "situacaodebito", referencedColumnName = "situacaoparcela", insertable = false, updatable = false)
	private SituacaoParcela situacaoDebito;

	private BigDecimal valor;

	/**
	 * Loads every tax row with the same idrol, iddebito and parcela as this installment. These
	 * columns are also read-only here.
	 */
	@OneToMany
	@JoinColumns({
		@JoinColumn(name = "idrol", referencedColumnName = "idrol", insertable = false, updatable = false),
		@JoinColumn(name = "iddebito", referencedColumnName = "iddebito", insertable = false, updatable = false),
		@JoinColumn(name = "parcela", referencedColumnName = "parcela", insertable = false, updatable = false)
	})
	private List<RolDebitoParcelaTributo> tributos;

	/**
	 * Joins both status codes with a dot, so "A" and "B" give "A.B". It throws
	 * NullPointerException if either status is null.
	 */
	public String getSituacaoSigla() {
		return format("%s.%s", situacaoDebito.getSigla(), situacaoLegal.getSigla());
	}

	/**
	 * Same pairing as the code above, with a space between the two descriptions.
	 */
	public String getSituacaoDescricao() {
		return format("%s %s", situacaoDebito.getDescricao(), situacaoLegal.getDescricao());
	}

	/**
	 * Adds each tax line's getValorTotal, starting from zero, so an empty list gives zero.
	 */
	public BigDecimal getValorTotal() {
		return tributos.stream()
				.map(RolDebitoParcelaTributo::getValorTotal)
				.reduce(BigDecimal.ZERO, BigDecimal::add);
	}

	@Override
	public RolDebitoParcelaId getId() {
		return id;
	}

}
