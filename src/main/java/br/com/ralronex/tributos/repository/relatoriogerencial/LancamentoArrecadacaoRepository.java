/*
 * Runs single-value report queries whose SQL lives in classpath files under
 * sql/batch/relatoriogerencial, binding named parameters through NamedParameterJdbcTemplate. Each
 * public method starts its parameter map from mapEntidadeExercicio, adds date or month parameters
 * and picks a SQL file; some choose an oxy or aise variant from a boolean flag. It then hands
 * everything to executarConsulta, which loads the file, runs it and reads one named column. Value
 * queries read Valor as BigDecimal and count queries read Qtde as Long, so each file must expose
 * that alias and return exactly one row.
 */
package br.com.ralronex.tributos.repository.relatoriogerencial;

import br.com.ralronex.core.utils.FileUtils;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * A plain Spring repository bean, not a Spring Data interface, so every query here is hand-written
 * SQL run over JDBC.
 */
@Repository
@RequiredArgsConstructor
public class LancamentoArrecadacaoRepository {

	/**
	 * Injected through the Lombok-generated constructor. All public methods use it via
	 * executarConsulta, and it holds no per-call state.
	 */
	private final NamedParameterJdbcTemplate jdbcTemplate;
	
	
	// Método auxiliar para carregar e executar a consulta simples
	private <T> T executarConsulta(String caminhoSql, Map<String, Object> parametros, String nomeColuna, Class<T> tipoRetorno) {
	    // The SQL text is loaded from the classpath path on every call; this class does no
	    // caching.
	    String sql = FileUtils.readResourceAsString(caminhoSql);

	    // Map keys become the :Name placeholders in the SQL, so keys such as Entidade or
	    // DataInicial must match the parameter names the file uses.
	    MapSqlParameterSource paramSource = new MapSqlParameterSource(parametros);

	    // queryForObject requires exactly one result row: zero rows raise
	    // EmptyResultDataAccessException and more than one raise
	    // IncorrectResultSizeDataAccessException. The mapper reads the column by label with
	    // getObject(String, Class), which yields null when the column is SQL NULL.
	    return jdbcTemplate.queryForObject(sql, paramSource, (rs, rowNum) -> rs.getObject(nomeColuna, tipoRetorno));
	}

	
	
	public BigDecimal buscaValorRevisadoAnterior(Long entidade, Long exercicio, Long mesAnalise) {
		// Map.of returns an immutable map, so it is copied into a HashMap before the extra
		// parameters are added; calling put on it directly would throw
		// UnsupportedOperationException.
		Map<String, Object> parametros = new HashMap<>(mapEntidadeExercicio(entidade, exercicio));
		// Adds MesAnalise on top of Entidade and Exercicio, and the result is read from column
		// Revisoes rather than Valor.
		parametros.put("MesAnalise", mesAnalise);
		return this.executarConsulta("sql/batch/relatoriogerencial/buscavalorrevisaoanterior.sql", parametros, "Revisoes", BigDecimal.class);
	}
	
	public BigDecimal buscaLancamentoAnualOxy(Long entidade, Long exercicio, LocalDate dataInicial, LocalDate dataFinal) {
		Map<String, Object> parametros = new HashMap<>(mapEntidadeExercicio(entidade, exercicio));
		parametros.put("DataInicial", dataInicial);
		parametros.put("DataFinal", dataFinal);
		return this.executarConsulta("sql/batch/relatoriogerencial/lancamentoanualoxy.sql", parametros, "Valor", BigDecimal.class);
	}
	
	/**
	 * Takes the same four parameters as buscaLancamentoAnualOxy and differs only in the SQL file
	 * it runs.
	 */
	public BigDecimal buscaLancamentoAnualAise(Long entidade, Long exercicio, LocalDate dataInicial, LocalDate dataFinal) {
		Map<String, Object> parametros = new HashMap<>(mapEntidadeExercicio(entidade, exercicio));
		parametros.put("DataInicial", dataInicial);
		parametros.put("DataFinal", dataFinal);
		return this.executarConsulta("sql/batch/relatoriogerencial/lancamentoanualaise.sql", parametros, "Valor", BigDecimal.class);
	}

