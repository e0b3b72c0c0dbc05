/*
 * Lombok @Data holder pairing a boleto's ids with the entity's CNPJ and name, carne, and an error
 * string.
 */
package br.com.ralronex.tributos.dto;

import lombok.Data;

@Data
public class BoletoRegistradoBatchDTO {

    private Long idBloqueto;

    private Long idModeloBoleto;

    private String cnpjEntidade;

    private String nomeEntidade;

    private Long idCalculoCadastro;

    private Long carne;

    private String erroRegistroBoleto;
}
