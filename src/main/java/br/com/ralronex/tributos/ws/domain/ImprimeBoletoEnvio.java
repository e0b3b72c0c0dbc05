/*
 * Request holder for printing payment slips. Lombok @Data generates its accessors, equals,
 * hashCode and toString.
 */
package br.com.ralronex.tributos.ws.domain;

import lombok.Data;

@Data
public class ImprimeBoletoEnvio {

    private String boletos;
    private Long exercicio;
    private String tipoRelatorio;
    private Integer relatorio;
    private Long bloqueto;
    private Integer idSequencia;

}
