/*
 * Lists the IPTU-type collection guides (type 'I') of an entity and year that have at least one
 * debit recorded. It runs the query through JdbcTemplate and maps each row to a
 * GuiaRecolhimentoDTO.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.tributos.dto.GuiaRecolhimentoDTO;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class GuiaRecolhimentoRepository {

	private final JdbcTemplate jdbcTemplate;

	public GuiaRecolhimentoRepository(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	public List<GuiaRecolhimentoDTO> findGuiaRecolhimentoIPTU(Long entidade, Long exercicio) {

        // The EXISTS subquery keeps only guides referenced by a tribdebito row with the same
        // entity, year and guide number, so guides without debits are left out. Because it does
        // not join, a guide with many debits still appears only once.
        String sql =
        	"select  guia.entidade, " +
					"guia.exercicio, " +
					"guia.guiarecolhimento,   " +
					"guia.descricao, " +
					"guia.apelido, " +
					"guia.tipoguiarecolhimento " +
				"from tribguiarecolhimento guia " +
				"where entidade = ? " +
				"and exercicio  = ? " +
				"and tipoguiarecolhimento = 'I' " +
				"and exists " +
				"(select 1             " +
					"from tribdebito deb             " +
					"where deb.entidade = guia.entidade            " +
				"and   deb.exercicio = guia.exercicio            " +
				"and   deb.guiarecolhimento = guia.guiarecolhimento)";

		// The two values bind to the placeholders in order, entidade then exercicio. The row
		// mapper fills DTO properties from columns by name. No match gives an empty list.
		return jdbcTemplate.query(sql,
		        new Object[]{entidade, exercicio},
		        new RalronexBeanPropertyRowMapper(GuiaRecolhimentoDTO.class));
	}
}
