/*
 * Models one debt as read from JSON: its identifiers, its discount amounts and its list of revenue
 * installments. The due date, the legal situation and the active-debt flag are worked out from
 * those installments. agruparValores sums the installment amounts into principal, interest, fine,
 * correction, surcharge and cash totals, and copies the CDA fields from the first installment. It
 * must run before toParcelamentoDebitoDTO, which checks the key identifiers and copies those
 * totals into a ParcelamentoDebitoDTO. Lombok's @Data generates the accessors, except for the two
 * contract setters written here.
 */
package br.com.ralronex.tributos.dto.parcelamento;

import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoDivida;
import br.com.ralronex.tributos.domain.SituacaoLegal;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.jsonwebtoken.lang.Assert;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Data;

@Data
public class AiseDebitoParcelamentoDTO {

	private Integer entidade;
	private Integer exercicio;

	@JsonProperty("tipocadastro")
	private TipoCadastro tipoCadastro;

	@JsonProperty("cadastrogeral")
	private Long cadastroGeral;

	@JsonProperty("guiarecolhimento")
	private Integer guiaRecolhimento;

	@JsonProperty("guiarecolhimento_descr")
	private String descricaoGuiaRecolhimento;

	@JsonProperty("subdivida")
	private Integer subDivida;

	@JsonProperty("iddebito")
	private Long idDebito;

	@JsonProperty("valordebito")
	private BigDecimal valorDebito;

	@JsonProperty("numerocontrato")
	private Long numeroContrato;

	@JsonProperty("anocontrato")
	private Integer anoContrato;

	@JsonProperty("noprocessocomumunica")
	private String noProcessoComumUnica;

	/**
	 * The discount fields start at zero, so getValorDesconto can add them even when the JSON
	 * leaves them out.
	 */
	@JsonProperty("valordescontoprincipal")
	private BigDecimal valorDescontoPrincipal = BigDecimal.ZERO;

	@JsonProperty("valordescontojuros")
	private BigDecimal valorDescontoJuros = BigDecimal.ZERO;

	@JsonProperty("valordescontomulta")
	private BigDecimal valorDescontoMulta = BigDecimal.ZERO;

	@JsonProperty("valordescontocorrecao")
	private BigDecimal valorDescontoCorrecao  = BigDecimal.ZERO;

	@JsonProperty("descontoparcelamento")
	private BigDecimal valorDescontoParcelamento  = BigDecimal.ZERO;

	@JsonProperty("descontojurosparcelamento")
	private BigDecimal valorDescontoJurosParcelamento  = BigDecimal.ZERO;

	@JsonProperty("descontomultaparcelamento")
	private BigDecimal valorDescontoMultaParcelamento  = BigDecimal.ZERO;

	@JsonProperty("descontojurosfinanparcelamento")
	private BigDecimal valorDescontoJurosFinanciamentoParcelamento  = BigDecimal.ZERO;

	@JsonProperty("valorbasecalculo")
	private BigDecimal valorBaseCalculo  = BigDecimal.ZERO;

	/**
	 * Starts empty, so the derived getters and agruparValores still work when the JSON has no
	 * installment list.
	 */
	@JsonProperty("parcelareceita")
	private List<AiseParcelaReceitaParcelamentoDTO> parcelaReceita = new ArrayList<>();

	@JsonProperty("tipoguiarecolhimento")
	private TipoDivida tipoDivida;
	/**
	 * These fields have no JSON name mapping; agruparValores fills them from the first
	 * installment.
	 */
	private Long cda;
	private Long exercicioCda;
	/**
	 * The totals start at zero and agruparValores adds to them, so calling it twice doubles each
	 * total.
	 */
	private BigDecimal valorPrincipal = BigDecimal.ZERO;
	private BigDecimal valorJuros = BigDecimal.ZERO;
	private BigDecimal valorMulta = BigDecimal.ZERO;
	private BigDecimal valorCorrecao = BigDecimal.ZERO;
	private BigDecimal valorAcrescimos = BigDecimal.ZERO;
	private BigDecimal valorAvista = BigDecimal.ZERO;

	private Boolean concedeDescontoNoPagamento = Boolean.FALSE;
	private Boolean oriundoEstornoContrato = Boolean.FALSE;
	private Boolean ultrapassaQuantidadeParcelamento = Boolean.FALSE;
	private Long quantidadeParcelamento;

	/**
	 * Uses the first installment in list order and returns null when the list is empty.
	 */
	@JsonProperty("dataVencimento")
	public LocalDate getDataVencimento() {
		Optional<AiseParcelaReceitaParcelamentoDTO> primeiraParcela = parcelaReceita.stream().findFirst();
		return primeiraParcela.map(AiseParcelaReceitaParcelamentoDTO::getDataVencimento).orElse(null);
	}
	
	/**
	 * Collects the installments' legal-situation codes into a set and checks whether it holds the
	 * DIVIDA_ATIVA or JUIZO code; an empty list gives false.
	 */
	@JsonProperty("possuiInscricaoEmDa")
	public Boolean possuiInscricaoEmDa() {
		Set<Integer> situacoes = parcelaReceita.stream()
				.map(AiseParcelaReceitaParcelamentoDTO::getSituacaoLegal)
				.collect(Collectors.toSet());
		
		return situacoes.contains(SituacaoLegal.DIVIDA_ATIVA.getValue()) || situacoes.contains(SituacaoLegal.JUIZO.getValue());
	}
	
