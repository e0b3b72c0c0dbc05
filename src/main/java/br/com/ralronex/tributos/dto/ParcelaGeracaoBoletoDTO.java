/*
 * Builds one installment row for slip generation from a raw query result.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.util.paginatedquery.PaginatedQueryResultMapper;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class ParcelaGeracaoBoletoDTO implements PaginatedQueryResultMapper<ParcelaGeracaoBoletoDTO> {

	private Long entidade;
	private Long exercicio;
	private Long tipoCadastro;
	private Long cadastroGeral;
	private Long divida;
	private Long subDivida;
	private Long parcela;
	private BigDecimal valor;

	@Override
	public ParcelaGeracaoBoletoDTO map(Object object) {
		// The row must be an Object[] with at least eight columns. Anything else throws
		// ClassCastException, and a shorter array throws ArrayIndexOutOfBoundsException.
		Object[] data = (Object[]) object;
		// Fills a fresh instance and leaves the receiver untouched, so one instance can map many
		// rows.
		ParcelaGeracaoBoletoDTO parcela = new ParcelaGeracaoBoletoDTO();

		// Column positions are fixed: index 0 is entidade through index 7 is valor. Reordering the
		// query's columns would assign values to the wrong fields.
		mapAttribute(data[0], this::toLong, parcela::setEntidade);
		mapAttribute(data[1], this::toLong, parcela::setExercicio);
		mapAttribute(data[2], this::toLong, parcela::setTipoCadastro);
		mapAttribute(data[3], this::toLong, parcela::setCadastroGeral);
		mapAttribute(data[4], this::toLong, parcela::setDivida);
		mapAttribute(data[5], this::toLong, parcela::setSubDivida);
		mapAttribute(data[6], this::toLong, parcela::setParcela);
		// Only the last column goes through the BigDecimal converter. The seven before it are
		// converted to Long.
		mapAttribute(data[7], this::toBigDecimal, parcela::setValor);

		return parcela;
	}
}
