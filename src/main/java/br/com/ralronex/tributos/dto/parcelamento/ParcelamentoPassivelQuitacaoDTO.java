/*
 * Builds a flat, JSON-mapped snapshot of an installment agreement that is eligible for payoff,
 * using a Parcelamento, its ParamParcelamento and the counts of paid and open installments. The
 * full factory first checks every required value with Assert.notNull, which throws
 * IllegalArgumentException on null, and then copies the values across. How the agreement is
 * identified depends on whether it is per taxpayer: either contribuinte is set, or tipoCadastro
 * and cadastroGeral are, and the others stay null. A second factory fills only the agreement id.
 */
package br.com.ralronex.tributos.dto.parcelamento;

import br.com.ralronex.tributos.domain.parcelamento.ParamParcelamento;
import br.com.ralronex.tributos.domain.parcelamento.Parcelamento;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.jsonwebtoken.lang.Assert;

import java.time.LocalDate;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * DTO de {@link Parcelamento} passível de quitação.
 */

@Data
@NoArgsConstructor
public class ParcelamentoPassivelQuitacaoDTO {
	
	/**
	 * JSON keys are all lower-case without separators, so they differ from the camelCase field
	 * names.
	 */
	@JsonProperty("tipocadastro")
	private Long tipoCadastro;
	
	@JsonProperty("cadastrogeral")
	private Long cadastroGeral;
	
	@JsonProperty("numerocontrato")
	private Long numeroContrato;
	
	@JsonProperty("anocontrato")
	private Integer anoContrato;
	
	@JsonProperty("datacontrato")
	private LocalDate dataContrato;
	
	@JsonProperty("idparcelamento")
	private Long idParcelamento;
	
	@JsonProperty("idparametroparcelamento")
	private Long idParametroParcelamento;
	
	@JsonProperty("parcelaspagas")
	private Integer parcelasPagas;
	
    @JsonProperty("parcelasabertas")
	private Integer parcelasAbertas;
	
	@JsonProperty("tipojurosfinanciamento")
	private Long tipoJurosFinanciamento;
	
	@JsonProperty("descricao")
	private String descricao;
	
	@JsonProperty("contribuinte")
	private Long contribuinte;
	
	/**
	 * Never null when built by the full factory; null when built by the id-only factory.
	 */
	@JsonProperty("porcontribuinte")
	private Boolean porContribuinte;
	
	
	/**
	 * parcelamento and paramParcelamento must be non-null, because they are dereferenced before
	 * any assertion runs.
	 */
	public static ParcelamentoPassivelQuitacaoDTO of(
			Parcelamento parcelamento, ParamParcelamento paramParcelamento, Integer parcelasEmAberto, Integer parcelasPagas) {
		
		// A null flag counts as false, so the agreement is then validated and mapped through its
		// cadastro geral.
		boolean isPorContribuinte = Boolean.TRUE.equals(parcelamento.getPorContribuinte());

		if (!isPorContribuinte) {
			// getCadastroGeral() itself must be non-null, or a NullPointerException is thrown
			// before this assertion can report its message.
			Assert.notNull(parcelamento.getCadastroGeral().getTipoCadastro(), 
					"Erro ao fazer conversão de dados: Tipo Cadastro está nulo.");
			
			Assert.notNull(parcelamento.getCadastroGeral().getCadastroGeral(), 
					"Erro ao fazer conversão de dados: Cadastro Geral está nulo.");
		}
		
		if (isPorContribuinte) {
			// Likewise, getPessoa() must be non-null for this check to run.
			Assert.notNull(parcelamento.getPessoa().getId(), "Erro ao fazer conversão de dados: Pessoa contribuinte está nulo.");
		}
		
		Assert.notNull(parcelamento.getNumeroContrato(), "Erro ao fazer conversão de dados: Número do Contrato de Parcelamento está nulo.");
		Assert.notNull(parcelamento.getAnoContrato(), "Erro ao fazer conversão de dados: Ano Contrato está nulo.");
		Assert.notNull(parcelamento.getDataParcelamento(), "Erro ao fazer conversão de dados: Data Parcelamento está nulo.");
		Assert.notNull(parcelamento.getId(), "Erro ao fazer conversão de dados: Id do Parcelamento está nulo.");
		Assert.notNull(parcelamento.getIdParametroParcelamento(), "Erro ao fazer conversão de dados: Id do Parâmetro do Parcelamento está nulo.");
		// Only null is rejected here; a count of zero passes.
		Assert.notNull(parcelasPagas, "Erro ao fazer conversão de dados: Não há parcelas pagas.");
		Assert.notNull(parcelasEmAberto, "Erro ao fazer conversão de dados: Não há parcelas em aberto.");
		Assert.notNull(paramParcelamento.getDescricao(), "Erro ao fazer conversão de dados: Descrição do Parâmetro está nulo.");
		Assert.notNull(paramParcelamento.getTipoJurosFinanciamento(), 
				"Erro ao fazer conversão de dados: Tipo Juros Financiamento está nulo.");
		
		final var dto = new ParcelamentoPassivelQuitacaoDTO();
		
		// Stores the value returned by getValue() rather than the object itself, matching the Long
		// field.
		dto.setTipoCadastro(isPorContribuinte ? null : parcelamento.getCadastroGeral().getTipoCadastro().getValue());
		dto.setCadastroGeral(isPorContribuinte ? null : parcelamento.getCadastroGeral().getCadastroGeral());
		dto.setContribuinte(isPorContribuinte ? parcelamento.getPessoa().getId() : null);
		dto.setPorContribuinte(isPorContribuinte);
		dto.setNumeroContrato(parcelamento.getNumeroContrato());
		// The earlier assertion guarantees the year is non-null before it is converted to int.
		dto.setAnoContrato(parcelamento.getAnoContrato().intValue());
		dto.setDataContrato(parcelamento.getDataParcelamento());
		dto.setIdParcelamento(parcelamento.getId());
		dto.setIdParametroParcelamento(parcelamento.getIdParametroParcelamento());
		dto.setParcelasPagas(parcelasPagas);
		dto.setParcelasAbertas(parcelasEmAberto);
		dto.setTipoJurosFinanciamento(paramParcelamento.getTipoJurosFinanciamento().getValue());
		dto.setDescricao(paramParcelamento.getDescricao());
		
		return dto;
	}
	
	/**
	 * Only idParcelamento is set; every other field, including porContribuinte, stays null.
	 */
	public static ParcelamentoPassivelQuitacaoDTO of(Long idParcelamento) {
		final var dto = new ParcelamentoPassivelQuitacaoDTO();
		dto.setIdParcelamento(idParcelamento);
		return dto;
	}
}
