/*
 * Query-parameter holder bound by ImprimeCarneResource, which reads only getCarne. Lombok @Data
 * supplies accessors.
 */
package br.com.ralronex.tributos.ws.domain;

import lombok.Data;

@Data
public class ImprimeCarneEnvio {

    private String userKey;
    private Long carne;
    private Long exercicio;
    private Long formaPagamento;
    private Integer parcelaInicial;
    private Integer parcelaFinal;

}