	/**
	 * Turns the first installment's code into its description through SituacaoLegal.fromValue;
	 * with no installments, or a null code, it returns an empty string.
	 */
	@JsonProperty("situacaoLegal")
	public String getSituacaoLegal() {
		Optional<AiseParcelaReceitaParcelamentoDTO> primeiraParcela = parcelaReceita.stream().findFirst();
		return primeiraParcela
					.map(AiseParcelaReceitaParcelamentoDTO::getSituacaoLegal)
					.map(SituacaoLegal::fromValue)
					.map(SituacaoLegal::getDescricao)
					.orElse("");
	}
	
	/**
	 * Returns the raw code of the first installment, or null when the list is empty.
	 */
	@JsonProperty("idSituacaoLegal")
	public Integer getIdSituacaoLegal() {
		return parcelaReceita.stream().findFirst()
				.map(AiseParcelaReceitaParcelamentoDTO::getSituacaoLegal)
				.orElse(null);
	}

	/**
	 * A contract number of zero means no contract and is stored as null: 0 becomes null, while 15
	 * stays 15.
	 */
	public void setNumeroContrato(Long numeroContrato) {
		this.numeroContrato = Long.valueOf(0l).equals(numeroContrato) ? null : numeroContrato;
	}

	/**
	 * A year of zero is stored as null, in the same way as the contract number.
	 */
	public void setAnoContrato(Integer anoContrato) {
		this.anoContrato = Integer.valueOf(0).equals(anoContrato) ? null : anoContrato;
	}

	/**
	 * Assert.notNull fails with the given message when any of the seven identifiers is null. The
	 * amounts come from the totals, so they stay zero unless agruparValores ran first.
	 */
	public ParcelamentoDebitoDTO toParcelamentoDebitoDTO() {

		Assert.notNull(getIdDebito(), "Erro ao fazer conversão de dados: Id do Débito está nulo.");
		Assert.notNull(getEntidade(), "Erro ao fazer conversão de dados: Entidade está nulo.");
		Assert.notNull(getExercicio(), "Erro ao fazer conversão de dados: Exercício está nulo.");
		Assert.notNull(getTipoCadastro(), "Erro ao fazer conversão de dados: Tipo Cadastro está nulo.");
		Assert.notNull(getCadastroGeral(), "Erro ao fazer conversão de dados: Cadastro Geral está nulo.");
		Assert.notNull(getGuiaRecolhimento(), "Erro ao fazer conversão de dados: Dívida está nulo.");
		Assert.notNull(getSubDivida(), "Erro ao fazer conversão de dados: Subdivida está nulo.");

		ParcelamentoDebitoDTO dto = new ParcelamentoDebitoDTO();

		dto.setIdDebito(getIdDebito());

		// The Integer identifiers are widened to long, and the registration type is stored as its
		// numeric code.
		dto.setEntidade(getEntidade().longValue());
		dto.setExercicio(getExercicio().longValue());
		dto.setTipoCadastro(getTipoCadastro().getValue());
		dto.setCadastroGeral(getCadastroGeral());
		dto.setGuiaRecolhimento(getGuiaRecolhimento().longValue());
		dto.setSubDivida(getSubDivida().longValue());

		// The summed principal goes into the target's plain valor field.
		dto.setValor(getValorPrincipal());
		dto.setValorJuros(getValorJuros());
		dto.setValorMulta(getValorMulta());
		dto.setValorCorrecao(getValorCorrecao());

		dto.setValorAVista(getValorAvista());

		dto.setValorDescontoParcelamento(getValorDescontoParcelamento());
		dto.setValorDescontoJurosParcelamento(getValorDescontoJurosParcelamento());
		dto.setValorDescontoMultaParcelamento(getValorDescontoMultaParcelamento());
		dto.setValorDescontoJurosFinanciamentoParcelamento(getValorDescontoJurosFinanciamentoParcelamento());
		
		// Recomputed from the installments at the time of conversion.
		dto.setPossuiInscricaoEmDa(possuiInscricaoEmDa());

		return dto;
	}

	/**
	 * Returns null when no debt type is set.
	 */
	public String getTipoDividaDescricao() {
		return Optional.ofNullable(tipoDivida).map(TipoDivida::getDescricao).orElse(null);
	}

	public void agruparValores() {
		this.parcelaReceita.stream().findFirst().ifPresent(p -> {
			cda = p.getCda();
			exercicioCda = p.getExercicioCda();
		});
		
		// Worked example: two installments with valor 100 and 50 add to valorPrincipal 150. A null
		// amount on any installment makes add throw NullPointerException.
		for (AiseParcelaReceitaParcelamentoDTO parcelaReceita : this.parcelaReceita) {
			valorPrincipal = valorPrincipal.add(parcelaReceita.getValor());
			valorJuros = valorJuros.add(parcelaReceita.getValorJuros());
			valorMulta = valorMulta.add(parcelaReceita.getValorMulta());
			valorCorrecao = valorCorrecao.add(parcelaReceita.getValorCorrecao());
			valorAcrescimos = valorAcrescimos.add(parcelaReceita.getValorAcrescimos());
			valorAvista = valorAvista.add(parcelaReceita.getValorAVista());
		}
	}

	/**
	 * Adds only the four direct discounts and leaves out the installment-plan discounts; for
	 * example, 10 + 2 + 1 + 0 gives 13.
	 */
	public BigDecimal getValorDesconto() {
		return valorDescontoPrincipal
				.add(valorDescontoJuros)
				.add(valorDescontoMulta)
				.add(valorDescontoCorrecao);
	}

}
