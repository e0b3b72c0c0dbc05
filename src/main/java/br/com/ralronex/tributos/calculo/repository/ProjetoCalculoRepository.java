/*
 * Loads projects for calculation with one SQL query read from a classpath template, then folds the
 * rows into one root per project key. The template is filled with a subquery in the database's
 * dialect, chosen from the active environment, and with a caller-supplied filter fragment.
 * exercicio and dividacalculo are bound as named parameters. Within each root, rows that share a
 * calculation key are merged with somarAreas before becoming its children.
 */
package br.com.ralronex.tributos.calculo.repository;

import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.calculo.dto.CadastroCalculoDTO;
import br.com.ralronex.tributos.calculo.dto.CadastroCalculoRoot;
import br.com.ralronex.tributos.calculo.dto.ProjetoCalculoDTO;
import br.com.ralronex.tributos.domain.projeto.ProjetoPK;
import br.com.ralronex.tributos.util.AmbienteUtils;

import com.google.common.base.Stopwatch;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
@AllArgsConstructor
public class ProjetoCalculoRepository {

	private static final Logger LOGGER = LoggerFactory.getLogger(ProjetoCalculoRepository.class);

	private static final String LOAD_PROJETOS = "br/com/ralronex/tributos/calculo/repository/load-projetos.sql";

	/**
	 * Correlated subquery that returns the distinct guiarecolhimento values of the substituted
	 * project's debts as one comma-separated string. It refers to the outer alias projeto, so the
	 * template must give its project table that alias.
	 */
	private static final String SUBQUERY_DIVIDAS_PROJETO_SUSBSTITUIDO_POSTGRESQL = "(select array_to_string(array_agg(distinct guiarecolhimento), ',') "
			+ "from tribprojetodebito debitosubstituido "
			+ "where debitosubstituido.entidade = projeto.entidade "
			+ "and debitosubstituido.exercicioprojeto = projeto.exercicioprojetosubstituido "
			+ "and debitosubstituido.projeto = projeto.projetosubstituido "
			+ "group by debitosubstituido.entidade, debitosubstituido.exercicioprojeto, debitosubstituido.projeto ) "
			+ "as debitosdividas_projetosubstituido";

	/**
	 * Gives the same result as the PostgreSQL form, using group_concat for the H2 database of the
	 * test environment.
	 */
	private static final String SUBQUERY_DIVIDAS_PROJETO_SUSBSTITUIDO_H2 = "(select group_concat(distinct guiarecolhimento SEPARATOR ',') "
			+ "from tribprojetodebito debitosubstituido "
			+ "where debitosubstituido.entidade = projeto.entidade "
			+ "and debitosubstituido.exercicioprojeto = projeto.exercicioprojetosubstituido "
			+ "and debitosubstituido.projeto = projeto.projetosubstituido "
			+ "group by debitosubstituido.entidade, debitosubstituido.exercicioprojeto, debitosubstituido.projeto ) "
			+ "as debitosdividas_projetosubstituido";

	private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;
	private final ConfigurableEnvironment configurableEnvironment;

	public List<CadastroCalculoRoot<ProjetoPK>> loadCadastros(String filtro, Long exercicio, Long dividaCalculo) {

		// String.format fills the template's placeholders with the subquery before the filter.
		// filtro goes in as SQL text rather than a bound value, so callers pass a ready-made
		// fragment.
		String sql = String.format(FileUtils.readResourceAsString(LOAD_PROJETOS), getSubqueryDividasProjetoSubstituido(), filtro);

		MapSqlParameterSource parameters = new MapSqlParameterSource();
		parameters.addValue("exercicio", exercicio);
		parameters.addValue("dividacalculo", dividaCalculo);

		com.google.common.base.Stopwatch stopwatch = Stopwatch.createStarted();
		List<ProjetoCalculoDTO> cadastros = namedParameterJdbcTemplate.query(sql, parameters,
				new ProjetoCalculoDTORowMapper());
		stopwatch.stop();
		// Each elapsed value is the whole duration in that unit, not a component of it: a run of
		// 2.5 seconds logs 0 m 2 s 2500 ms.
		LOGGER.debug("Carregando {} projetos do banco - {} m {} s {} ms - {} ns", cadastros.size(),
				stopwatch.elapsed(TimeUnit.MINUTES), stopwatch.elapsed(TimeUnit.SECONDS),
				stopwatch.elapsed(TimeUnit.MILLISECONDS), stopwatch.elapsed(TimeUnit.NANOSECONDS));

		// Rows are grouped by project id, so a project spread over several rows yields one root.
		// The grouping goes through a map, so the order of roots is not the SQL row order.
		return cadastros.stream().collect(Collectors.groupingBy(CadastroCalculoDTO::getId)).entrySet().stream()
				.map(this::buildRoot).collect(Collectors.toList());
	}

	/**
	 * The environment named test gets the H2 form; any other environment gets the PostgreSQL form.
	 */
	private String getSubqueryDividasProjetoSubstituido() {
		if (AmbienteUtils.getAmbiente(configurableEnvironment).equals("test")) {
			return SUBQUERY_DIVIDAS_PROJETO_SUSBSTITUIDO_H2;
		}
		return SUBQUERY_DIVIDAS_PROJETO_SUSBSTITUIDO_POSTGRESQL;
	}

	private CadastroCalculoRoot<ProjetoPK> buildRoot(Map.Entry<ProjetoPK, List<ProjetoCalculoDTO>> cadastros) {
		CadastroCalculoRoot<ProjetoPK> root = new CadastroCalculoRoot<>();
		// Rows with equal buildKeyCalculo are folded pairwise with somarAreas into one row per
		// key. Every group holds at least one row, so the reduction's Optional is present and get
		// does not throw.
		List<ProjetoCalculoDTO> newCadastros = cadastros.getValue().stream()
				.collect(Collectors.groupingBy(ProjetoCalculoDTO::buildKeyCalculo,
						Collectors.reducing(ProjetoCalculoDTO::somarAreas)))
				.values().stream().map(Optional::get).collect(Collectors.toList());

		root.setChildren(newCadastros);
		if (!cadastros.getValue().isEmpty()) {
			root.setId(cadastros.getKey());
		}
		return root;
	}
}
