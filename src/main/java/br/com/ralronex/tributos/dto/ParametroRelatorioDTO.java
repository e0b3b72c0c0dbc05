/*
 * Name and value pair for a report parameter, built empty or with both.
 */
package br.com.ralronex.tributos.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ParametroRelatorioDTO {

	private String nome; 
	private String valor; 
	
}
