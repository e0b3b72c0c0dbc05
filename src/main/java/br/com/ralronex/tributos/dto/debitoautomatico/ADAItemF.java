/*
 * Holds one F record whose FieldConfig ranges cover positions 1 to 150 end to end with no gaps, so
 * each field's width is max minus min plus one, and codigoRegistro starts as "F".
 */
package br.com.ralronex.tributos.dto.debitoautomatico;

import br.com.ralronex.tributos.annotation.FieldConfig;
import br.com.ralronex.tributos.util.FieldItem;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class ADAItemF implements FieldItem {
	
	@FieldConfig(min=1,max=1)
	private String codigoRegistro = "F";
	@FieldConfig(min=2,max=26)
	private String identificacaoClienteEmpresa;
	@FieldConfig(min=27,max=30)
	private String agenciaDebito;
	@FieldConfig(min=31,max=44)
	private String identificacaoClienteBanco;
	/**
	 * The eight positions from 45 to 52 exactly fit a yyyyMMdd date.
	 */
	@FieldConfig(min=45,max=52, dateFormate="yyyyMMdd")
	private LocalDate dataVencimentoDebito;
	/**
	 * Fifteen positions, 53 to 67, with leftPad on and replace set to "0".
	 */
	@FieldConfig(min=53,max=67, leftPad=true, replace="0")
	private BigDecimal valorOriginal;
	@FieldConfig(min=68,max=69)
	private String codigoRetorno;
	@FieldConfig(min=70,max=129)
	private String usoEmpresa;
	@FieldConfig(min=130,max=130)
	private String tipoIdentificacao;
	@FieldConfig(min=131,max=145)
	private String identificacao;
	@FieldConfig(min=146,max=149)
	private String reservado;
	/**
	 * A single position, 150, held as a Long.
	 */
	@FieldConfig(min=150,max=150)
	private Long codigoMovimento;
}
