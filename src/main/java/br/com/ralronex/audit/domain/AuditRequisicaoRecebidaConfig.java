package br.com.ralronex.audit.domain;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.http.HttpMethod;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AuditRequisicaoRecebidaConfig {

    /**
     * Nome do serviço externo (constante de um enum de serviços da aplicação)
     */
    private String servico;

    private String operacao;

    private String endpointUrl;

    private HttpMethod metodoHttp;

    private Object parametrosConsulta;

    private Integer statusHttp;

    private Long tempoRespostaMs;

    /**
     * Primitive, so it stays false unless set, even when built through the builder or no-args
     * constructor.
     */
    private boolean sucesso;
}
