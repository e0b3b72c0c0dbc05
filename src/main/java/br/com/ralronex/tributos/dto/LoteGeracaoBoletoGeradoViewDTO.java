/*
 * Lombok generates the accessors, equals/hashCode and both constructors, so this is a plain data
 * holder for one generated boleto row, including its due date and payment form.
 */
package br.com.ralronex.tributos.dto;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class LoteGeracaoBoletoGeradoViewDTO {

    private Long id;
    private Long boletoId;
    private Long boleto;
    private Long exercicioBoleto;
    private String nossoNumero;
    private LocalDate dataVencimento;
    private String formaPagamento;

}
