/*
 * Builds the JSON payload describing a legal-entity business registration from a
 * CadastroMobiliario and a correspondence address. The static from method reads each field through
 * Optional chains, so a null registration or a null link along a chain leaves that field null
 * instead of throwing. Lists and nested objects come from the factory methods of the other WebIss
 * DTOs. The status text comes from getSituacaoWebIss, which the builder calls while filling the
 * payload.
 */
package br.com.ralronex.tributos.dto.webiss;

import static com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL;
import static lombok.AccessLevel.PRIVATE;

import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.NaturezaJuridica;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.SituacaoMobiliario;
import br.com.ralronex.tributos.domain.TipoSituacaoMobiliario;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliario;
import br.com.ralronex.tributos.domain.mobiliario.ContratoSocial;
import br.com.ralronex.tributos.dto.EnderecoCorrespondenciaDTO;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonFormat.Shape;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonProperty.Access;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;

/**
 * With NON_NULL, every field left null is left out of the serialized JSON rather than written as
 * null. This matters for tipoEstabelecimento and porte, which from always leaves null.
 */
@JsonInclude(NON_NULL)
@Data
@FieldDefaults(level = PRIVATE)
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class CadastroPessoaJuridicaWebIssDTO {

	/**
	 * These four labels and null are the only values getSituacaoWebIss can return.
	 */
	private static final String ATIVA = "Ativa";

	private static final String SUSPENSA = "Suspensa";

	private static final String BAIXADA = "Baixada";

	private static final String INAPTA = "Inapta";

	@JsonProperty("CNPJ")
	String cnpj;

	@JsonProperty("RazaoSocial")
	String razaoSocial;

	@JsonProperty("NomeFantasia")
	String nomeFantasia;

	@JsonProperty("InscricaoEstadual")
	String inscricaoEstadual;

	@JsonProperty("InscricaoMunicipal")
	String inscricaoMuncipal;

	@JsonProperty("Situacao") // ATIVA, SUSPENSA, BAIXADA OU INAPTA
	String situacao;

	/**
	 * READ_ONLY lets Jackson write this date as day-month-year text when serializing, but ignore
	 * it when reading JSON into this class.
	 */
	@JsonFormat(shape = Shape.STRING, pattern = "dd-MM-yyyy")
	@JsonProperty(value = "DataAbertura", access = Access.READ_ONLY)
	LocalDate dataAbertura;

	@JsonProperty("NaturezaJuridica")
	String naturezaJuridica;

	@JsonProperty("CapitalSocial")
	BigDecimal capitalSocial;

	@JsonProperty("TipoEstabelecimento")
	String tipoEstabelecimento;

	@JsonProperty("Porte")
	String porte;

	@JsonProperty("IndicaSubstitutoTributario")
	Boolean indicaSubstitutoTributario;

	@JsonProperty("NIRE")
	NireWebIssDTO nire;

	@JsonProperty("CNAEs")
	List<CnaeWebIssDTO> cnaes;

	@JsonProperty("Enderecos")
	List<EnderecoWebIssDTO> enderecos;

	@JsonProperty("Telefones")
	List<TelefoneWebIssDTO> telefones;

	@JsonProperty("Emails")
	List<EmailWebIssDTO> emails;

	@JsonProperty("Socios")
	List<SocioWebIssDTO> socios;

	@JsonProperty("RegimeFiscal")
	RegimeFiscalWebIssDTO regimeFiscal;

	@JsonProperty("Atividades")
	List<AtividadeWebIssDTO> atividades;

	/**
	 * Passes null for both field codes. Those codes reach only SocioWebIssDTO.fromTitular, which
	 * is called only when the registration has no social contract.
	 */
	public static CadastroPessoaJuridicaWebIssDTO from(CadastroMobiliario cadastroMobiliario,
			EnderecoCorrespondenciaDTO enderecoCorrespondencia) {
		return from(cadastroMobiliario, enderecoCorrespondencia, null, null);
	}

	public static CadastroPessoaJuridicaWebIssDTO from(CadastroMobiliario cadastroMobiliario,
			EnderecoCorrespondenciaDTO enderecoCorrespondencia, Long codigoCampoDataRegistroOrgao,
			Long codigoCampoNivelProfissional) {
		// Defaults to true for a null registration, so partners then come from
		// SocioWebIssDTO.from. Capital stays null in that case anyway, because the Optional is
		// already empty.
		boolean possuiContratoSocial = Optional.ofNullable(cadastroMobiliario)
				.map(CadastroMobiliario::isPossuiContratoSocial)
				.orElse(true);
		// The municipal registration number is the registration's getCadastroGeral value as a
		// string, falling back to the person's inscricaoMunicipal only when that value is null.
		// Natureza jurídica is sent as its id in string form. Capital social is taken only when a
		// social contract exists and the contract list is non-empty, using the last contract in
		// the list. It is rounded to two decimals with banker's rounding, so 1000.125 becomes
		// 1000.12 and 1000.135 becomes 1000.14.
		return CadastroPessoaJuridicaWebIssDTO.builder()
				.cnpj(Optional.ofNullable(cadastroMobiliario).map(CadastroGeral::getPessoa).map(Pessoa::getCnpjCpf)
						.orElse(null))
				.razaoSocial(Optional.ofNullable(cadastroMobiliario).map(CadastroGeral::getPessoa).map(Pessoa::getNome)
						.orElse(null))
				.nomeFantasia(Optional.ofNullable(cadastroMobiliario).map(CadastroGeral::getPessoa)
						.map(Pessoa::getNomeFantasia).orElse(null))
				.inscricaoEstadual(Optional.ofNullable(cadastroMobiliario).map(CadastroGeral::getPessoa)
						.map(Pessoa::getInscricaoEstadual).orElse(null))
				.inscricaoMuncipal(
						Optional.ofNullable(cadastroMobiliario).map(CadastroGeral::getCadastroGeral)
								.map(String::valueOf)
								.orElseGet(() -> Optional.ofNullable(cadastroMobiliario)
										.map(CadastroGeral::getPessoa).map(Pessoa::getInscricaoMunicipal)
										.orElse(null)))
				.situacao(getSituacaoWebIss(cadastroMobiliario))
				.dataAbertura(Optional.ofNullable(cadastroMobiliario).map(CadastroMobiliario::getDataAbertura)
						.orElse(null))
				.naturezaJuridica(Optional.ofNullable(cadastroMobiliario).map(CadastroMobiliario::getNaturezaJuridica)
						.map(NaturezaJuridica::getId)
						.map(String::valueOf)
						.orElse(null))
				.capitalSocial(Optional.ofNullable(cadastroMobiliario)
						.filter(cm -> possuiContratoSocial)
						.map(CadastroMobiliario::getContratosSocial)
						.filter(lista -> !lista.isEmpty())
						.map(List::getLast)
						.map(ContratoSocial::getCapitalSocial)
						.map(bigDecimal -> bigDecimal.setScale(2, RoundingMode.HALF_EVEN))
						.orElse(null))
				.tipoEstabelecimento(null)
				.porte(null)
				.indicaSubstitutoTributario(Optional.ofNullable(cadastroMobiliario)
						.map(CadastroMobiliario::getSubstituicaoTributaria).orElse(null))
				.nire(NireWebIssDTO
						.from(Optional.ofNullable(cadastroMobiliario).map(CadastroGeral::getPessoa).orElse(null)))
				.cnaes(CnaeWebIssDTO.from(cadastroMobiliario))
				.emails(EmailWebIssDTO
						.from(Optional.ofNullable(cadastroMobiliario).map(CadastroGeral::getPessoa).orElse(null)))
				.enderecos(EnderecoWebIssDTO.fromEnderecoAndEnderecoCorrespondencia(cadastroMobiliario,
						enderecoCorrespondencia))
				.telefones(TelefoneWebIssDTO
						.from(Optional.ofNullable(cadastroMobiliario).map(CadastroGeral::getPessoa).orElse(null)))
				.socios(possuiContratoSocial ? SocioWebIssDTO.from(cadastroMobiliario) :
						SocioWebIssDTO.fromTitular(cadastroMobiliario, codigoCampoDataRegistroOrgao,
								codigoCampoNivelProfissional))
				.regimeFiscal(RegimeFiscalWebIssDTO.fromLastRegimeFiscal(cadastroMobiliario))
				.atividades(AtividadeWebIssDTO.from(cadastroMobiliario))
				.build();
	}

	/**
	 * Checks the current situation's type flags in a fixed priority: closed, then suspended, then
	 * out of date. A type marked both closed and suspended therefore yields Baixada.
	 */
	public static String getSituacaoWebIss(CadastroMobiliario cadastroMobiliario) {
		TipoSituacaoMobiliario tipoSituacao = Optional.ofNullable(cadastroMobiliario)
				.map(CadastroMobiliario::getSituacaoAtual)
				.map(SituacaoMobiliario::getTipoSituacaoMobiliario)
				.orElse(null);

		if (Objects.nonNull(tipoSituacao)) {
			// Boolean.TRUE.equals makes a null flag count as not set, so it falls through to the
			// next check.
			if (Boolean.TRUE.equals(tipoSituacao.isEncerrado())) {
				return BAIXADA;
			} else if (Boolean.TRUE.equals(tipoSituacao.isSuspenso())) {
				return SUSPENSA;
			} else if (Boolean.TRUE.equals(tipoSituacao.isDesatualizado())) {
				return INAPTA;
			} else {
				// Any type with none of the three flags set counts as active.
				return ATIVA;
			}
		} else {
			// Reached when the registration, its current situation or that situation's type is
			// missing. Because of NON_NULL, the Situacao key is then left out of the JSON.
			return null;
		}
	}
}
