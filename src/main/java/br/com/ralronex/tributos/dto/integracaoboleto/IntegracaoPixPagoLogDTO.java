/*
 * Flat record pairing a processing timestamp with payment dates, convenio, entity, bloqueto, payer
 * identifiers and amount. Lombok supplies accessors, equals/hashCode, an empty constructor and an
 * all-fields constructor.
 */
package br.com.ralronex.tributos.dto.integracaoboleto;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class IntegracaoPixPagoLogDTO {

    /**
     * The all-fields constructor takes its arguments in this declaration order, so reordering
     * fields changes its signature.
     */
    private LocalDateTime dataHoraProcessamentoWebhook;

    private LocalDate dataPagamentoDoPix;

    private LocalDate dataPagamento;

    private Long convenio;

    private String descricaoConvenio;

    private Long entidade;

    private Long idBloqueto;

    private Long bloqueto;

    private Long exercicioBloqueto;

    private LocalDate dataVencimento;

    private LocalDate dataEmissao;

    private Long tipoCadastro;

    private Long cadastroGeral;

    private Long pessoa;

    private String nossoNumero;

    /**
     * Primitive, so an instance from the empty constructor starts as false rather than null.
     */
    private boolean pago;
    
    private String nomePessoa;
    
    private BigDecimal valorBloqueto;

}
