package br.com.ralronex.tributos.dto.itbi;

import java.math.BigDecimal;

import lombok.Data;

/**
 * One differentiated ITBI rate applied to a range of the base, as sent with the ITBI; the two
 * kinds are the names of TipoAplicacaoAliquotaItbi and TipoAliquotaItbi.
 */
@Data
public class AliquotaDiferenciadaAplicadaDTO {

	private BigDecimal aliquota;
	private BigDecimal baseCalculo;
	private BigDecimal valorCalculado;
	private BigDecimal valorInicialIntervalo;
	private BigDecimal valorFinalIntervalo;
	private String tipoAplicacaoAliquota;
	private String tipoAliquota;
}
