package br.com.ralronex.multitenant.filter;

import br.com.ralronex.multitenant.client.TenantClient;
import br.com.ralronex.multitenant.domain.Tenant;

import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.util.AntPathMatcher;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Filtro utilizado para localizar o tenant com base nas informações de cabeçalho da requisição.
 * <br/> Antes do fluxo principal, este filtro executa uma consulta no owner para validar o tenant.
 */
public class TenantPreAuthFilter extends OncePerRequestFilter {

	static final String FORWARDED_HEADER = "X-FORWARDED-HOST";
	static final String TENANT_IDENTIFIER = "X-TENANT-ID";

	private final Logger log = LoggerFactory.getLogger(TenantPreAuthFilter.class);

	private final TenantClient tenantClient;

	private final List<String> whiteList;

	public final static AntPathMatcher PATH_MATCHER = new AntPathMatcher();

	public TenantPreAuthFilter(TenantClient tenantClient, List<String> whiteList) {
		this.tenantClient = tenantClient;
		this.whiteList = whiteList;
	}

	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
			throws ServletException, IOException {

		if (log.isDebugEnabled()) {
			logDebugRequest(request);
		}

		if (isInWhiteList(request)) {
			filterChain.doFilter(request, response);
			return;
		}

		String tenantId = getTenantId(request);

		Optional<Tenant> tenant;
		try {
			tenant = tenantClient.getTenant(tenantId);
		} catch (Exception e) {
			sendForbiddenError(response, "%s", e.getMessage());
			return;
		}

		if (!tenant.isPresent()) {
			sendForbiddenError(response,
					"O tenant [%s] não está registrado. Não será possível prosseguir.", tenantId);
			return;
		}

		if (!tenant.get().isAtivo()) {
			sendForbiddenError(response, "O tenant [%s] não está ativo", tenantId);
			return;
		}

        TenantContextHolder.setTenant(tenant.get());

		try {
			request.setAttribute(TENANT_IDENTIFIER, tenantId);
			filterChain.doFilter(request, response);
		} finally {
			TenantContextHolder.resetTenant();
		}

	}

	private boolean isInWhiteList(HttpServletRequest request) {
		for (String pattern : whiteList) {
			if (PATH_MATCHER.match(pattern, request.getRequestURI())) {
				return true;
			}
		}
		return false;
	}

	private void logDebugRequest(HttpServletRequest request) {
		log.debug("Recebendo requisição. Remote address:[{}] Remote host:[{}]",
				StringUtils.stripToEmpty(request.getRemoteAddr()), StringUtils.stripToEmpty(request.getRemoteHost()));
		log.debug("Iniciando tenant filter para a requisição {}: {}",
				StringUtils.stripToEmpty(request.getMethod()), StringUtils.stripToEmpty(request.getRequestURL().toString()));
		Enumeration<String> headerNames = request.getHeaderNames();
		StringBuilder builder = new StringBuilder();
        while (headerNames.hasMoreElements()) {
            String headerName = headerNames.nextElement();
            builder.append(headerName).append(':').append(request.getHeader(headerName))
                    .append(System.lineSeparator());
        }
		log.debug("Headers => {}", builder.toString());
	}

	/**
	 * Envio da mensagem (parcialmente formatada) de acesso negado.
	 *
	 * @param response resposta do serviço
	 * @param message mensagem, formatada parcialmente, que descreve o acesso negado ao serviço
	 * @param vars variáveis de formatação da mensagem
	 * @throws IOException não foi possível enviar a mensagem de erro
	 */
	private void sendForbiddenError(HttpServletResponse response, String message, String... vars) throws IOException {
		String interpolatedMessage = String.format(message, (Object[]) vars);
		log.error(interpolatedMessage);
		response.sendError(HttpStatus.FORBIDDEN.value(), interpolatedMessage);
	}

	/**
	 * Obtém o tenant id baseado no host da requisição. Em localhost, devolve o tenant padrão.
	 *
	 * @param request requisição
	 * @return tenant id
	 */
	private String getTenantId(HttpServletRequest request) {
		String host = StringUtils.defaultIfBlank(request.getHeader(FORWARDED_HEADER), request.getServerName());

		if ("localhost".equalsIgnoreCase(host) || host.startsWith("localhost:")) {
			log.debug("Aplicação rodando no ambiente de desenvolvimento: {}", host);
			return tenantClient.getDefaultTenant();
		}

		return StringUtils.substringBefore(host, ".").toLowerCase(Locale.ROOT);
	}

}
