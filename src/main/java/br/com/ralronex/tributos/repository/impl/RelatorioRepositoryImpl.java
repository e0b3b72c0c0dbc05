/*
 * Builds the report header dataset from a SQL resource, using the main entity's id and the current
 * exercise as named parameters and keeping only the first row returned.
 */
package br.com.ralronex.tributos.repository.impl;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.exception.RecordNotFoundException;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.fluent.dataset.Dataset;
import br.com.ralronex.fluent.dataset.SimpleDataset;
import br.com.ralronex.tributos.report.datasetrecord.CabecalhoDatasetRecord;
import br.com.ralronex.tributos.repository.EntidadeRepository;
import br.com.ralronex.tributos.repository.RelatorioCustomRepository;
import br.com.ralronex.tributos.service.ExercicioService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class RelatorioRepositoryImpl implements RelatorioCustomRepository {

	private static final String CABECALHO = "sql/cabecalho.sql";
	protected static final String CABECALHO_NOT_FOUND = "Cabeçalho não encontrado";
	private final NamedParameterJdbcTemplate jdbcTemplate;
	private final EntidadeRepository entidadeRepository;
	private final ExercicioService exercicioService;

	@Autowired
	public RelatorioRepositoryImpl(NamedParameterJdbcTemplate jdbcTemplate, EntidadeRepository entidadeRepository,
			ExercicioService exercicioService) {
		this.jdbcTemplate = jdbcTemplate;
		this.entidadeRepository = entidadeRepository;
		this.exercicioService = exercicioService;
	}

	/**
	 * Both parameters are looked up on each call: the entity marked as principal, and the exercise
	 * from ExercicioService. Rows are mapped onto CabecalhoDatasetRecord and any rows after the
	 * first are ignored. An empty result raises RecordNotFoundException with the
	 * CABECALHO_NOT_FOUND message instead of returning an empty dataset.
	 */
	@Override
	public Dataset<CabecalhoDatasetRecord> getCabecalho() {

		String sql = FileUtils.readResourceAsString(CABECALHO);

		Map<String, Long> map = new HashMap<>();
		// findByEntidadeprincipal must return an entity here, since its id is read directly from
		// the result.
		map.put("entidade", entidadeRepository.findByEntidadeprincipal().getId());
		map.put("exercicio", exercicioService.getExercicio());

		RalronexBeanPropertyRowMapper mapper = new RalronexBeanPropertyRowMapper(CabecalhoDatasetRecord.class);
		List<CabecalhoDatasetRecord> result = jdbcTemplate.query(sql, map, mapper);

		return result.stream().findFirst().map(m -> SimpleDataset.single(m, CabecalhoDatasetRecord.class))
				.orElseThrow(() -> new RecordNotFoundException(CABECALHO_NOT_FOUND));

	}
}
