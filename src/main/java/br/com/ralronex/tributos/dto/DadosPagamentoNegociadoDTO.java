package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.MotivoDeducao;
import br.com.ralronex.tributos.enums.FonteValorPagamentoNegociado;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The no-args constructor keeps the field defaults, VALOR_NEGOCIADO and FALSE. The generated
 * setters still accept null, so a null acordoTotal throws when unboxed to boolean.
 */
@NoArgsConstructor
@Data
public class DadosPagamentoNegociadoDTO 	{
	/**
	 * Valor total negociado
	 */
	private BigDecimal valorNegociado;
	
	/**
	 * Data que o pagamento foi negociado
	 */
	private LocalDate dtNegociacao;
	
	/**
	 * Usuário que solicitou o acordo de pagamento
	 */
	private String  usuario;
	
	/**
	 * Data do Credito
	 */
	private LocalDate dataCredito;
	
	/**
	 * Convenio para o pagamento do acordo
	 */
	private Convenio convenio;
	
	/**
	 *	Motivo da deducao
	 */
	private MotivoDeducao motivo;
	
	/**
	 *	Observacao
	 */
	private String observacao;
	
	/**
	 * Numero do processo SEI
	 */
	private String processoSei;

	/**
	 * Numero do processo judicial
	 */
	private String processoJudicial;
	
	/**
	 * Data de vencimento
	 */
	private LocalDate dataVencimento;
	
	/**
	 * Creditos que poderao ser compensados
	 */
	private List<Long> creditos; 
	
	/**
	 * Indica a fonte do valor do pagamento negociado
	 */
	private FonteValorPagamentoNegociado fonteValorPagamentoNegociado = FonteValorPagamentoNegociado.VALOR_NEGOCIADO;
	
	/**
	 * Indica se é um acordo total
	 */
	private Boolean acordoTotal = Boolean.FALSE;
}