	/**
	 * Example: calculaArrecadacaoTotal(1L, 2024L, 2024-01-01, 2024-01-31, true) binds Entidade=1,
	 * Exercicio=2024, DataInicial and DataFinal, runs calculaarrecadacaototaloxy.sql and returns
	 * its Valor column. With false, it runs calculaarrecadacaototalaise.sql with the same
	 * parameters.
	 */
	public BigDecimal calculaArrecadacaoTotal(Long entidade, Long exercicio, LocalDate dataInicial, LocalDate dataFinal, boolean isLancamentoAnualOxy) {
		Map<String, Object> parametros = new HashMap<>(mapEntidadeExercicio(entidade, exercicio));
		parametros.put("DataInicial", dataInicial);
		parametros.put("DataFinal", dataFinal);
		
		String sqlCalculaArrecadacaoTotal;
		if (isLancamentoAnualOxy) {
			sqlCalculaArrecadacaoTotal = "sql/batch/relatoriogerencial/calculaarrecadacaototaloxy.sql";
		} else {
			sqlCalculaArrecadacaoTotal = "sql/batch/relatoriogerencial/calculaarrecadacaototalaise.sql";
		}
		
		return this.executarConsulta(sqlCalculaArrecadacaoTotal, parametros, "Valor", BigDecimal.class);
	}
	
	/**
	 * Binds three separate dates, DataInclusaoInicial, DataInclusaoFinal and DataSituacaoFinal,
	 * instead of DataInicial and DataFinal, so both of its SQL files must use those names.
	 */
	public BigDecimal calculaSaldoEmAberto(Long entidade, Long exercicio, LocalDate dataInclusaoInicial, LocalDate dataInclusaoFinal, LocalDate dataSituacaoFinal, boolean isLancamentoAnualOxy) {
		Map<String, Object> parametros = new HashMap<>(mapEntidadeExercicio(entidade, exercicio));
		parametros.put("DataInclusaoInicial", dataInclusaoInicial);
		parametros.put("DataInclusaoFinal", dataInclusaoFinal);
		parametros.put("DataSituacaoFinal", dataSituacaoFinal);
		
		String sqlCalculaSaldoEmAberto;
		if (isLancamentoAnualOxy) {
			sqlCalculaSaldoEmAberto = "sql/batch/relatoriogerencial/calculasaldoemabertooxy.sql";
		} else {
			sqlCalculaSaldoEmAberto = "sql/batch/relatoriogerencial/calculasaldoemabertoaise.sql";
		}
		
		return this.executarConsulta(sqlCalculaSaldoEmAberto, parametros, "Valor", BigDecimal.class);
	}
	
	/**
	 * From here through calculaDevolucaoAVista the methods share one shape. Each binds Entidade,
	 * Exercicio, DataInicial and DataFinal to a fixed file and reads a BigDecimal from Valor, with
	 * no oxy or aise choice.
	 */
	public BigDecimal calculaDesconto(Long entidade, Long exercicio, LocalDate dataInicial, LocalDate dataFinal) {
		Map<String, Object> parametros = new HashMap<>(mapEntidadeExercicio(entidade, exercicio));
		parametros.put("DataInicial", dataInicial);
		parametros.put("DataFinal", dataFinal);
		return this.executarConsulta("sql/batch/relatoriogerencial/calculadesconto.sql", parametros, "Valor", BigDecimal.class);
	}
	
	public BigDecimal calculaArrecadacaoAVista(Long entidade, Long exercicio, LocalDate dataInicial, LocalDate dataFinal) {
		Map<String, Object> parametros = new HashMap<>(mapEntidadeExercicio(entidade, exercicio));
		parametros.put("DataInicial", dataInicial);
		parametros.put("DataFinal", dataFinal);
		return this.executarConsulta("sql/batch/relatoriogerencial/calculaarrecadacaoavista.sql", parametros, "Valor", BigDecimal.class);
	}
	
