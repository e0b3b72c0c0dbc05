/*
 * Response holding a single petition id, constructible empty or directly from that id.
 */
package br.com.ralronex.procuradoria.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class PeticaoProcuradoriaResponseDTO {
	
	private Long idPeticaoProcuradoria;
}
