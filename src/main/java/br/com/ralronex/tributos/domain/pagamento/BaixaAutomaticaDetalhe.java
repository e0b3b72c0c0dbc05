/*
 * Maps one detail row of table TRIBBAIXAAUTOMATICADETALHE, which belongs to a PagamentoLote and
 * links a payment, a bloqueto, taxpayer credit, convenio, bank account and bank to the amounts and
 * flags of one write-off line. Helper setters build the human-readable `mensagem` from
 * TipoMensagemEnum templates or fixed formats. The `verifica*` methods throw
 * EloValidationException to stop a write-off or verification when `situacao` or the
 * automatic-debit return code forbids it. setResponseProcessamentoFintel copies the generated
 * debit and boleto into the operation fields. setConvenio and setContaBancaria keep the read-only
 * associations and their writable number columns in step.
 */
package br.com.ralronex.tributos.domain.pagamento;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Banco;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.ContaBancaria;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.CreditoContribuinte;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.MotivoDeducao;
import br.com.ralronex.tributos.domain.Pagamento;
import br.com.ralronex.tributos.domain.PagamentoDebito;
import br.com.ralronex.tributos.domain.TipoOperacaoDebito;
import br.com.ralronex.tributos.domain.pagamentocredito.PagamentoCredito;
import br.com.ralronex.tributos.domain.tipomensagem.ClassificacaoTipoMensagem;
import br.com.ralronex.tributos.domain.tipomensagem.TipoMensagem;
import br.com.ralronex.tributos.domain.tipomensagem.TipoMensagemEnum;
import br.com.ralronex.tributos.dto.fintel.GeracaoDebitoEBoletoFintelResponse;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;
import org.hibernate.annotations.JoinFormula;

/**
 * Lazy associations are left out of toString so printing an entity does not load them. Equality
 * and hash use only `id`. DynamicUpdate makes Hibernate write only the columns that changed.
 */
@Entity
@Table(name = "TRIBBAIXAAUTOMATICADETALHE")
@Getter
@Setter
@ToString(exclude = {"pagamento", "boleto", "creditoContribuinte", "pagamentoCredito", "pagamentoLote", "tipoMensagem",
		"motivoDeducao", "contaBancaria", "banco"})
@EqualsAndHashCode(of = {"id"}, callSuper = false)
@DynamicUpdate
public class BaixaAutomaticaDetalhe implements EloEntity<BaixaAutomaticaDetalheId> {

	@EmbeddedId
	private BaixaAutomaticaDetalheId id;

	private ClassificacaoTipoMensagem situacao;

	public BaixaAutomaticaDetalhe() {
	}

	private String nossoNumero;

	private String nossoNumeroAntigo;

	private LocalDate dataVencimento;

	private LocalDate dataPagamento;

	private Long anoMovimento;

	private Long mesMovimento;

	// `entidade` comes from a formula, so this association never writes it. Only
	// `exercicioPagamento` and `pagamento` are written through it.
	@OneToOne(fetch = FetchType.LAZY)
	@JsonIgnore
	@JoinColumnsOrFormulas({@JoinColumnOrFormula(formula = @JoinFormula(referencedColumnName = "entidade", value = "entidade")),
			@JoinColumnOrFormula(column = @JoinColumn(name = "exercicioPagamento", referencedColumnName = "exercicioPagamento")),
			@JoinColumnOrFormula(column = @JoinColumn(name = "pagamento", referencedColumnName = "pagamento")),
	})
	private Pagamento pagamento;

	@OneToOne(fetch = FetchType.LAZY)
	@JsonIgnore
	@JoinColumnsOrFormulas({@JoinColumnOrFormula(formula = @JoinFormula(referencedColumnName = "entidade", value = "entidade")),
			@JoinColumnOrFormula(column = @JoinColumn(name = "exerciciobloqueto", referencedColumnName = "exerciciobloqueto")),
			@JoinColumnOrFormula(column = @JoinColumn(name = "bloqueto", referencedColumnName = "bloqueto")),
	})
	private Bloqueto boleto;

