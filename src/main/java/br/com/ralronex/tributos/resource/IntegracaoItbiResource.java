/*
 * Serves two read-only GET endpoints that build ITBI integration packages from
 * IntegracaoItbiRepository results, where each row is a map from column name to value. The address
 * endpoint bundles city, neighbourhood, street-type and street lists. The main endpoint bundles
 * lookup tables and imobiliário cadastros with their owners nested in, and adds rural cadastros on
 * request. Owners are joined in memory: they are grouped by their idCadastro value, and each group
 * is attached to the cadastro whose id equals that key. Both responses are TreeMaps, so the JSON
 * keys come out in sorted order.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.repository.IntegracaoItbiRepository;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/integracao/itbi")
public class IntegracaoItbiResource {
	private static final Logger LOGGER = LoggerFactory.getLogger(IntegracaoItbiResource.class);

	private final IntegracaoItbiRepository repository;

	public IntegracaoItbiResource(IntegracaoItbiRepository repository) {
		this.repository = repository;
	}

	@GetMapping("/enderecos")
	public ResponseEntity<Map<String, Object>> getPackageEndereco(
			@RequestParam(value = "getTodos", defaultValue = "false") Boolean getTodos) {

		LOGGER.debug("Consulta de integração do ITBI - buscando enderecos");

		// getTodos defaults to false when absent and is passed to the city, neighbourhood and
		// street finders; the street-type finder takes no flag, so that list is the same either
		// way.
		List<Map<String, Object>> cidades = repository.findAllCidade(getTodos);
		LOGGER.debug("Foram encontradas {} cidades", cidades.size());

		List<Map<String, Object>> bairros = repository.findAllBairro(getTodos);
		LOGGER.debug("Foram encontrados {} bairros", bairros.size());

		List<Map<String, Object>> tipoLogradouro = repository.findAllTipoLogradouro();
		LOGGER.debug("Foram encontrados {} tipoLogradouro", tipoLogradouro.size());

		List<Map<String, Object>> logradouros = repository.findAllLogradouro(getTodos);
		LOGGER.debug("Foram encontrados {} logradouros", logradouros.size());

		// A TreeMap sorts its keys, so the body lists bairros, cidades, logradouros and
		// tiposlogradouro in that order whatever the insertion order.
		Map<String, Object> result = new TreeMap<>();

		result.put("cidades", cidades);
		result.put("bairros", bairros);
		result.put("tiposlogradouro", tipoLogradouro);
		result.put("logradouros", logradouros);

		return ResponseEntity.ok(result);
	}

	/**
	 * Both parameters are Optional, so either may be omitted. since is parsed as an ISO date such
	 * as 2020-01-31 and passed on, empty or not, to the cadastro and owner finders; the lookup
	 * tables below are fetched without it.
	 */
	@GetMapping
	public ResponseEntity<Map<String, List<Map<String, Object>>>> getPackage(
			@RequestParam(value = "since") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) Optional<LocalDate> since,
			@RequestParam(value = "incluiCadastroRural") Optional<Boolean> incluiCadastroRural){

		LOGGER.info("Consulta de integração do ITBI - buscando alterações desde {}", since);
		List<Map<String, Object>> cadastros = repository.findAllCadastros(TipoCadastro.IMOBILIARIO, since);
		LOGGER.debug("Foram encontrados {} cadastroimobiliario", cadastros.size());
		List<Map<String, Object>> proprietarios = repository.findAllProprietariosPorTipoCadastro(since, TipoCadastro.IMOBILIARIO);
		LOGGER.debug("Foram encontrados {} proprietarios", proprietarios.size());

		// groupingBy throws NullPointerException if any owner row has no idCadastro. Keys are
		// compared with equals, so idCadastro and the cadastro's id must hold the same type to
		// match.
		Map<Object, List<Map<String, Object>>> groupedByCadastro =
			proprietarios.stream().collect(Collectors.groupingBy(item -> item.get("idCadastro")));

		// This mutates the repository's row maps in place, so they must accept put. Example:
		// owners with idCadastro 7, 7 and 9 give {7=[a,b], 9=[c]}; cadastro 7 gets [a,b], and
		// cadastro 8 gets null because it has no group.
		cadastros.forEach(cadastro -> cadastro.put("proprietarios", groupedByCadastro.get(cadastro.get("id"))));

		Map<String, List<Map<String, Object>>> result = new TreeMap<>();

		//Sem filtro de data
		result.put("tipoitbi", repository.findAllTipoItbi());
		LOGGER.debug("Foram encontrados {} tipoitbi", result.get("tipoitbi").size());
		result.put("tiposegmento", repository.findAllTipoSegmento());
		LOGGER.debug("Foram encontrados {} tiposegmento", result.get("tiposegmento").size());
		result.put("tipovinculo", repository.findAllTipoVinculo());
		LOGGER.debug("Foram encontrados {} tipovinculo", result.get("tipovinculo").size());
		result.put("cadastroimobiliario", cadastros);
		result.put("parametroitbi", repository.findAllParametrosItbi());
		LOGGER.debug("Foram encontrados {} parametroitbi", result.get("parametroitbi").size());

		// Rural data is added only when incluiCadastroRural is true. When it is absent or false,
		// both rural queries are skipped and the cadastroRural key is left out rather than set
		// empty. Because of its uppercase R, that key sorts before cadastroimobiliario.
		if(incluiCadastroRural.orElse(false)) {
			List<Map<String, Object>> cadastrosRurais = repository.findAllCadastros(TipoCadastro.RURAL, since);
			result.put("cadastroRural", cadastrosRurais);
			LOGGER.debug("Foram encontrados {} cadastros rurais", result.get("cadastroRural").size());
			List<Map<String, Object>> proprietariosRural = repository.findAllProprietariosPorTipoCadastro(since, TipoCadastro.RURAL);
			LOGGER.debug("Foram encontrados {} proprietarios de cadastro rurais", proprietariosRural.size());

			Map<Object, List<Map<String, Object>>> groupedByCadastroRural =
					proprietariosRural.stream().collect(Collectors.groupingBy(item -> item.get("idCadastro")));

			cadastrosRurais.forEach(cadastroRural -> cadastroRural.put("proprietarios", groupedByCadastroRural.get(cadastroRural.get("id"))));
		}

		LOGGER.info("Consulta de integração do ITBI - finalizada requisição de busca de alterações do tributos.");
		return ResponseEntity.ok(result);
	}

}
