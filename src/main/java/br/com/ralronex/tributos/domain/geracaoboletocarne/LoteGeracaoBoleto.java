/*
 * Maps a batch of generated payment slips for one entidade and exercicio, with generation and
 * reference dates, the user and a status. Items and payment forms point back to the batch through
 * their own lote field, which owns each relationship, so the two lists here are the inverse side.
 */
package br.com.ralronex.tributos.domain.geracaoboletocarne;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.enums.SituacaoLoteBoleto;

import java.time.LocalDate;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "triblotegeracaoboleto")
public class LoteGeracaoBoleto implements EloEntity<Long> {

	@Id
	@EloSequence(sequenceName = "s05_loteboleto_seq")
	private Long id;

	private Integer entidade;

	private Integer exercicio;

	/**
	 * The sequence name embeds the entidade and exercicio placeholders, so set both before saving.
	 */
	@EloSequence(sequenceName = "S05LOTEGERACAOBOLETO#{entidade}_#{exercicio}")
	private Long lote;

	private LocalDate dataGeracao;

	private LocalDate dataReferencia;

	private String usuario;

	/**
	 * Stored as the constant name, so renaming a constant breaks existing rows.
	 */
	@Enumerated(EnumType.STRING)
	private SituacaoLoteBoleto situacaoLoteBoleto;

	@OneToMany(mappedBy = "lote")
	private List<LoteGeracaoBoletoItem> itens;

	@OneToMany(mappedBy = "lote")
	private List<LoteGeracaoBoletoFormaPagamento> formasPagamento;

}
