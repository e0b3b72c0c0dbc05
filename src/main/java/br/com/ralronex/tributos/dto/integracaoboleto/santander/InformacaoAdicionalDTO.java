/*
 * Name/value pair in a charge's extra-information list; the request builder uses one to carry the
 * joined barcode fields.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.santander;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class InformacaoAdicionalDTO implements Serializable {

	private String nome;
	private String valor;
}
