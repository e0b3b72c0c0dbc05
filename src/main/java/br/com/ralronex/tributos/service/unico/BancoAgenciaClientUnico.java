/*
 * Reads banks, agencies and a person's bank accounts from the único REST API, and adds an account
 * to a person with a JSON Patch request, forwarding the logged-in user's token as a bearer header.
 * Both searches go through buscar, with an RSQL filter from montarRsqlBanco or montarRsqlAgencia
 * and a page size of TAMANHO_BUSCA. Account creation builds the payload, patches the person, then
 * picks the new account out of the returned person. HTTP failures become EloValidationException or
 * UnicoClientException.
 */
package br.com.ralronex.tributos.service.unico;

import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.json.update.JsonUpdateOperation;
import br.com.ralronex.core.json.update.JsonUpdatePartial;
import br.com.ralronex.core.utils.SecurityUtils;
import br.com.ralronex.tributos.dto.devolucaocredito.ContaUnicoRequestDTO;
import br.com.ralronex.unico.client.dto.AgenciaDTO;
import br.com.ralronex.unico.client.dto.BancoDTO;
import br.com.ralronex.unico.client.dto.PessoaBancoDTO;
import br.com.ralronex.unico.client.dto.PessoaDTO;
import br.com.ralronex.unico.exception.UnicoClientException;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URI;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestClientResponseException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Consulta dados do módulo único (bancos, agências e contas) reaproveitando o token
 * do usuário logado.
 */
@Service
public class BancoAgenciaClientUnico {

	private static final Logger LOGGER = LoggerFactory.getLogger(BancoAgenciaClientUnico.class);
	private static final int TAMANHO_BUSCA = 20;

	private final RestTemplate restTemplate;
	private final ObjectMapper objectMapper = new ObjectMapper();
	private final String unicoApiUrl;

	private static final String PREFIXO_BEARER = "Bearer ";

	public BancoAgenciaClientUnico(RestTemplate restTemplate,
			@Value("${eureka-host:http://localhost:8761}") String eurekaHost) {
		this.restTemplate = restTemplate;
		// The base URL is the eureka-host property with /unico-api appended, and every request
		// path is concatenated onto it.
		this.unicoApiUrl = eurekaHost + "/unico-api";
	}

	public List<BancoDTO> buscarBancos(String termo) {
		RestPage<BancoDTO> page = buscar("/rest/bancos", montarRsqlBanco(termo),
				new ParameterizedTypeReference<RestPage<BancoDTO>>() {});
		// Entries with a null id are dropped, so every bank returned to callers has an id.
		return page.getContent().stream()
				.filter(b -> nonNull(b.getId()))
				.collect(Collectors.toList());
	}

	public List<AgenciaDTO> buscarAgencias(Long bancoIdUnico, String termo) {
		// A null bank id returns an empty list without any HTTP call, because the agency filter is
		// built around a bank id.
		if (isNull(bancoIdUnico)) {
			return List.of();
		}

		RestPage<AgenciaDTO> page = buscar("/rest/agencias", montarRsqlAgencia(bancoIdUnico, termo),
				new ParameterizedTypeReference<RestPage<AgenciaDTO>>() {});
		return page.getContent().stream()
				.filter(a -> nonNull(a.getId()))
				.collect(Collectors.toList());
	}

	public List<PessoaBancoDTO> buscarContasPessoa(Long idUnicoPessoa) {
		// The person id is concatenated into the path. A null body or a null bancosPessoa list
		// gives an empty list.
		URI uri = UriComponentsBuilder.fromHttpUrl(unicoApiUrl + "/rest/pessoas/" + idUnicoPessoa)
				.build()
				.encode()
				.toUri();

		try {
			ResponseEntity<PessoaDTO> response = restTemplate.exchange(uri, HttpMethod.GET,
					new HttpEntity<>(montarHeaders()), PessoaDTO.class);

			PessoaDTO pessoa = response.getBody();
			return nonNull(pessoa) && nonNull(pessoa.getBancosPessoa()) ? pessoa.getBancosPessoa() : List.of();
		} catch (RestClientException ex) {
			LOGGER.error("Erro ao carregar contas do contribuinte {} no único.", idUnicoPessoa, ex);
			throw new EloValidationException("Não foi possível carregar as contas do contribuinte no Único.");
		}
	}

