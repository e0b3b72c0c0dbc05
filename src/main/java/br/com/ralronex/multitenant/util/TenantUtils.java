package br.com.ralronex.multitenant.util;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Obtém o id do tenant a partir do host da requisição.
 */
public final class TenantUtils {

	private TenantUtils() {
	}

	/**
	 * O id do tenant é o primeiro rótulo do host, em minúsculas: o host encaminhado (X-FORWARDED-HOST) quando
	 * informado, senão o nome do servidor. Exemplo: "Cidade.example.com" dá "cidade".
	 *
	 * @param serverName    nome do servidor da requisição (cabeçalho Host)
	 * @param forwardedHost cabeçalho X-FORWARDED-HOST (pode ser nulo)
	 * @return id do tenant
	 */
	public static String getTenantId(String serverName, String forwardedHost) {
		final String host = StringUtils.defaultIfBlank(forwardedHost, serverName);
		return StringUtils.substringBefore(StringUtils.trimToEmpty(host), ".").toLowerCase(Locale.ROOT);
	}
}
