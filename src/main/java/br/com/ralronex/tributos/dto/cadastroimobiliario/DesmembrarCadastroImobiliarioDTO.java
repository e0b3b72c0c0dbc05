/*
 * Carries one origin property record and the new records it splits into; the list starts empty.
 */
package br.com.ralronex.tributos.dto.cadastroimobiliario;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class DesmembrarCadastroImobiliarioDTO {
	
	private CadastroImobiliarioDTO cadastroOrigem;
	private List<CadastroImobiliarioDTO> novosCadastros = new ArrayList<>();
	
	


}
