/*
 * Holds one H record whose FieldConfig ranges cover positions 1 to 150 end to end; unlike
 * ADAItemF, codigoRegistro has no default value.
 */
package br.com.ralronex.tributos.dto.debitoautomatico;

import br.com.ralronex.tributos.annotation.FieldConfig;
import br.com.ralronex.tributos.util.FieldItem;

import lombok.Data;

@Data
public class ADAItemH implements FieldItem {
	
	@FieldConfig(min=1,max=1)
	private String codigoRegistro;
	@FieldConfig(min=2,max=26)
	private String identificacaoClienteEmpresa;
	@FieldConfig(min=27,max=30)
	private String agenciaDebito;
	@FieldConfig(min=31,max=44)
	private String identificacaoClienteBanco;
	/**
	 * Twenty-five positions, 45 to 69, the same width as identificacaoClienteEmpresa at 2 to 26.
	 */
	@FieldConfig(min=45,max=69)
	private String identificacaoClienteEmpresaAtual;
	@FieldConfig(min=70,max=127)
	private String ocorrencia;
	@FieldConfig(min=128, max=149)
	private String reservado;
	@FieldConfig(min=150,max=150)
	private Long codigoMovimento;

}
