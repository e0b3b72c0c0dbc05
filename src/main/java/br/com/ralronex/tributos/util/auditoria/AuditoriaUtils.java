package br.com.ralronex.tributos.util.auditoria;

import br.com.ralronex.audit.domain.AuditRequisicaoRecebidaConfig;
import br.com.ralronex.audit.domain.AuditServicoExternoConfig;
import br.com.ralronex.tributos.enums.auditoria.TipoServicoExterno;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpMethod;

/**
 * Utilitário estático para auditoria. Centraliza a criação de configurações de auditoria
 * para os serviços externos do projeto.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class AuditoriaUtils {

	/** Limite (em caracteres) do body persistido nas requisições recebidas. */
	static final int LIMITE_BODY = 4096;

	/**
	 * Appended after the cut, so a truncated body is at most 4096 + 13 = 4109 characters long.
	 */
	private static final String TRUNCADO = "...[truncado]";
	private static final String MASCARA = "***";

	/** Prefixo do path HTTP (após o context-path) → serviço. */
	private static final Map<String, TipoServicoExterno> SERVICO_POR_PREFIXO = new LinkedHashMap<>();

	static {
		// Lookup takes the first entry whose key starts the path, in insertion order. The match is
		// a plain prefix test, so "/api/webissx" also maps to WEBISS. A key that is a prefix of
		// another key must come after it.
		SERVICO_POR_PREFIXO.put("/api/elogeo", TipoServicoExterno.GEO);
		SERVICO_POR_PREFIXO.put("/api/integracaoprocuradoria", TipoServicoExterno.PROCURADORIA);
		SERVICO_POR_PREFIXO.put("/api/integracao-imply", TipoServicoExterno.DEBITOS);
		SERVICO_POR_PREFIXO.put("/api/webiss", TipoServicoExterno.WEBISS);
		// Específico primeiro (match por startsWith, ordem de inserção).
		SERVICO_POR_PREFIXO.put("/api/integracao/parcelamentos", TipoServicoExterno.PARCELAMENTOS);
		SERVICO_POR_PREFIXO.put("/api/requerimento-integrado", TipoServicoExterno.REQUERIMENTO_INTEGRADO);
		SERVICO_POR_PREFIXO.put("/api/integracao-aprova", TipoServicoExterno.APROVA);
		SERVICO_POR_PREFIXO.put("/api/integracao-branef", TipoServicoExterno.BRANEF);
		SERVICO_POR_PREFIXO.put("/api/integracaofintelsgo", TipoServicoExterno.ECITY);
	}

	/** CNPJ (numérico ou alfanumérico), com ou sem pontuação; os dois dígitos verificadores são numéricos. */
	private static final Pattern CNPJ = Pattern.compile("[A-Za-z\\d]{2}\\.?[A-Za-z\\d]{3}\\.?[A-Za-z\\d]{3}/?[A-Za-z\\d]{4}-?\\d{2}");

	/** CPF: {@code \d{3}.\d{3}.\d{3}-\d{2}} (com ou sem pontuação). */
	private static final Pattern CPF = Pattern.compile("\\d{3}\\.?\\d{3}\\.?\\d{3}-?\\d{2}");

    /**
     * Builds the configuration for the NEGATIVACAO service. Endpoint, method, operation and query
     * parameters pass through unchanged.
     */
    public static AuditServicoExternoConfig createNegativacaoAuditoriaConfig(Object parametrosConsulta, String operacao, String endpointUrl, HttpMethod metodoHttp) {
        return AuditServicoExternoConfig.builder()
                .servico(TipoServicoExterno.NEGATIVACAO.name())
                .operacao(operacao)
                .endpointUrl(endpointUrl)
                .metodoHttp(metodoHttp)
                .parametrosConsulta(parametrosConsulta)
                .build();
    }

    /**
     * Same as the negativação builder, but for the SINTER service.
     */
    public static AuditServicoExternoConfig createSinterAuditoriaConfig(Object parametrosConsulta, String operacao, String endpointUrl, HttpMethod metodoHttp) {
        return AuditServicoExternoConfig.builder()
                .servico(TipoServicoExterno.SINTER.name())
                .operacao(operacao)
                .endpointUrl(endpointUrl)
                .metodoHttp(metodoHttp)
                .parametrosConsulta(parametrosConsulta)
                .build();
    }

    /**
     * Mapeia o path HTTP (após o context-path) ao serviço auditado.
     *
     * @param uri path HTTP após o context-path
     * @return o {@link TipoServicoExterno} correspondente, ou vazio se o path não é auditado
     */
    public static Optional<TipoServicoExterno> mapServicoPorPath(String uri) {
        // Blank or null paths are never audited.
        if (StringUtils.isBlank(uri)) {
            return Optional.empty();
        }
        return SERVICO_POR_PREFIXO.entrySet().stream()
                .filter(entry -> uri.startsWith(entry.getKey()))
                .map(Map.Entry::getValue)
                .findFirst();
    }

    /**
     * Prefixos dos endpoints auditados.
     *
     * @return conjunto imutável de prefixos auditados
     */
    public static Set<String> prefixosAuditados() {
        // Read-only view over the live key set. The map is only filled in the static block, so the
        // view does not change afterwards.
        return Collections.unmodifiableSet(SERVICO_POR_PREFIXO.keySet());
    }

    /**
     * Resolve o path HTTP após o context-path — a chave de roteamento do serviço auditado.
     *
     * @param request a requisição HTTP
     * @return o path após o context-path, ou a URI completa se o context-path está vazio
     */
    public static String caminhoRelativoAoContexto(HttpServletRequest request) {
        // A null URI or context path is treated as empty. Example: URI "/tributos/api/webiss/x"
        // with context "/tributos" gives "/api/webiss/x".
        String uri = StringUtils.defaultString(request.getRequestURI());
        String contextPath = StringUtils.defaultString(request.getContextPath());
        // A URI that does not begin with the context path is returned unchanged.
        if (contextPath.isEmpty() || !uri.startsWith(contextPath)) {
            return uri;
        }
        return uri.substring(contextPath.length());
    }

    /**
     * Cria a configuração de auditoria de uma requisição recebida a partir das informações
     * extraídas da requisição/resposta.
     *
     * @param request    a requisição HTTP servida
     * @param servico    o serviço determinado pelo path
     * @param statusHttp o status HTTP da resposta
     * @param tempoMs    o tempo de resposta em milissegundos
     * @param body       o body bruto (antes da mascaração); pode ser {@code null}
     * @return a configuração de auditoria, com PII mascarada e body truncado
     */
    public static AuditRequisicaoRecebidaConfig createRequisicaoRecebidaConfig(HttpServletRequest request, TipoServicoExterno servico, int statusHttp, long tempoMs, String body) {
		Map<String, String> parametros = new LinkedHashMap<>();
		// The query string is masked but not truncated. A missing query is stored as "".
		parametros.put("query", mascararDadosSensiveis(StringUtils.defaultString(request.getQueryString())));
		// Masking runs before truncation, so a CPF or CNPJ crossing the 4096 cut is still seen
		// whole. A null body is stored as "".
		parametros.put("body", truncar(mascararDadosSensiveis(StringUtils.defaultString(body))));

		return AuditRequisicaoRecebidaConfig.builder()
				.servico(servico.name())
				.operacao(String.format("%s %s", request.getMethod(), request.getRequestURI()))
				.endpointUrl(request.getRequestURI())
				.metodoHttp(HttpMethod.valueOf(request.getMethod()))
				.parametrosConsulta(parametros)
				.statusHttp(statusHttp)
				.tempoRespostaMs(tempoMs)
				.sucesso(statusHttp < 400)
				.build();
    }

	/**
	 * Substitui CNPJ e CPF no texto por {@code ***}. CNPJ é verificado antes de CPF para evitar
	 * que o padrão de CPF capture parte de um CNPJ.
	 *
	 * @param texto o texto original; pode ser {@code null} ou em branco
	 * @return o texto com CNPJ/CPF mascarados
	 */
	static String mascararDadosSensiveis(String texto) {
		// Null, empty or whitespace-only input is returned unchanged.
		if (StringUtils.isBlank(texto)) {
			return texto;
		}
		// Example: "12345678000195" is fully masked here. If the CPF pattern ran first it would
		// take the first 11 digits and leave "***195". Any run of 11 digits, with or without
		// punctuation, is also masked by the CPF pattern.
		String resultado = CNPJ.matcher(texto).replaceAll(MASCARA);
		return CPF.matcher(resultado).replaceAll(MASCARA);
	}

	/**
	 * Trunca o texto para no máximo {@link #LIMITE_BODY} caracteres, sinalizando o corte.
	 * Mantém {@code null} como {@code null}.
	 *
	 * @param texto o texto; pode ser {@code null}
	 * @return o texto truncado, se necessário
	 */
	static String truncar(String texto) {
		if (texto == null || texto.length() <= LIMITE_BODY) {
			return texto;
		}
		return texto.substring(0, LIMITE_BODY) + TRUNCADO;
	}
}
