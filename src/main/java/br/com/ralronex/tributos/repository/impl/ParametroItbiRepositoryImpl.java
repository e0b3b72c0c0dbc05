/*
 * Looks up the ITBI parameters set for an entity in a given year with one positional-parameter
 * query on the plain JDBC template.
 */
package br.com.ralronex.tributos.repository.impl;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.tributos.dto.ParametroItbiFlatDTO;
import br.com.ralronex.tributos.repository.ParametroItbiCustomRepository;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class ParametroItbiRepositoryImpl implements ParametroItbiCustomRepository {
	
	
	private final JdbcTemplate jdbcTemplate;
	
	public ParametroItbiRepositoryImpl(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	@Override
	public ParametroItbiFlatDTO findByEntidadeAndExercicio(Long entidade, Long exercicio) {
		
		// The left outer join keeps the entity row when no ITBI parameter is linked, so the
		// parameter columns then come back null. Aliases relabel the normal, financed and
		// cash-financed revenue and rate columns for the row mapper. queryForObject throws when
		// the entity and year match no row or more than one.
		String sql =  "SELECT parametro.PARAMETROITBI, parametro.DESCRICAO, parametro.GUIARECOLHIMENTO, "
			   		+ "   parametro.RECEITAPADRAO AS receitanormal, parametro.ALIQUOTA AS aliquotanormal, "
			   		+ "   parametro.RECEITAFINANC AS receitafinanciado, parametro.ALIQUOTAFINANC AS aliquotafinanciado, "
			   		+ "   parametro.RECEITAFINANCAVISTA AS receitafinanciadoavista, parametro.ALIQUOTAFINANCAVISTA AS aliquotafinanciadoavista, "
			   		+ "   parametro.RECEITAANUENCIA, parametro.ALIQUOTAANUENCIA "
			   		+ "FROM TRIBENTIDADETRIBUTACAO entidade "
			   		+ "LEFT OUTER JOIN TRIBPARAMETROITBI parametro ON parametro.PARAMETROITBI = entidade.PARAMETROITBI "
			   		+ "WHERE entidade.ENTIDADE = ?  "
			   		+ "AND entidade.EXERCICIO = ?";

		return jdbcTemplate.queryForObject(sql, new Object[] { entidade, exercicio }, new RalronexBeanPropertyRowMapper<>(ParametroItbiFlatDTO.class));
	}
	
}
