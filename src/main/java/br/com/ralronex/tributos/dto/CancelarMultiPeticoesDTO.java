/*
 * Groups petitions to cancel with a shared reason and user.
 */
package br.com.ralronex.tributos.dto;

import java.util.List;

import lombok.Data;

@Data
public class CancelarMultiPeticoesDTO {
	
	List<PeticaoProcuradoriaDTO> peticoes;
	
	String motivo;
	
	String usuario;

}
