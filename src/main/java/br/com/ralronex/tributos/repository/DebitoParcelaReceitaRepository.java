/*
 * Loads a revenue-level breakdown of a debit's installments through plain JDBC. It reads the SQL
 * text from a classpath resource, binds six key fields of the given DebitoDTO as positional
 * parameters and maps each row to a DebitoParcelaReceitaDTO.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.DebitoDTO;
import br.com.ralronex.tributos.service.mobile.DebitoParcelaReceitaDTO;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class DebitoParcelaReceitaRepository {

	/**
	 * Classpath resource that holds the query. Its ? placeholders must follow the same order as
	 * the parameter array built below.
	 */
	private static final String SQL = "br/com/ralronex/tributos/repository/findDebitoParcelaReceita.sql";

	private final JdbcTemplate jdbcTemplate;

	public DebitoParcelaReceitaRepository(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	public List<DebitoParcelaReceitaDTO> findDebitoParcelaReceita(DebitoDTO debito) {

		// The file is read again on every call, and nothing is cached.
		String sql = FileUtils.readResourceAsString(SQL);

		// The binding order is entidade, exercicio, tipoCadastro, cadastroGeral, guiaRecolhimento,
		// subDivida. Changing the order here or in the SQL file swaps the filters. No rows gives
		// an empty list.
		return jdbcTemplate.query(sql, new Object[] { debito.getEntidade(), debito.getExercicio(),
				debito.getTipoCadastro(), debito.getCadastroGeral(), debito.getGuiaRecolhimento(),
				debito.getSubDivida() }, (rs, rowNum) -> {
					DebitoParcelaReceitaDTO debitoParcelaReceita = new DebitoParcelaReceitaDTO();
					// The column labels must match the aliases in the SQL file. ResultSet.getInt
					// returns 0 for SQL NULL, so a missing integer column becomes 0, not null.
					debitoParcelaReceita.setEntidade(rs.getInt("entidade"));
					debitoParcelaReceita.setExercicio(rs.getInt("exercicio"));
					debitoParcelaReceita.setTipoCadastro(rs.getInt("tipocadastro"));
					debitoParcelaReceita.setCadastroGeral(rs.getInt("cadastrogeral"));
					debitoParcelaReceita.setGuiaRecolhimento(rs.getInt("guiarecolhimento"));
					debitoParcelaReceita.setSubDivida(rs.getInt("subdivida"));
					debitoParcelaReceita.setReceita(rs.getString("receita"));
					debitoParcelaReceita.setParcela(rs.getInt("parcela"));
					// getBigDecimal returns null for SQL NULL, so the amount fields can be null
					// while the integer fields cannot.
					debitoParcelaReceita.setValor(rs.getBigDecimal("valor"));
					debitoParcelaReceita.setValorJuros(rs.getBigDecimal("valorjuros"));
					debitoParcelaReceita.setValorMulta(rs.getBigDecimal("valormulta"));
					debitoParcelaReceita.setValorCorrecao(rs.getBigDecimal("valorcorrecao"));
					debitoParcelaReceita.setValorDesconto(rs.getBigDecimal("valordesconto"));
					return debitoParcelaReceita;
				});
	}
}
