/*
 * JPA entity for a taxpayer credit keyed by entity, fiscal year and credit number, recording
 * payment, movement, reversal and refund dates, the amount, and links to a payment batch, bank
 * accounts, a Bloqueto and its items. Several associations share the entidade column that also
 * belongs to the id. They are therefore mapped read-only or through a formula, so only one mapping
 * writes that column. Equality and toString use only the id, which keeps lazy associations out of
 * them.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;
import org.hibernate.annotations.JoinFormula;

@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@Data
@Entity
@Table(name = "tribcreditocontribuinte")
public class CreditoContribuinte implements EloEntity<CreditoContribuinteId> {

	@EmbeddedId
	private CreditoContribuinteId id;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({ @JoinColumn(name = "tipocadastro", referencedColumnName = "tipocadastro"),
			@JoinColumn(name = "cadastrogeral", referencedColumnName = "cadastrogeral") })
	private CadastroGeral cadastroGeral;

	/**
	 * All three join columns are read-only, so assigning a different lote here does not change the
	 * stored entidade, exerciciolote or lote.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({
			@JoinColumn(name = "entidade", referencedColumnName = "entidade", updatable = false, insertable = false),
			@JoinColumn(name = "exerciciolote", referencedColumnName = "exercicio", updatable = false, insertable = false),
			@JoinColumn(name = "lote", referencedColumnName = "lote", updatable = false, insertable = false) })
	private PagamentoLote lote;

	private Long sequenciaArquivo;

	private LocalDate dataPagamento;

	@Column(name = "data")
	private LocalDate dataMovimento;

	private LocalDate dataEstorno;
	private LocalDate dataDevolucao;

	private Long creditoContribuinteDestino;

	private BigDecimal valorLancado;

	/**
	 * entidade comes from a formula, so saving writes only exerciciobloqueto and bloqueto from the
	 * boleto. The entity part comes from the id. No fetch type is set, so this link loads eagerly,
	 * unlike the lazy ones.
	 */
	@ManyToOne
	@JoinColumnsOrFormulas({
			@JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
			@JoinColumnOrFormula(column = @JoinColumn(name = "exerciciobloqueto", referencedColumnName = "exercicioBloqueto")),
			@JoinColumnOrFormula(column = @JoinColumn(name = "bloqueto", referencedColumnName = "bloqueto")) })
	private Bloqueto boleto;

	/**
	 * This credit owns its items. Persist, merge and remove cascade to them, and an item taken out
	 * of the list is deleted. JSON output skips each item's back-reference to this credit, which
	 * avoids a cycle.
	 */
	@OneToMany(mappedBy = "creditoContribuinte", cascade = CascadeType.ALL, orphanRemoval = true)
	@JsonIgnoreProperties("creditoContribuinte")
	private List<CreditoContribuinteItem> itens = new ArrayList<>();

	/**
	 * Uses the same formula as boleto, so saving writes only the contabancaria column.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumnsOrFormulas({
			@JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
			@JoinColumnOrFormula(column = @JoinColumn(name = "contabancaria", referencedColumnName = "contabancaria")) })
	private ContaBancaria contaBancaria;

	/**
	 * Both columns are read-only, so setting this field does not update contabancariaEstorno.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({
			@JoinColumn(name = "entidade", referencedColumnName = "entidade", insertable = false, updatable = false),
			@JoinColumn(name = "contabancariaEstorno", referencedColumnName = "contabancaria", insertable = false, updatable = false) })
	private ContaBancaria contaBancariaEstorno;

	private String usuario;

	private String usuarioEstorno;
	private String observacaoEstorno;

	@ManyToOne
	@JoinColumn(name = "motivodescontoestorno", referencedColumnName = "motivodesconto")
	private MotivoDeducao motivoDeducaoEstorno;

}
