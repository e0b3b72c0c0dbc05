/*
 * Converts a registration record into partner records for JSON output, with capitalised property
 * names and null fields left out. The from path takes the people of the last social contract in
 * the record's contract list and maps each one through fromContratoSocial. The fromTitular path
 * instead builds a single record for the registration's own person as full owner. It can also fill
 * two values from dynamic-field answers found by field code. Qualification comes from the contract
 * person's partner type, falling back to a rule based on the participation share.
 */
package br.com.ralronex.tributos.dto.webiss;

import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.ContatoPessoa;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.TipoSocio;
import br.com.ralronex.tributos.domain.camposdinamicos.RespostaMobiliario;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliario;
import br.com.ralronex.tributos.domain.mobiliario.ContratoSocial;
import br.com.ralronex.tributos.domain.mobiliario.ContratoSocialPessoa;
import br.com.ralronex.tributos.enums.NivelProfissional;
import br.com.ralronex.tributos.util.DateUtils;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

@JsonInclude(JsonInclude.Include.NON_NULL)
@Builder
@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class SocioWebIssDTO {

    /**
     * Qualification codes written to QualificacaoRFB: the titular path and shares of 100 or more
     * get ADMINISTRADOR, while smaller positive shares get SOCIO.
     */
    private static final Long ADMINISTRADOR = 5L;
    private static final Long SOCIO = 22L;

    @JsonProperty("QualificacaoRFB")
    private Long qualificacaoRFB;

    @JsonProperty("Nome")
    private String nome;

    @JsonProperty("Documento")
    private String documento;

    /**
     * READ_ONLY lets Jackson write this date as dd-MM-yyyy on output but ignore it when reading
     * JSON into the DTO; the same holds for DataSaida.
     */
    @JsonProperty(value = "DataEntrada", access = JsonProperty.Access.READ_ONLY)
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "dd-MM-yyyy")
    private LocalDate dataEntrada;

    @JsonProperty(value = "DataSaida", access = JsonProperty.Access.READ_ONLY)
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "dd-MM-yyyy")
    private LocalDate dataSaida;

    @JsonProperty("Participacao")
    private BigDecimal participacao;

    @JsonProperty("RepresentanteLegal")
    private Boolean representanteLegal;

    @JsonProperty("SituacaoCadastral")
    private String situacaoCadastral;

    @JsonProperty("Email")
    private String email;

    /**
     * Kept as a String, so its format depends on the path: fromTitular renders it with
     * LocalDate.toString (yyyy-MM-dd), not the dd-MM-yyyy pattern of the entry and exit dates.
     */
    @JsonProperty("DataRegistroOrgao")
    private String dataRegistroOrgao;

    @JsonProperty("NivelProfissional")
    private String nivelProfissional;

    @JsonProperty("Ativo")
    private Boolean ativo;

    /**
     * Only the last contract's people are mapped; a null record or an empty contract list gives an
     * empty list.
     */
    public static List<SocioWebIssDTO> from(CadastroMobiliario cadastroMobiliario) {
	return getPessoasUltimoContrato(cadastroMobiliario).stream().map(SocioWebIssDTO::fromContratoSocial).toList();
    }

    public static List<SocioWebIssDTO> fromTitular(CadastroMobiliario cadastroMobiliario) {
	// With null field codes, getValorCampoDinamico returns null, so dataRegistroOrgao and
	// nivelProfissional stay unset.
	return fromTitular(cadastroMobiliario, null, null);
    }

    public static List<SocioWebIssDTO> fromTitular(CadastroMobiliario cadastroMobiliario,
	    Long codigoCampoDataRegistroOrgao, Long codigoCampoNivelProfissional) {
	Pessoa pessoa = Optional.ofNullable(cadastroMobiliario).map(CadastroGeral::getPessoa).orElse(null);
	if (Objects.isNull(pessoa)) {
	    return Collections.emptyList();
	}

	// Fixed values for the titular: administrator, participation 100, legal representative,
	// active. dataSaida and situacaoCadastral stay null and are dropped from the JSON.
	return List.of(SocioWebIssDTO.builder()
		.qualificacaoRFB(ADMINISTRADOR)
		.nome(pessoa.getNome())
		.documento(pessoa.getCnpjCpf())
		.dataEntrada(cadastroMobiliario.getDataAbertura())
		.participacao(BigDecimal.valueOf(100))
		.representanteLegal(Boolean.TRUE)
		.email(Optional.ofNullable(pessoa.getContatoPrincipal()).map(ContatoPessoa::getEmail).orElse(null))
		.dataRegistroOrgao(resolveDataRegistroOrgao(cadastroMobiliario, codigoCampoDataRegistroOrgao))
		.nivelProfissional(getValorCampoDinamico(cadastroMobiliario, codigoCampoNivelProfissional))
		.ativo(Boolean.TRUE)
		.build());
    }

    /**
     * Relies on list order: getLast treats the final element as the current contract. A null
     * contract list or a null people list also ends in the empty list.
     */
    private static List<ContratoSocialPessoa> getPessoasUltimoContrato(CadastroMobiliario cadastroMobiliario) {
	return Optional.ofNullable(cadastroMobiliario)
		.map(CadastroMobiliario::getContratosSocial)
		.filter(list -> !list.isEmpty())
		.map(List::getLast)
		.map(ContratoSocial::getPessoas)
		.orElse(Collections.emptyList());
    }

    private static String getDataRegistroOrgao(ContratoSocialPessoa contratoSocialPessoa) {
	return Optional.ofNullable(contratoSocialPessoa)
		.map(ContratoSocialPessoa::getDataRegistroOrgao).map(Objects::toString).orElse(null);
    }

    private static String getNivelProfissional(ContratoSocialPessoa contratoSocialPessoa) {
	return Optional.ofNullable(contratoSocialPessoa)
		.map(ContratoSocialPessoa::getNivelProfissional).map(NivelProfissional::getDescricao).orElse(null);
    }

    private static String resolveDataRegistroOrgao(CadastroMobiliario cadastroMobiliario, Long codigo) {
	// Blank answers and text DateUtils cannot parse give null, so one bad answer does not stop the
	// whole conversion.
	String dataRegistroOrgaoStr = getValorCampoDinamico(cadastroMobiliario, codigo);
	if (StringUtils.isBlank(dataRegistroOrgaoStr)) {
	    return null;
	}

	try {
	    return DateUtils.stringToLocalDate(dataRegistroOrgaoStr).toString();
	} catch (DateTimeParseException e) {
	    return null;
	}
    }

    private static String getValorCampoDinamico(CadastroMobiliario cadastroMobiliario, Long codigo) {
	if (Objects.isNull(cadastroMobiliario) || Objects.isNull(codigo)) {
	    return null;
	}

	// The first answer whose field code equals codigo wins, and later duplicates are ignored;
	// Objects.equals compares the Long values, not their identity.
	return cadastroMobiliario.getRespostasMobiliarios().stream()
		.filter(r -> Objects.equals(r.getCampo().getCodigo(), codigo))
		.findFirst()
		.map(SocioWebIssDTO::getValorResposta)
		.orElse(null);
    }

    private static String getValorResposta(RespostaMobiliario resposta) {
	// Choice answers report the chosen alternative's description; free-text answers report the raw
	// valor.
	return Objects.nonNull(resposta.getAlternativa()) ? resposta.getAlternativa().getDescricao()
		: resposta.getValor();
    }

    /**
     * A null argument still yields a DTO: participation 0, qualification null (zero gets no code),
     * ativo true, and all other fields null.
     */
    public static SocioWebIssDTO fromContratoSocial(ContratoSocialPessoa contratoSocialPessoa) {
	BigDecimal participacao = getParticipacao(contratoSocialPessoa);
	// Participation is computed first because the qualification fallback needs it.
	Long qualificacao = getQualificacao(contratoSocialPessoa, participacao);

	return SocioWebIssDTO.builder()
		.qualificacaoRFB(qualificacao)
		.nome(Optional.ofNullable(contratoSocialPessoa).map(ContratoSocialPessoa::getPessoa).map(Pessoa::getNome).orElse(null))
		.documento(Optional.ofNullable(contratoSocialPessoa).map(ContratoSocialPessoa::getPessoa).map(Pessoa::getCnpjCpf).orElse(null))
		.participacao(participacao)
		.dataEntrada(Optional.ofNullable(contratoSocialPessoa).map(ContratoSocialPessoa::getDataEntrada).orElse(null))
		.dataSaida(Optional.ofNullable(contratoSocialPessoa).map(ContratoSocialPessoa::getDataSaida).orElse(null))
		.representanteLegal(null)
		.situacaoCadastral(null)
		.email(Optional.ofNullable(contratoSocialPessoa)
			.map(ContratoSocialPessoa::getPessoa)
			.map(Pessoa::getContatoPrincipal)
			.map(ContatoPessoa::getEmail)
			.orElse(null))
		.dataRegistroOrgao(getDataRegistroOrgao(contratoSocialPessoa))
		.nivelProfissional(getNivelProfissional(contratoSocialPessoa))
		.ativo(Optional.ofNullable(contratoSocialPessoa).map(ContratoSocialPessoa::getAtivo).orElse(Boolean.TRUE))
		.build();
    }

    /**
     * orElse evaluates the participation rule even when a partner type exists; participacao is
     * never null here, because getParticipacao defaults to zero.
     */
    private static Long getQualificacao(ContratoSocialPessoa contratoSocialPessoa, BigDecimal participacao) {
	return Optional.ofNullable(contratoSocialPessoa)
		.map(ContratoSocialPessoa::getTipoSocio)
		.map(TipoSocio::getTipoSocio)
		.orElse(getTipoSocioByParticipacao(participacao));
    }

    // 100% or more of the capital counts as administrator; any smaller positive share as partner
    public static Long getTipoSocioByParticipacao(BigDecimal participacao) {
	// Example: 100 or 150 gives ADMINISTRADOR, 40.5 passes the positive check but is under 100 and
	// gives SOCIO, and 0 or a negative share falls through to null.
	if (participacao.compareTo(BigDecimal.ZERO) > 0) {
	    return participacao.compareTo(BigDecimal.valueOf(100)) >= 0 ? ADMINISTRADOR : SOCIO;
	}

	return null;
    }

    private static BigDecimal getParticipacao(ContratoSocialPessoa contratoSocialPessoa) {
	// A missing capital percentage counts as zero, which leaves qualification null unless a
	// partner type is set.
	return Optional.ofNullable(contratoSocialPessoa).map(ContratoSocialPessoa::getPercentualCapital).orElse(BigDecimal.ZERO);
    }

}
