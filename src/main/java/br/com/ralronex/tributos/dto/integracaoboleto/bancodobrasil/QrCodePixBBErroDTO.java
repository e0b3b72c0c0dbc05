/*
 * Plain holder of five text fields; Lombok @Data generates getters, setters, equals, hashCode and
 * toString.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil;

import lombok.Data;

@Data
public class QrCodePixBBErroDTO {
    private String codigo;
    private String versao;
    private String mensagem;
    private String providencia;
    private String ocorrencia;
}
