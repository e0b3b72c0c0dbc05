/*
 * Plain data holder whose Lombok @Data generates getters, setters, equals, hashCode and toString
 * for its five fields.
 */
package br.com.ralronex.tributos.dto;

import lombok.Data;

@Data
public class OpcaoDebitoAutomaticoDTO {

    private Long codigoDebitoAutomatico;
    private Long exercicio;
    private Long formaPagamento;
    private String formaPagamentoDesc;
    private Long guiaRecolhimento;
}
