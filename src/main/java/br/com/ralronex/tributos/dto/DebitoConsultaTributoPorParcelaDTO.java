/*
 * Carries one tax's breakdown for an installment: its code, description, and BigDecimal amounts
 * for value, interest, fine, correction and discount.
 */
package br.com.ralronex.tributos.dto;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class DebitoConsultaTributoPorParcelaDTO {
    
    private String tributo;
    
    private String tributoDescricao;
    
    private BigDecimal valor;
  
    private BigDecimal valorJuros;
 
    private BigDecimal valorMulta;

    private BigDecimal valorCorrecao;
    
    private BigDecimal valorDesconto;

}
