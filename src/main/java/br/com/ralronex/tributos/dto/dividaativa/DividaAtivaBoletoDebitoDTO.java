/*
 * Mutable data holder whose accessors, equals, hashCode and toString come from Lombok @Data, so
 * every field counts in equality.
 */
package br.com.ralronex.tributos.dto.dividaativa;

import java.time.LocalDate;

import lombok.Data;

@Data
public class DividaAtivaBoletoDebitoDTO {

    private Long exercicio;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long guiaRecolhimento;
    private Long subdivida;
    private Long parcela;
    private Long bloqueto;
    private LocalDate dataVencimento;

}
