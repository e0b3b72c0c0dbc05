/*
 * Builds the payload sent to the CIB for a property record, in three parts: general data,
 * complementary built area and address. montar returns empty for rural records and for records
 * englobed into another, then runs the eligibility validator and throws with all reasons joined
 * before building anything. Destination, construction standard, garage count and pool come from a
 * dynamic-field answer when CibCampoVinculoService reports that field as linked, and from the
 * record's CIB info otherwise. Land and built areas add the record's own values to those of its
 * englobed records. Architectural type and construction year are sent as null for territorial
 * properties.
 */
package br.com.ralronex.tributos.service.integracaocib;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Bairro;
import br.com.ralronex.tributos.domain.DestinacaoImovelDominio;
import br.com.ralronex.tributos.domain.Logradouro;
import br.com.ralronex.tributos.domain.PadraoConstrutivoDominio;
import br.com.ralronex.tributos.domain.TipoArquitetonicoDominio;
import br.com.ralronex.tributos.domain.TipoLogradouro;
import br.com.ralronex.tributos.domain.TipoLogradouroCibDominio;
import br.com.ralronex.tributos.domain.TipoSegmento;
import br.com.ralronex.tributos.domain.camposdinamicos.Resposta;
import br.com.ralronex.tributos.domain.camposdinamicos.RespostaSegmento;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioEnglobado;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioSegmento;
import br.com.ralronex.tributos.dto.integracaocib.AreaConstruidaComplCibPayload;
import br.com.ralronex.tributos.dto.integracaocib.CadurbUiCibPayload;
import br.com.ralronex.tributos.dto.integracaocib.DadosGeraisImovelCibPayload;
import br.com.ralronex.tributos.dto.integracaocib.EnderecoImovelCibPayload;
import br.com.ralronex.tributos.enums.CampoCibEnum;
import br.com.ralronex.tributos.enums.MotivoPendenciaCib;
import br.com.ralronex.tributos.service.CadastroImobiliarioService;
import br.com.ralronex.tributos.service.CibCampoVinculoService;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class CadurbPayloadAssembler {

	/**
	 * CIB property-type code for which the architectural type and the construction year are sent
	 * as null.
	 */
	private static final Long TERRITORIAL = 1L;

	private final CadastroImobiliarioService cadastroImobiliarioService;
	private final CibCampoVinculoService cibCampoVinculoService;
	private final CadurbTipoImovelResolver cadurbTipoImovelResolver;
	private final CadurbElegibilidadeValidator cadurbElegibilidadeValidator;

	public Optional<CadurbUiCibPayload> montar(CadastroImobiliario cadastroImobiliario) {
		// cadastros rurais e englobados em outro cadastro não são enviados
		if (Boolean.TRUE.equals(cadastroImobiliario.getTipoCadastro().isRural())
				|| Objects.nonNull(cadastroImobiliario.getCadastroEnglobadoOrigem())) {
			return Optional.empty();
		}

		// Validation runs after the skip checks, so a rural record never throws, while an
		// ineligible urban record throws instead of returning empty.
		validarElegibilidade(cadastroImobiliario);

		return Optional.of(CadurbUiCibPayload.builder()
				.dadosGeraisImovel(montarDadosGeraisImovel(cadastroImobiliario))
				.areaConstruida(montarAreaConstruidaCompl(cadastroImobiliario))
				.enderecoImovel(montarEnderecoImovel(cadastroImobiliario))
				.build());
	}

	private void validarElegibilidade(CadastroImobiliario cadastroImobiliario) {
		List<MotivoPendenciaCib> motivos = cadurbElegibilidadeValidator.validar(cadastroImobiliario);
		if (!motivos.isEmpty()) {
			// Two reasons described as A and B give the message ending in ": A; B."
			String mensagem = motivos.stream()
					.map(MotivoPendenciaCib::getDescricao)
					.collect(Collectors.joining("; "));
			throw new EloValidationException("Não é possível enviar o cadastro ao CIB: " + mensagem + ".");
		}
	}

	/**
	 * Takes the first segment flagged as principal. Because the validator rejects records without
	 * one, this is present whenever montar gets past validation.
	 */
	private Optional<CadastroImobiliarioSegmento> segmentoPrincipal(CadastroImobiliario cadastroImobiliario) {
		return cadastroImobiliario.getSegmentos().stream()
				.filter(CadastroImobiliarioSegmento::getPrincipal)
				.findFirst();
	}

	/**
	 * Returns null for territorial properties. Otherwise it follows principal segment, segment
	 * type and architectural type to an id, and any missing link gives null.
	 */
	private Long resolverTpArquitetonico(CadastroImobiliario cadastroImobiliario) {
		if (TERRITORIAL.equals(cadurbTipoImovelResolver.tipoImovelCib(cadastroImobiliario))) {
			return null;
		}
		return segmentoPrincipal(cadastroImobiliario)
				.map(CadastroImobiliarioSegmento::getTipoSegmento)
				.map(TipoSegmento::getTpArquitetonico)
				.map(TipoArquitetonicoDominio::getId)
				.orElse(null);
	}

	/**
	 * The result goes into the address part of the payload, not the general data.
	 */
	private Long resolverAnoConstrutivo(CadastroImobiliario cadastroImobiliario) {
		if (TERRITORIAL.equals(cadurbTipoImovelResolver.tipoImovelCib(cadastroImobiliario))) {
			return null;
		}
		return cadastroImobiliarioService.getAnoConstrutivoSegmentoPrincipal(cadastroImobiliario);
	}

	private DadosGeraisImovelCibPayload montarDadosGeraisImovel(CadastroImobiliario cadastroImobiliario) {
		return DadosGeraisImovelCibPayload.builder()
				.inscricaoImobiliaria(String.valueOf(cadastroImobiliario.getCadastroGeral()))
				.tipoImovel(cadurbTipoImovelResolver.tipoImovelCib(cadastroImobiliario))
				.tpArquitetonico(resolverTpArquitetonico(cadastroImobiliario))
				.destinacaoImovel(resolverDestinacaoImovel(cadastroImobiliario))
				.areaTerreno(areaTerreno(cadastroImobiliario))
				.areaConstruida(areaConstruida(cadastroImobiliario))
				.padraoConstrutivo(resolverPadraoConstrutivo(cadastroImobiliario))
				.qtdGaragem(resolverQtdGaragem(cadastroImobiliario))
				.temPiscina(resolverTemPiscina(cadastroImobiliario))
				.build();
	}

	/**
	 * When the field is linked, the answer wins even if it is absent, which gives null with no
	 * fallback to the CIB info. The same rule holds in the three resolvers below.
	 */
	private Long resolverDestinacaoImovel(CadastroImobiliario cadastroImobiliario) {
		if (cibCampoVinculoService.vinculado(CampoCibEnum.DESTINACAO_IMOVEL)) {
			return cibCampoVinculoService.resolverResposta(CampoCibEnum.DESTINACAO_IMOVEL, cadastroImobiliario)
					.map(resposta -> codigoDominio(CampoCibEnum.DESTINACAO_IMOVEL, resposta)).orElse(null);
		}
		return Optional.ofNullable(cadastroImobiliario.getCibInfo().getDestinacaoImovel())
				.map(DestinacaoImovelDominio::getId).orElse(null);
	}

	private Long resolverPadraoConstrutivo(CadastroImobiliario cadastroImobiliario) {
		if (cibCampoVinculoService.vinculado(CampoCibEnum.PADRAO_CONSTRUTIVO)) {
			return cibCampoVinculoService.resolverResposta(CampoCibEnum.PADRAO_CONSTRUTIVO, cadastroImobiliario)
					.map(resposta -> codigoDominio(CampoCibEnum.PADRAO_CONSTRUTIVO, resposta)).orElse(null);
		}
		return Optional.ofNullable(cadastroImobiliario.getCibInfo().getPadraoConstrutivo())
				.map(PadraoConstrutivoDominio::getId).orElse(null);
	}

	/**
	 * A linked answer is parsed with Long.valueOf, so "3" gives 3 and a blank gives null, while
	 * non-numeric text throws NumberFormatException.
	 */
	private Long resolverQtdGaragem(CadastroImobiliario cadastroImobiliario) {
		if (cibCampoVinculoService.vinculado(CampoCibEnum.QTD_GARAGEM)) {
			return cibCampoVinculoService.resolverResposta(CampoCibEnum.QTD_GARAGEM, cadastroImobiliario)
					.map(Resposta::getValor)
					.filter(StringUtils::isNotBlank)
					.map(Long::valueOf)
					.orElse(null);
		}
		return cadastroImobiliario.getCibInfo().getQtdGaragem();
	}

	/**
	 * Boolean.parseBoolean treats only "true", ignoring case, as true, so any other non-blank
	 * answer such as "sim" gives false.
	 */
	private Boolean resolverTemPiscina(CadastroImobiliario cadastroImobiliario) {
		if (cibCampoVinculoService.vinculado(CampoCibEnum.TEM_PISCINA)) {
			return cibCampoVinculoService.resolverResposta(CampoCibEnum.TEM_PISCINA, cadastroImobiliario)
					.map(Resposta::getValor)
					.filter(StringUtils::isNotBlank)
					.map(Boolean::parseBoolean)
					.orElse(null);
		}
		return cadastroImobiliario.getCibInfo().getTemPiscina();
	}

	/**
	 * An answer with a chosen alternative goes through the domain code configured for that
	 * alternative's id, and gives null if none is configured. Without an alternative, the
	 * free-text value is parsed, so "4" gives 4 and a blank gives null.
	 */
	private Long codigoDominio(CampoCibEnum campoCib, RespostaSegmento resposta) {
		if (resposta.getAlternativa() != null) {
			return cibCampoVinculoService.resolverCodigoDominioMapeado(campoCib, resposta.getAlternativa().getId())
					.orElse(null);
		}
		return StringUtils.isNotBlank(resposta.getValor()) ? Long.valueOf(resposta.getValor()) : null;
	}

	/**
	 * Unlike areaConstruida, no zero default is applied here, so the record's lot area and that of
	 * each englobed record must be set. A lot of 300 with englobed lots of 150 and 50 gives 500.
	 */
	private BigDecimal areaTerreno(CadastroImobiliario cadastroImobiliario) {
		BigDecimal total = cadastroImobiliario.getAreaLote();
		for (CadastroImobiliarioEnglobado englobado : cadastroImobiliario.getCadastrosEnglobados()) {
			total = total.add(englobado.getCadastroEnglobado().getAreaLote());
		}
		return total;
	}

	/**
	 * Null built areas count as zero, so 120 plus englobed areas of null and 30 gives 150.
	 */
	private BigDecimal areaConstruida(CadastroImobiliario cadastroImobiliario) {
		BigDecimal total = Optional.ofNullable(cadastroImobiliario.getAreaTotalConstruida()).orElse(BigDecimal.ZERO);
		for (CadastroImobiliarioEnglobado englobado : cadastroImobiliario.getCadastrosEnglobados()) {
			total = total.add(Optional.ofNullable(englobado.getCadastroEnglobado().getAreaTotalConstruida())
					.orElse(BigDecimal.ZERO));
		}
		return total;
	}

	private AreaConstruidaComplCibPayload montarAreaConstruidaCompl(CadastroImobiliario cadastroImobiliario) {
		return AreaConstruidaComplCibPayload.builder()
				.areaPrivativa(cadastroImobiliario.getAreaPrivativa())
				.areaComum(cadastroImobiliario.getAreaComum())
				.build();
	}

	/**
	 * A null at any step gives null, though the validator has already rejected records without a
	 * mapped street type.
	 */
	private Long resolverTipoLogradouro(CadastroImobiliario cadastroImobiliario) {
		return Optional.ofNullable(cadastroImobiliario.getLogradouro())
				.map(Logradouro::getTipoLogradouro)
				.map(TipoLogradouro::getTipoLogradouroCib)
				.map(TipoLogradouroCibDominio::getId)
				.orElse(null);
	}

	/**
	 * temBairro is true exactly when a bairro is present. The CEP is turned into text and stripped
	 * of non-digits, so "12345-678" would be sent as "12345678". BICE comes from the type
	 * resolver, and the construction year is placed here in the address part.
	 */
	private EnderecoImovelCibPayload montarEnderecoImovel(CadastroImobiliario cadastroImobiliario) {
		return EnderecoImovelCibPayload.builder()
				.tipoLogradouro(resolverTipoLogradouro(cadastroImobiliario))
				.nomeLogradouro(Optional.ofNullable(cadastroImobiliario.getLogradouro()).map(Logradouro::getDescricao)
						.orElse(null))
				.temBairro(Objects.nonNull(cadastroImobiliario.getBairro()))
				.bairro(Optional.ofNullable(cadastroImobiliario.getBairro()).map(Bairro::getDescricao).orElse(null))
				.cep(Optional.ofNullable(cadastroImobiliario.getCep()).map(String::valueOf)
						.map(CadurbFormatUtils::semMascara).orElse(null))
				.bice(cadurbTipoImovelResolver.resolverBice(cadastroImobiliario))
				.anoConstrutivo(resolverAnoConstrutivo(cadastroImobiliario))
				.numeroImovel(cadastroImobiliario.getNumero())
				.build();
	}
}
