/*
 * JPA entity for one Sanepar payment write-off batch, tied to a PagamentoLote and owning its line
 * items. Item changes cascade through this entity. Equality and toString depend only on id.
 * podeGerarDebitosEBoletos is a guard that throws unless the batch has reached the IMPORTADO
 * status.
 */
package br.com.ralronex.tributos.domain.sanepar;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;
import br.com.ralronex.tributos.enums.sanepar.SituacaoBaixaSanepar;
import br.com.ralronex.tributos.enums.sanepar.TipoBaixaSanepar;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Entidade que representa a baixa de um lote de pagamento da Sanepar.
 */
@Entity
@Table(name = "tribbaixamanualsanepar")
@Getter
@Setter
@ToString(of = "id")
@EqualsAndHashCode(of = "id")
public class BaixaSanepar implements EloEntity<Long> {

	/**
	 * Because equality uses only this key, two unsaved batches whose ids are both null compare
	 * equal.
	 */
	@Id
	@Column(name = "idbaixa")
	@EloSequence(sequenceName = "s05BaixaManualSanepar")
	private Long id;

	private TipoBaixaSanepar tipo;

	/**
	 * Stored by constant name, so renaming a SituacaoBaixaSanepar constant leaves existing rows
	 * unreadable.
	 */
	@Enumerated(EnumType.STRING)
	private SituacaoBaixaSanepar situacao;

	private String usuario;

	private LocalDate dataInclusao;

	/**
	 * The join uses the three columns entidade, exercicio and lote, which must together match
	 * PagamentoLote's key.
	 */
	@OneToOne
	@JoinColumns({ @JoinColumn(name = "entidade"), @JoinColumn(name = "exercicio"),
			@JoinColumn(name = "lote") })
	private PagamentoLote lote;

	private LocalDate dataLancamento;

	/**
	 * The foreign key is written from BaixaSaneparItem.baixa, so each added item also needs
	 * setBaixa(this). Removing an item from this list deletes its row.
	 */
	@OneToMany(mappedBy = "baixa", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<BaixaSaneparItem> itens = new ArrayList<>();

	private String hash;

	private String nomeArquivo;

	private Long idArquivo;

	/**
	 * Returns silently only when situacao is IMPORTADO. A null or any other status throws with the
	 * batch id in the message.
	 */
	public void podeGerarDebitosEBoletos() {
		if (!SituacaoBaixaSanepar.IMPORTADO.equals(getSituacao())) {
			throw new EloValidationException(String.format("Lote %s da Sanepar não está importado corretamente. Verifique!", getId()));
		}
	}

}