	public BigDecimal calculaCreditoAVista(Long entidade, Long exercicio, LocalDate dataInicial, LocalDate dataFinal) {
		Map<String, Object> parametros = new HashMap<>(mapEntidadeExercicio(entidade, exercicio));
		parametros.put("DataInicial", dataInicial);
		parametros.put("DataFinal", dataFinal);
		return this.executarConsulta("sql/batch/relatoriogerencial/calculacreditoavista.sql", parametros, "Valor", BigDecimal.class);
	}
	
	public BigDecimal calculaDescontoArrecadacaoAVista(Long entidade, Long exercicio, LocalDate dataInicial, LocalDate dataFinal) {
		Map<String, Object> parametros = new HashMap<>(mapEntidadeExercicio(entidade, exercicio));
		parametros.put("DataInicial", dataInicial);
		parametros.put("DataFinal", dataFinal);
		return this.executarConsulta("sql/batch/relatoriogerencial/calculadescontoarrecadacaoavista.sql", parametros, "Valor", BigDecimal.class);
	}
	
	public BigDecimal calculaDevolucaoAVista(Long entidade, Long exercicio, LocalDate dataInicial, LocalDate dataFinal) {
		Map<String, Object> parametros = new HashMap<>(mapEntidadeExercicio(entidade, exercicio));
		parametros.put("DataInicial", dataInicial);
		parametros.put("DataFinal", dataFinal);
		return this.executarConsulta("sql/batch/relatoriogerencial/calculadevolucaoavista.sql", parametros, "Valor", BigDecimal.class);
	}
	
	/**
	 * Count queries start here. The value is read from column Qtde as Long, so the SQL alias must
	 * be Qtde and its type must be convertible to Long by the driver.
	 */
	public Long calculaArrecadadoAVistaCadastro(Long entidade, Long exercicio, LocalDate dataInicial, LocalDate dataFinal) {
		Map<String, Object> parametros = new HashMap<>(mapEntidadeExercicio(entidade, exercicio));
		parametros.put("DataInicial", dataInicial);
		parametros.put("DataFinal", dataFinal);
		return this.executarConsulta("sql/batch/relatoriogerencial/calculaarrecadadoavistacadastro.sql", parametros, "Qtde", Long.class);
	}
	
	public Long calculaArrecadadoParceladoCadastro(Long entidade, Long exercicio, LocalDate dataInicial, LocalDate dataFinal) {
		Map<String, Object> parametros = new HashMap<>(mapEntidadeExercicio(entidade, exercicio));
		parametros.put("DataInicial", dataInicial);
		parametros.put("DataFinal", dataFinal);
		return this.executarConsulta("sql/batch/relatoriogerencial/calculaarrecadadoparceladocadastro.sql", parametros, "Qtde", Long.class);
	}
	
	/**
	 * This method and the four after it follow one pattern: each runs its ...oxy.sql file when
	 * isLancamentoAnualOxy is true and its ...aise.sql file otherwise, binding the same four
	 * parameters.
	 */
	public Long calculaLancamentoAnualCadastro(Long entidade, Long exercicio, LocalDate dataInicial, LocalDate dataFinal, boolean isLancamentoAnualOxy) {
		Map<String, Object> parametros = new HashMap<>(mapEntidadeExercicio(entidade, exercicio));
		parametros.put("DataInicial", dataInicial);
		parametros.put("DataFinal", dataFinal);
		
		String sqlCalculaLancamentoAnualCadastro;
		if (isLancamentoAnualOxy) {
			sqlCalculaLancamentoAnualCadastro = "sql/batch/relatoriogerencial/calculalancamentoanualcadastrooxy.sql";
		} else {
			sqlCalculaLancamentoAnualCadastro = "sql/batch/relatoriogerencial/calculalancamentoanualcadastroaise.sql";
		}
		
		return this.executarConsulta(sqlCalculaLancamentoAnualCadastro, parametros, "Qtde", Long.class);
	}