	public PessoaBancoDTO criarContaBancaria(Long idUnicoPessoa, ContaUnicoRequestDTO dto, Long idUnicoEntidade) {
		// The request body is a one-operation JSON Patch that adds the account payload, built as a
		// JSON string, at /bancosPessoa.
		JsonUpdatePartial patch = new JsonUpdatePartial();
		patch.setOp(JsonUpdateOperation.ADD);
		patch.setPath("/bancosPessoa");
		patch.setValue(montarPayloadConta(dto, idUnicoEntidade));

		URI uri = UriComponentsBuilder.fromHttpUrl(unicoApiUrl + "/rest/pessoas/" + idUnicoPessoa)
				.build()
				.encode()
				.toUri();

		HttpHeaders headers = montarHeaders();
		headers.setContentType(MediaType.valueOf("application/json-patch+json"));

		try {
			ResponseEntity<PessoaDTO> response = restTemplate.exchange(uri, HttpMethod.PATCH,
					new HttpEntity<>(List.of(patch), headers), PessoaDTO.class);
			return localizarContaCriada(response.getBody(), dto);
		} catch (RestClientResponseException ex) {
			LOGGER.error("Erro ao cadastrar conta bancária no único [{}]: {}",
					ex.getRawStatusCode(), ex.getResponseBodyAsString());
			String mensagem = extrairMensagemErroUnico(ex.getResponseBodyAsString());
			throw new EloValidationException(StringUtils.isNotBlank(mensagem)
					? mensagem
					: "Não foi possível cadastrar a conta bancária no Único.");
		} catch (RestClientException ex) {
			LOGGER.error("Erro ao cadastrar conta bancária no único.", ex);
			throw new EloValidationException("Não foi possível cadastrar a conta bancária no Único.");
		}
	}

