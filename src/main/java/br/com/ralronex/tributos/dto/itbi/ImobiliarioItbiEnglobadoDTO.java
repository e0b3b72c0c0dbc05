package br.com.ralronex.tributos.dto.itbi;

import lombok.Data;

/**
 * A cadastro taken together (englobado) in an ITBI; pai marks the main one.
 */
@Data
public class ImobiliarioItbiEnglobadoDTO {

	private Long tipoCadastro;
	private Long cadastroGeral;
	private boolean pai;
}
