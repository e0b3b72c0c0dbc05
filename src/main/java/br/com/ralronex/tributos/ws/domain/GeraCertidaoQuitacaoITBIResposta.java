/*
 * Response holder. Lombok @Data generates its getters, setters, equals, hashCode and toString.
 */
package br.com.ralronex.tributos.ws.domain;

import lombok.Data;

@Data
public class GeraCertidaoQuitacaoITBIResposta {

    private Long exercicio;
    private Long tipoDocumento;
    private Long documento;
    private String retorno;

}
