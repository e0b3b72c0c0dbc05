/*
 * Holds a single accumulated access count, built empty or with the total.
 */
package br.com.ralronex.tributos.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class TotalAcessoAcumuladoDTO {

	private Long totalAcessos;
	
}
