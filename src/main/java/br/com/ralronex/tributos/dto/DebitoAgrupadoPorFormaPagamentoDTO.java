/*
 * Flat record of one debt with its payment method: identifying keys, due date, monetary amounts
 * and payment-method details. Lombok supplies a no-argument constructor plus accessors, equals,
 * hashCode and toString.
 */
package br.com.ralronex.tributos.dto;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
public class DebitoAgrupadoPorFormaPagamentoDTO {
	
	private Long entidade;
	private Long idDebito;
    private Long tipoCadastro;
    private Long cadastroGeral;
	private Long exercicio;
	private Long divida;
	private Long subDivida;
    private String descricaoVisualizacao;
    private LocalDate vencimento;
    private BigDecimal valorOriginal;
    private BigDecimal valorDesconto;
    private BigDecimal valor;
    private BigDecimal percentualDesconto;
    private Long formaPagamento;
    private String descricaoFormaPagamento;
    private Long ordemEmissao;
    private String tipoFormaPagamento;
    /**
     * Boxed Booleans default to null, not false, so callers must handle an unset value.
     */
    private Boolean verificaFormaPagtoDiferenciada;
    private Boolean isCotaUnica;
    private String nome;
    private Boolean parcelado;

    
}