	// Every join column is insertable=false and updatable=false, so setting this association
	// changes no stored value. `entidade` and `exercicio` are shared with the id columns.
	@OneToOne(fetch = FetchType.LAZY)
	@JsonIgnore
	@JoinColumns({@JoinColumn(name = "entidade", referencedColumnName = "entidade", updatable = false, insertable = false),
			@JoinColumn(name = "exercicio", referencedColumnName = "exercicio", updatable = false, insertable = false),
			@JoinColumn(name = "creditocontribuinte", referencedColumnName = "creditocontribuinte", updatable = false, insertable = false)
	})
	private CreditoContribuinte creditoContribuinte;

	@OneToOne(fetch = FetchType.LAZY)
	@JsonIgnore
	@JoinColumn(name = "idpagamentocredito", referencedColumnName = "id")
	private PagamentoCredito pagamentoCredito;

	// `valor` and `valorPago` start at zero, so the difference getters work on a new instance
	// before any amount is set.
	private BigDecimal valor = BigDecimal.ZERO;

	private BigDecimal valorPago = BigDecimal.ZERO;

	// MapsId ties the key parts of `id` to this parent lot, so the lot must be set before the row
	// is persisted.
	@MapsId("entidade, exercicio, lote")
	@ManyToOne(fetch = FetchType.LAZY)
	@JsonIgnore
	@JoinColumns({
			@JoinColumn(name = "entidade", referencedColumnName = "entidade", updatable = false),
			@JoinColumn(name = "exercicio", referencedColumnName = "exercicio", updatable = false),
			@JoinColumn(name = "lote", referencedColumnName = "lote", updatable = false)
	})
	private PagamentoLote pagamentoLote;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "tipoMensagem", referencedColumnName = "tipoMensagem")
	private TipoMensagem tipoMensagem;

	private String mensagem;

	private String detalhe;

	private String usuarioAlteracao;

	private LocalDate dataAlteracao;

	private Boolean alterado = Boolean.FALSE;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "motivodesconto", referencedColumnName = "motivodesconto")
	private MotivoDeducao motivoDeducao;

	private LocalDate dataDesconto;

	private String usuarioDesconto;

	private Boolean descontoConcedido = Boolean.FALSE;

	private Boolean autorizadoPagoAMenor = Boolean.FALSE;

	private LocalDate dataAutorizacaoPagoAMenor;

	private String usuarioAutorizacaoPagoAMenor;

	private LocalDate dataCredito;

	@Column(name = "tipooperacaodebito")
	private TipoOperacaoDebito tipoOperacao;

	private Long idDebitoOperacao;

	private Long parcelaOperacao;

	private BigDecimal valorPagoPrincipal = BigDecimal.ZERO;

	private BigDecimal valorPagoJuros = BigDecimal.ZERO;

	private BigDecimal valorPagoMulta = BigDecimal.ZERO;

	// No fetch type is given, so this ManyToOne loads eagerly. The `convenio` column is read-only
	// here and is written through `convenioNumero`.
	@ManyToOne
	@JoinColumnsOrFormulas({
			@JoinColumnOrFormula(formula = @JoinFormula(referencedColumnName = "entidade", value = "entidade")),
			@JoinColumnOrFormula(column = @JoinColumn(name = "convenio", referencedColumnName = "convenio", insertable = false, updatable = false))
	})
	private Convenio convenio;

	// The `contabancaria` column is read-only here and is written through `contaBancariaNumero`.
	// Always assign the account with setContaBancaria so both stay aligned.
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumnsOrFormulas({
			@JoinColumnOrFormula(formula = @JoinFormula(referencedColumnName = "entidade", value = "entidade")),
			@JoinColumnOrFormula(column = @JoinColumn(name = "contabancaria", referencedColumnName = "contabancaria", insertable = false, updatable = false))
	})
	private ContaBancaria contaBancaria;

	/**
	 * Codigo do convenio gravado na coluna, pois o relacionamento convenio e somente leitura
	 */
	@JsonIgnore
	@Column(name = "convenio")
	private Long convenioNumero;

	/**
	 * Codigo da conta bancaria gravado na coluna, pois o relacionamento contaBancaria e somente leitura
	 */
	@JsonIgnore
	@Column(name = "contabancaria")
	private Long contaBancariaNumero;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "banco")
	private Banco banco;

	private Long codigoRetornoDebitoAutomatico;

	private Boolean dataCreditoArquivo;
	private Boolean dataPagamentoArquivo;
	private Boolean diferencaEmValor;
	private BigDecimal diferencaMaxima;
	private Boolean creditoConcedido = Boolean.FALSE;

	private String sistemaGerador;

	// Fills the `BOLETO_PAGO_A_MENOR` template with the shortfall amount. The overload taking a
	// boleto and a payment uses a fixed text instead.
	public void setMensagemPagoAMenor(BigDecimal diferenca) {
		mensagem = String.format(TipoMensagemEnum.BOLETO_PAGO_A_MENOR.getDescricao(), diferenca);
	}

	public void setMensagemPagoAMaior(BigDecimal diferenca) {
		mensagem = String.format(TipoMensagemEnum.BOLETO_VALIDADO_PAGO_A_MAIOR.getDescricao(), diferenca);
	}

	// `boleto` and `pagamento.getId()` must be non-null. The template receives four values in
	// order: boleto number, boleto year, payment number and payment year.
	public void setMensagemPagoComSucesso(Bloqueto boleto, Pagamento pagamento) {
		mensagem = String.format(TipoMensagemEnum.PAGO_COM_SUCESSO.getDescricao()
				, boleto.getBloqueto(), boleto.getExercicioBloqueto()
				, pagamento.getId().getPagamento(), pagamento.getId().getExercicioPagamento());
	}

	public void setMensagemPagoComDesconto(Bloqueto boleto, Pagamento pagamento) {
		mensagem = String.format(TipoMensagemEnum.PAGO_COM_DESCONTO_CONCEDIDO.getDescricao()
				, boleto.getBloqueto(), boleto.getExercicioBloqueto()
				, pagamento.getId().getPagamento(), pagamento.getId().getExercicioPagamento());
	}

	// The literal uses %d, so the four values must be integral types such as Integer or Long. A
	// decimal value would make String.format throw IllegalFormatConversionException.
	public void setMensagemPagoAMenor(Bloqueto boleto, Pagamento pagamento) {
		mensagem = String.format("Boleto %d/%d Pago a Menor. Pagamento %d/%d"
				, boleto.getBloqueto(), boleto.getExercicioBloqueto()
				, pagamento.getId().getPagamento(), pagamento.getId().getExercicioPagamento());
	}

	public void setMensagemDebitosPagosEmDuplicidade(BigDecimal valorDebitosPagosEmDuplicidade) {
		mensagem = String.format(TipoMensagemEnum.BOLETO_PAGO_DUPLICIDADE.getDescricao(), valorDebitosPagosEmDuplicidade);
	}

	public void setMensagemPagoComSucessoDebitosEmDuplicidade(BigDecimal valorDebitosPagosEmDuplicidade) {
		mensagem = String.format(TipoMensagemEnum.BOLETO_PAGO_COM_SUCESSO_COM_DEBITOS_EM_DUPLICIDADE.getDescricao(), valorDebitosPagosEmDuplicidade);
	}

	// Only the given CPF text is placed in the message. No lookup is done here.
	public void setMensagemUsuarioNaoEncontrado(String cpfUser) {
		mensagem = String.format("Usuário %s não encontrado", cpfUser);
	}

	// With valor 100.00 and valorPago 90.00 this returns 10.00. If the payer paid more, the result
	// is negative.
	public BigDecimal getValorDesconto() {
		return valor.subtract(valorPago);
	}

	// This is the mirror of getValorDesconto. With valor 100.00 and valorPago 105.50 it returns
	// 5.50, and an underpayment gives a negative value.
	public BigDecimal getValorPagoAMaior() {
		return valorPago.subtract(valor);
	}

	// `situacao` must be set, and its permiteBaixa decides whether the write-off may proceed.
	public void verificaSituacaoSequenciaBaixa() {
		if (!getSituacao().permiteBaixa()) {
			throw new EloValidationException("Não é possível realizar a Baixa nesse status.");
		}
	}

	// A null or zero return code passes. Any other code, for example 5, blocks the write-off, and
	// the code is included in the exception text.
	public void verificaCodigoDebitoAutomaticoInconsistente() {
		if (Objects.nonNull(codigoRetornoDebitoAutomatico) && codigoRetornoDebitoAutomatico != 0) {
			throw new EloValidationException("Não é possível realizar a Baixa para débitos automáticos com inconsistência. Código da inconsistência: " + codigoRetornoDebitoAutomatico);
		}
	}

	// Works like verificaSituacaoSequenciaBaixa, but checks `permiteVerificacao` instead.
	public void verificaSituacaoSequenciaVerificacao() {
		if (!getSituacao().permiteVerificacao()) {
			throw new EloValidationException("Não é possível realizar a Verificação nesse status.");
		}
	}

	// If the response is not fulfilled, only tipoOperacao is set, to NENHUMA_OPERACAO, and no
	// other field changes.
	public void setResponseProcessamentoFintel(GeracaoDebitoEBoletoFintelResponse response) {
		if (!response.isFulfilled()) {
			setTipoOperacao(TipoOperacaoDebito.NENHUMA_OPERACAO);
			return;
		}

		// Only the first generated debit is used. A debit with one installment gives DEBITO_GERADO
		// and parcelaOperacao 1. A debit with three installments gives PARCELA_GERADA and
		// parcelaOperacao 3.
		final Debito debitoGerado = response.getDebitosGerado().getFirst();
		final TipoOperacaoDebito tipoOperacaoDebito = debitoGerado.getParcelas().size() == 1 ? TipoOperacaoDebito.DEBITO_GERADO : TipoOperacaoDebito.PARCELA_GERADA;

		setTipoOperacao(tipoOperacaoDebito);
		setIdDebitoOperacao(debitoGerado.getId());
		setParcelaOperacao((long) debitoGerado.getParcelas().size());

		final Bloqueto boleto = response.getBloquetoGerado();

		setBoleto(boleto);

		// `valor` is overwritten with the generated boleto's value, which changes later results of
		// getValorDesconto and isPagoAMaior.
		setValor(boleto.getValorBloqueto());
	}

	// Passing null clears both the association and `convenioNumero`. Otherwise the number is
	// copied from the convenio so the column is written on save.
	public void setConvenio(Convenio convenio) {
		this.convenio = convenio;
		this.convenioNumero = convenio != null ? convenio.getConvenio() : null;
	}

	public void setContaBancaria(ContaBancaria contaBancaria) {
		this.contaBancaria = contaBancaria;
		this.contaBancariaNumero = contaBancaria != null ? contaBancaria.getContaBancaria() : null;
	}

	// compareTo ignores scale, so valorPago 100.00 against valor 100.0 is not overpaid. A
	// difference of 0.01 is overpaid.
	public boolean isPagoAMaior() {
		BigDecimal diferenca = getValorPago().subtract(getValor());
		return diferenca.compareTo(BigDecimal.ZERO) > 0;
	}

	// Transient, so this list is never persisted. It starts empty on every instance, including
	// ones loaded from the database.
	@Transient
	private List<PagamentoDebito> debitosCredito = new ArrayList<>();

	private BigDecimal valorDisponivelParaCredito;

}
