/*
 * Describes one segment of a property in an ITBI record, with its areas and construction value;
 * Lombok @Data generates the accessors.
 */
package br.com.ralronex.tributos.dto.itbi;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class ImobiliarioItbiSegmentoDTO {

	public static final Long TIPO_CADASTRO_IMOBILIARIO = 1L;

	private Long tipoCadastro;
	private Long cadastroGeral;
	private Integer sequencia;
	private Integer tipoSegmento;
	private BigDecimal areaConstruida;
	private BigDecimal areaItbi;
	private BigDecimal valorConstrucao;
}