	/**
	 * Extrai mensagens legíveis do corpo de erro da API do Único
	 * (ex.: { "violations": [ { "message": "..." } ] } ou { "message": "..." }).
	 */
	static String extrairMensagemErroUnico(String body) {
		// Never throws: blank input, unparseable JSON or a body with no usable message all give
		// null, and the caller then falls back to a generic message.
		if (StringUtils.isBlank(body)) {
			return null;
		}

		try {
			JsonNode root = new ObjectMapper().readTree(body);

			// All non-blank violation messages are joined with "; ", so two violations with
			// messages A and B give "A; B". If the array holds no usable message, the top-level
			// message is tried next.
			JsonNode violations = root.path("violations");
			if (violations.isArray() && violations.size() > 0) {
				List<String> mensagens = new ArrayList<>();
				violations.forEach(v -> {
					String m = v.path("message").asText(null);
					if (StringUtils.isNotBlank(m)) {
						mensagens.add(m);
					}
				});

				if (!mensagens.isEmpty()) {
					return String.join("; ", mensagens);
				}
			}

			String message = root.path("message").asText(null);
			return StringUtils.isNotBlank(message) ? message : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** Após o PATCH em /bancosPessoa, localiza a conta recém-criada na resposta. */
	private PessoaBancoDTO localizarContaCriada(PessoaDTO pessoa, ContaUnicoRequestDTO dto) {
		List<PessoaBancoDTO> bancos = nonNull(pessoa) && nonNull(pessoa.getBancosPessoa())
				? pessoa.getBancosPessoa()
				: List.of();

		// Among the accounts that match by number and agency, the highest id is taken as the new
		// one, with null ids sorting lowest; ids 10 and 15 give 15. A null person or list, or no
		// match at all, throws because the creation cannot be confirmed.
		return bancos.stream()
				.filter(banco -> combina(banco, dto))
				.max(Comparator.comparing(PessoaBancoDTO::getId, Comparator.nullsFirst(Comparator.naturalOrder())))
				.orElseThrow(() -> new UnicoClientException(
						"A conta foi enviada ao Único, mas não foi possível confirmar o cadastro."));
	}

	private boolean combina(PessoaBancoDTO banco, ContaUnicoRequestDTO dto) {
		// Only the account number and agency id are compared; the bank id is not checked.
		// Objects.equals makes two null account numbers count as equal.
		if (isNull(banco.getConta())) {
			return false;
		}

		boolean mesmaConta = Objects.equals(banco.getConta().getConta(), dto.getConta());
		boolean mesmaAgencia = nonNull(banco.getConta().getAgencia())
				&& Objects.equals(banco.getConta().getAgencia().getId(), dto.getAgenciaIdUnico());
		return mesmaConta && mesmaAgencia;
	}

	private String montarPayloadConta(ContaUnicoRequestDTO dto, Long idUnicoEntidade) {
		ObjectNode root = objectMapper.createObjectNode();

		root.putArray("codigosTCE")
				.addObject()
				.putObject("entidade")
				.put("id", idUnicoEntidade);

		root.put("contaSalario", false);

		ObjectNode conta = root.putObject("conta");
		ObjectNode agencia = conta.putObject("agencia");
		agencia.put("id", dto.getAgenciaIdUnico());
		agencia.put("codigo", dto.getAgenciaCodigo());
		agencia.putObject("banco").put("id", dto.getBancoIdUnico());

		conta.put("conta", dto.getConta());
		// A blank account type defaults to "1", and operacao is left out entirely when it is
		// blank.
		conta.put("tipoConta", StringUtils.defaultIfBlank(dto.getTipoConta(), "1"));

		if (StringUtils.isNotBlank(dto.getOperacao())) {
			conta.put("operacao", dto.getOperacao());
		}

		// Without an opening date, today's date is sent as ISO yyyy-MM-dd text. principal is true
		// only when the DTO holds Boolean.TRUE, so null becomes false.
		LocalDate dataAbertura = nonNull(dto.getDataAbertura()) ? dto.getDataAbertura() : LocalDate.now();
		conta.put("dataAbertura", dataAbertura.toString());
		conta.put("principal", Boolean.TRUE.equals(dto.getPrincipal()));

		try {
			return objectMapper.writeValueAsString(root);
		} catch (Exception ex) {
			throw new UnicoClientException("Erro ao montar os dados da conta bancária para o Único.", ex);
		}
	}

	private String montarRsqlBanco(String termo) {
		// A blank term yields id=gt=0, which matches every bank with a positive id, so the search
		// returns the first page sorted by description.
		if (StringUtils.isBlank(termo)) {
			return "id=gt=0";
		}

		String valor = escaparRsql(termo.trim());
		// A numeric term matches either the exact code or the description, since the comma is OR
		// in RSQL; "12" gives codigo==12,descricao=='*12*'. Any other term searches only the
		// description, with wildcards.
		if (StringUtils.isNumeric(valor)) {
			return String.format("codigo==%s,descricao=='*%s*'", valor, valor);
		}
		return String.format("descricao=='*%s*'", valor);
	}

	private String montarRsqlAgencia(Long bancoIdUnico, String termo) {
		String base = String.format("banco.id==%d", bancoIdUnico);
		if (StringUtils.isBlank(termo)) {
			return base;
		}

		String valor = escaparRsql(termo.trim());
		// The semicolon is RSQL AND, so bank 5 with term 12 gives
		// banco.id==5;(codigo=='*12*',descricao=='*12*').
		return String.format("%s;(codigo=='*%s*',descricao=='*%s*')", base, valor, valor);
	}

	/** Escapa barras e aspas simples para o termo não sair do valor entre aspas no RSQL. */
	private String escaparRsql(String valor) {
		// Backslashes are doubled before quotes are escaped, so the backslash added in front of
		// each quote is not doubled again; O'Neil becomes O\'Neil.
		return valor.replace("\\", "\\\\").replace("'", "\\'");
	}

	private <T> RestPage<T> buscar(String path, String search, ParameterizedTypeReference<RestPage<T>> tipo) {
		// The filter goes in as a URI template variable. Because encode() runs before
		// buildAndExpand, Spring strictly encodes the expanded value, so characters such as '&',
		// ';' and '=' are percent-encoded and the whole filter arrives as the single search
		// parameter.
		URI uri = UriComponentsBuilder.fromHttpUrl(unicoApiUrl + path)
				.queryParam("search", "{search}")
				.queryParam("size", TAMANHO_BUSCA)
				.queryParam("sort", "descricao")
				.encode()
				.buildAndExpand(search)
				.toUri();

		try {
			ResponseEntity<RestPage<T>> response = restTemplate.exchange(uri, HttpMethod.GET,
					new HttpEntity<>(montarHeaders()), tipo);
			RestPage<T> body = response.getBody();
			return nonNull(body) ? body : new RestPage<>();
		} catch (RestClientException ex) {
			LOGGER.error("Erro ao consultar {} no único. [{}]", path, ex.getMessage(), ex);
			throw new UnicoClientException("Não foi possível consultar dados bancários no único.", ex);
		}
	}

	private HttpHeaders montarHeaders() {
		HttpHeaders headers = new HttpHeaders();
		String token = SecurityUtils.getToken();
		// No token means no Authorization header. A leading "Bearer " is stripped because
		// setBearerAuth adds that prefix itself, and keeping it would double it.
		if (nonNull(token)) {
			headers.setBearerAuth(token.startsWith(PREFIXO_BEARER)
					? token.substring(PREFIXO_BEARER.length())
					: token);
		}
		return headers;
	}

	/**
	 * Holds only the content list of a page response; other page fields are ignored. setContent
	 * replaces a null list with an empty one, so getContent never returns null.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	private static class RestPage<T> {

		private List<T> content = new ArrayList<>();

		public List<T> getContent() {
			return content;
		}

		public void setContent(List<T> content) {
			this.content = nonNull(content) ? content : new ArrayList<>();
		}
	}
}
