/*
 * Loads, with plain JDBC, the per-receita discount rows set up for one guia and payment form. Each
 * result row is mapped by hand into a GuiaFormaPagamentoReceitaDTO.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.tributos.dto.GuiaFormaPagamentoReceitaDTO;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class GuiaFormaPagamentoReceitaRepository {

	private final JdbcTemplate jdbcTemplate;

	public GuiaFormaPagamentoReceitaRepository(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	/**
	 * The four arguments fill the ? placeholders by position, in the order entidade, exercicio,
	 * guiaRecolhimento, formaPagamento. When no row matches, the result is an empty list rather
	 * than null.
	 */
	public List<GuiaFormaPagamentoReceitaDTO> getGuiaFormaPagamentoReceita(Long entidade, Long exercicio, Long guiaRecolhimento, Long formaPagamento) {
		String sql = " select entidade," +
				"  exercicio," +
				"  guiarecolhimento," +
				"  formapagamento," +
				"  receita," +
				"  desconto," +
				"  descontojuros," +
				"  descontomulta," +
				"  descontocorrecao " +
				" from TRIBGUIAFORMAPAGRECEITA " +
				" where entidade = ? " +
				" and exercicio = ? " +
				" and guiarecolhimento = ? " +
				" and formapagamento = ? ";

		// getLong turns an SQL NULL into 0, so a null key column shows up as 0. getBigDecimal
		// keeps null for a missing discount, and receita is read as a String.
		return jdbcTemplate.query(sql, new Object[]{entidade, exercicio, guiaRecolhimento, formaPagamento}, (rs, rowNum) -> {
			GuiaFormaPagamentoReceitaDTO guiaFormaPagamentoReceita = new GuiaFormaPagamentoReceitaDTO();
			guiaFormaPagamentoReceita.setEntidade(rs.getLong("entidade"));
			guiaFormaPagamentoReceita.setExercicio(rs.getLong("exercicio"));
			guiaFormaPagamentoReceita.setGuiaRecolhimento(rs.getLong("guiarecolhimento"));
			guiaFormaPagamentoReceita.setFormaPagamento(rs.getLong("formapagamento"));
			guiaFormaPagamentoReceita.setReceita(rs.getString("receita"));
			guiaFormaPagamentoReceita.setDesconto(rs.getBigDecimal("desconto"));
			guiaFormaPagamentoReceita.setDescontoJuros(rs.getBigDecimal("descontojuros"));
			guiaFormaPagamentoReceita.setDescontoMulta(rs.getBigDecimal("descontomulta"));
			guiaFormaPagamentoReceita.setDescontoCorrecao(rs.getBigDecimal("descontocorrecao"));
            return guiaFormaPagamentoReceita;
        });
	}

}
