/*
 * Extends ADAItemE with five String fields whose FieldConfig ranges sit end to end from position
 * 70 to 149, and Lombok's generated equals and hashCode also compare the inherited fields.
 */
package br.com.ralronex.tributos.dto.debitoautomatico;

import br.com.ralronex.tributos.annotation.FieldConfig;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ADAItemEFebraban extends ADAItemE  {
	
	@FieldConfig(min=70, max=128)
	private String usuEmpresa;
	@FieldConfig(min=129, max=129)
	private String tratamento;
	@FieldConfig(min=130, max=130)
	private String tipoIdentificacao;
	@FieldConfig(min=131, max=145)
	private String identificacao;
	@FieldConfig(min=146, max=149)
	private String reservado;
	
}
