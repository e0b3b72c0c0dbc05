package br.com.ralronex;

import br.com.ralronex.audit.domain.AuditRequisicaoRecebidaConfig;
import br.com.ralronex.audit.domain.AuditServicoExternoConfig;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestClientResponseException;

/**
 * Executa chamadas a serviços externos registrando a auditoria (serviço, operação, endpoint, parâmetros, status,
 * tempo e sucesso) e registra a auditoria das requisições recebidas de serviços externos. Os registros vão, em
 * JSON, para o log {@code br.com.ralronex.audit}.
 */
public class ServicoExternoAuditoriaWrapper {

    private static final Logger AUDIT_LOG = LoggerFactory.getLogger("br.com.ralronex.audit");

    private final ObjectMapper objectMapper;

    public ServicoExternoAuditoriaWrapper(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    /**
     * Executa a chamada e audita o seu resultado; uma falha é auditada e relançada sem alteração.
     *
     * @param config  descrição da chamada
     * @param chamada a chamada ao serviço externo
     * @return o retorno da chamada
     */
    public <T> T executarComAuditoria(AuditServicoExternoConfig config, Supplier<T> chamada) {
        final long inicio = System.currentTimeMillis();
        try {
            final T resultado = chamada.get();
            final Integer status = resultado instanceof ResponseEntity
                    ? ((ResponseEntity<?>) resultado).getStatusCodeValue() : null;
            registrarChamada(config, status, System.currentTimeMillis() - inicio, true, null);
            return resultado;
        } catch (RuntimeException e) {
            final Integer status = e instanceof RestClientResponseException
                    ? ((RestClientResponseException) e).getRawStatusCode() : null;
            registrarChamada(config, status, System.currentTimeMillis() - inicio, false, e.getMessage());
            throw e;
        }
    }

    /**
     * Registra a auditoria de uma requisição recebida de um serviço externo.
     *
     * @param config dados da requisição e da resposta
     */
    public void auditarRequisicaoRecebida(AuditRequisicaoRecebidaConfig config) {
        final Map<String, Object> registro = new LinkedHashMap<>();
        registro.put("tipo", "REQUISICAO_RECEBIDA");
        registro.put("servico", config.getServico());
        registro.put("operacao", config.getOperacao());
        registro.put("endpointUrl", config.getEndpointUrl());
        registro.put("metodoHttp", config.getMetodoHttp());
        registro.put("parametrosConsulta", config.getParametrosConsulta());
        registro.put("statusHttp", config.getStatusHttp());
        registro.put("tempoRespostaMs", config.getTempoRespostaMs());
        registro.put("sucesso", config.isSucesso());
        publicar(registro);
    }

    private void registrarChamada(AuditServicoExternoConfig config, Integer statusHttp, long tempoMs, boolean sucesso,
            String erro) {
        final Map<String, Object> registro = new LinkedHashMap<>();
        registro.put("tipo", "CHAMADA_SERVICO_EXTERNO");
        registro.put("servico", config.getServico());
        registro.put("operacao", config.getOperacao());
        registro.put("endpointUrl", config.getEndpointUrl());
        registro.put("metodoHttp", config.getMetodoHttp());
        registro.put("parametrosConsulta", config.getParametrosConsulta());
        registro.put("statusHttp", statusHttp);
        registro.put("tempoRespostaMs", tempoMs);
        registro.put("sucesso", sucesso);
        registro.put("erro", erro);
        publicar(registro);
    }

    private void publicar(Map<String, Object> registro) {
        String json;
        try {
            json = objectMapper.writeValueAsString(registro);
        } catch (Exception e) {
            // Parameters Jackson cannot write are recorded by their text instead.
            registro.put("parametrosConsulta", String.valueOf(registro.get("parametrosConsulta")));
            try {
                json = objectMapper.writeValueAsString(registro);
            } catch (Exception ex) {
                json = registro.toString();
            }
        }
        AUDIT_LOG.info(json);
    }
}