	public Long calculaSaldoEmAbertoCadastro(Long entidade, Long exercicio, LocalDate dataInicial, LocalDate dataFinal, boolean isLancamentoAnualOxy) {
		Map<String, Object> parametros = new HashMap<>(mapEntidadeExercicio(entidade, exercicio));
		parametros.put("DataInicial", dataInicial);
		parametros.put("DataFinal", dataFinal);
		
		String sqlCalculaSaldoEmAbertoCadastro;
		if (isLancamentoAnualOxy) {
			sqlCalculaSaldoEmAbertoCadastro = "sql/batch/relatoriogerencial/calculasaldoemabertocadastrooxy.sql";
		} else {
			sqlCalculaSaldoEmAbertoCadastro = "sql/batch/relatoriogerencial/calculasaldoemabertocadastroaise.sql";
		}
		
		return this.executarConsulta(sqlCalculaSaldoEmAbertoCadastro, parametros, "Qtde", Long.class);
	}
	
	public Long calculaRenunciaCadastro(Long entidade, Long exercicio, LocalDate dataInicial, LocalDate dataFinal, boolean isLancamentoAnualOxy) {
		Map<String, Object> parametros = new HashMap<>(mapEntidadeExercicio(entidade, exercicio));
		parametros.put("DataInicial", dataInicial);
		parametros.put("DataFinal", dataFinal);
		
		String sqlCalculaRenunciaCadastro;
		if (isLancamentoAnualOxy) {
			sqlCalculaRenunciaCadastro = "sql/batch/relatoriogerencial/calcularenunciacadastrooxy.sql";
		} else {
			sqlCalculaRenunciaCadastro = "sql/batch/relatoriogerencial/calcularenunciacadastroaise.sql";
		}
		
		return this.executarConsulta(sqlCalculaRenunciaCadastro, parametros, "Qtde", Long.class);
	}
	
	public Long calculaRenunciaCadastroValorZerado(Long entidade, Long exercicio, LocalDate dataInicial, LocalDate dataFinal, boolean isLancamentoAnualOxy) {
		Map<String, Object> parametros = new HashMap<>(mapEntidadeExercicio(entidade, exercicio));
		parametros.put("DataInicial", dataInicial);
		parametros.put("DataFinal", dataFinal);
		
		String sqlCalculaRenunciaCadastroValorZerado;
		if (isLancamentoAnualOxy) {
			sqlCalculaRenunciaCadastroValorZerado = "sql/batch/relatoriogerencial/calcularenunciacadastrovalorzeradooxy.sql";
		} else {
			sqlCalculaRenunciaCadastroValorZerado = "sql/batch/relatoriogerencial/calcularenunciacadastrovalorzeradoaise.sql";
		}
		
		return this.executarConsulta(sqlCalculaRenunciaCadastroValorZerado, parametros, "Qtde", Long.class);
	}

	public Long calculaCancelamentoCadastro(Long entidade, Long exercicio, LocalDate dataInicial, LocalDate dataFinal, boolean isLancamentoAnualOxy) {
		Map<String, Object> parametros = new HashMap<>(mapEntidadeExercicio(entidade, exercicio));
		parametros.put("DataInicial", dataInicial);
		parametros.put("DataFinal", dataFinal);
		
		String sqlCalculaCancelamentoCadastro;
		if (isLancamentoAnualOxy) {
			sqlCalculaCancelamentoCadastro = "sql/batch/relatoriogerencial/calculacancelamentocadastrooxy.sql";
		} else {
			sqlCalculaCancelamentoCadastro = "sql/batch/relatoriogerencial/calculacancelamentocadastroaise.sql";
		}
		
		return this.executarConsulta(sqlCalculaCancelamentoCadastro, parametros, "Qtde", Long.class);
	}

	/**
	 * The shared base of every parameter map. Map.of rejects null, so a null entidade or exercicio
	 * throws NullPointerException before any query runs. Dates added later go into a HashMap,
	 * which accepts null and binds it as SQL null.
	 */
	private Map<String, Object> mapEntidadeExercicio(Long entidade, Long exercicio) {
		return Map.of(
			    "Entidade", entidade,
			    "Exercicio", exercicio
			);

	}
}
