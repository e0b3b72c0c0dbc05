package br.com.ralronex.multitenant.utils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;

/**
 * Escrita de respostas de erro em JSON diretamente na resposta HTTP (usada pelos filtros).
 */
public final class ResponseUtils {

	private ResponseUtils() {
	}

	/**
	 * Escreve um erro JSON ({@code timestamp, status, error, message}) com o status informado.
	 *
	 * @param response     resposta HTTP
	 * @param objectMapper mapper do corpo
	 * @param status       status da resposta
	 * @param message      mensagem do erro
	 * @throws IOException falha na escrita
	 */
	public static void sendError(HttpServletResponse response, ObjectMapper objectMapper, HttpStatus status,
			String message) throws IOException {
		final Map<String, Object> body = new LinkedHashMap<>();
		body.put("timestamp", Instant.now().toString());
		body.put("status", status.value());
		body.put("error", status.getReasonPhrase());
		body.put("message", message);

		response.setStatus(status.value());
		response.setContentType(MediaType.APPLICATION_JSON_VALUE);
		response.setCharacterEncoding(StandardCharsets.UTF_8.name());
		objectMapper.writeValue(response.getWriter(), body);
	}
}
