package br.com.ralronex.audit.domain;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.http.HttpMethod;

/**
 * Descrição de uma chamada a um serviço externo que será auditada: serviço, operação, endpoint, método e parâmetros.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AuditServicoExternoConfig {

    /**
     * Nome do serviço externo (constante de um enum de serviços da aplicação)
     */
    private String servico;

    private String operacao;

    private String endpointUrl;

    private HttpMethod metodoHttp;

    private Object parametrosConsulta;
}
