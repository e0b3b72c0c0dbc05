/*
 * Works out which integration a request belongs to from its path relative to the context.
 * AuditoriaUtils.mapServicoPorPath picks a TipoServicoExterno for that path. Matched requests run
 * the chain on a ContentCachingRequestWrapper, so the body read downstream can be recovered
 * afterwards. Timing and auditing sit in a finally block, so a record is attempted even when the
 * chain throws. Errors raised while auditing are only logged and never reach the caller.
 */
package br.com.ralronex.tributos.security;

import br.com.ralronex.ServicoExternoAuditoriaWrapper;
import br.com.ralronex.tributos.enums.auditoria.TipoServicoExterno;
import br.com.ralronex.tributos.util.auditoria.AuditoriaUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.filter.OncePerRequestFilter;
import org.springframework.web.util.ContentCachingRequestWrapper;

/**
 * Filtro de auditoria para requisições recebidas de serviços externos.
 *
 * <p>Captura o corpo da requisição, o status da resposta e o tempo de processamento,
 * e os publica por meio do {@link ServicoExternoAuditoriaWrapper}.</p>
 *
 * <p>Requisições que não pertençam a nenhum dos grupos de integração
 * são simplesmente ignoradas pelo filtro.</p>
 */
@AllArgsConstructor
@Slf4j
public class AuditoriaIntegracaoRecebidaFilter extends OncePerRequestFilter {

    private final ServicoExternoAuditoriaWrapper auditoriaWrapper;

    @Override
    protected void doFilterInternal(HttpServletRequest request,
                                    HttpServletResponse response,
                                    FilterChain chain) throws ServletException, IOException {

        // An empty result means the path belongs to no integration group, and such requests skip
        // wrapping and timing entirely.
        Optional<TipoServicoExterno> servico = AuditoriaUtils.mapServicoPorPath(AuditoriaUtils.caminhoRelativoAoContexto(request));

        if (servico.isEmpty()) {
            log.debug("Requisição {} {} não pertence a nenhum grupo de integração; auditoria ignorada",
                    request.getMethod(), request.getRequestURI());
            chain.doFilter(request, response);
            return;
        }

        log.debug("Interceptando requisição de integração para auditoria: serviço={}, {} {}",
                servico.get(), request.getMethod(), request.getRequestURI());

        // The wrapper caches only the bytes downstream code actually reads, so the body is
        // available after the chain returns; a body nobody consumed is recorded as empty.
        ContentCachingRequestWrapper requestWrapper = new ContentCachingRequestWrapper(request);

        // Wall-clock milliseconds around the whole remaining chain; e.g. a start at 1000 and an
        // end at 1250 record 250 ms.
        long inicio = System.currentTimeMillis();
        try {
            chain.doFilter(requestWrapper, response);
        } finally {
            long tempoMs = System.currentTimeMillis() - inicio;
            // Because this runs in finally, a downstream exception is still audited, using
            // whatever status the response holds at that moment.
            auditar(requestWrapper, response, servico.get(), tempoMs);
        }
    }

    private void auditar(ContentCachingRequestWrapper request,
                         HttpServletResponse response,
                         TipoServicoExterno servico,
                         long tempoMs) {
        try {
            byte[] bodyBytes = request.getContentAsByteArray();
            // The cached bytes are decoded as UTF-8; the bodyBytes value logged next is the string
            // length in characters, which is smaller than the byte count for multi-byte text.
            String body = new String(bodyBytes, StandardCharsets.UTF_8);

            log.debug("Auditando requisição recebida: serviço={}, {} {}, status={}, tempo={}ms, bodyBytes={}",
                    servico, request.getMethod(), request.getRequestURI(),
                    response.getStatus(), tempoMs, body.length());

            var config = AuditoriaUtils.createRequisicaoRecebidaConfig(
                    request, servico, response.getStatus(), tempoMs, body);

            auditoriaWrapper.auditarRequisicaoRecebida(config);
            log.debug("Auditoria publicada com sucesso para serviço={} ({})", servico, request.getRequestURI());
        } catch (Exception e) {
            log.error("Erro ao auditar requisição recebida na integração {} ({})", servico, request.getRequestURI(), e);
        }
    }

}
