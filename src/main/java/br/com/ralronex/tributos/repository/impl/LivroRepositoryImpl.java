/*
 * Reads a one-row summary of a book identified by entity, exercise and number: its header fields,
 * the linked batch job execution and its status, the summed original, interest, fine and
 * correction values across its installments, and a count of its registrations. A book that does
 * not exist surfaces as a validation error instead of a data-access exception.
 */
package br.com.ralronex.tributos.repository.impl;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.dto.dividaativa.LivroDTO;
import br.com.ralronex.tributos.repository.LivroRepositoryCustom;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class LivroRepositoryImpl implements LivroRepositoryCustom {

    private final NamedParameterJdbcTemplate jdbcTemplate;

    public LivroRepositoryImpl(NamedParameterJdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    @Override
    public LivroDTO getLivroResumo(Long entidade, Long exercicio, Long livro) {
        // The outer joins keep a book that has no installments or no job, whose sums and job
        // columns then come back null, while TOTALREGISTROS comes from a subquery and reads 0 when
        // there are no registrations. A null ENGLOBAPARCELAS counts as 'N' and maps to 0, any
        // other value to 1. In VALORTOTAL a row with any null component adds nothing, since SQL
        // addition with null yields null.
        final String sql = "SELECT TL.ENTIDADE, TL.EXERCICIO, TL.LIVRO, TL.DATAINCLUSAO, TL.USUARIO, "  +
            "BATCHJOB.JOB_EXECUTION_ID AS IDJOB, BATCHJOB.STATUS AS JOBSTATUS, " +
            " CASE WHEN COALESCE(TL.ENGLOBAPARCELAS,'N') = 'N' THEN 0 ELSE 1 END AS ENGLOBAPARCELAS, " +
            " SUM(TLPR.VALORORIGINAL) AS VALORTOTALORIGINAL, " +
            " SUM(TLPR.VALORJUROS) AS VALORTOTALJUROS, " +
            " SUM(TLPR.VALORMULTA) AS VALORTOTALMULTA, " +
            " SUM(TLPR.VALORCORRECAO) AS VALORTOTALCORRECAO, " +
            " SUM(TLPR.VALORORIGINAL+TLPR.VALORJUROS+TLPR.VALORMULTA+TLPR.VALORCORRECAO) AS VALORTOTAL, " +
            " (select count(*) from triblivroregistro tlr " +
            "  where tlr.entidade = tl.entidade " +
            "  and tlr.exercicio = tl.exercicio " +
            "  and tlr.livro = tl.livro) AS TOTALREGISTROS, " +
            " TL.tipolivro as tipolivro " +
            "FROM TRIBLIVRO TL " +
            "LEFT OUTER JOIN TRIBLIVROPARCELARECEITA TLPR ON TL.ENTIDADE = TLPR.ENTIDADE AND TL.EXERCICIO = TLPR.EXERCICIO AND TL.LIVRO = TLPR.LIVRO " +
            "LEFT OUTER JOIN TRIB_JOB_EXECUTION BATCHJOB ON TL.IDJOB = BATCHJOB.JOB_EXECUTION_ID " +
            "WHERE TL.ENTIDADE = :entidade AND TL.EXERCICIO = :exercicio AND TL.LIVRO = :livro " +
            "GROUP BY TL.ENTIDADE, TL.EXERCICIO, TL.LIVRO, TL.DATAINCLUSAO, TL.USUARIO, TL.ENGLOBAPARCELAS, BATCHJOB.JOB_EXECUTION_ID, BATCHJOB.STATUS ";

        final MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("entidade", entidade);
        parameters.addValue("exercicio", exercicio);
        parameters.addValue("livro", livro);

        // queryForObject throws EmptyResultDataAccessException when no row matches, and it becomes
        // a message in livro/exercício order; livro 12 and exercício 3 give "Livro não localizado:
        // 12/3".
        try {
            return (LivroDTO) jdbcTemplate.queryForObject(sql, parameters, new RalronexBeanPropertyRowMapper(LivroDTO.class));
        } catch (EmptyResultDataAccessException e) {
            throw new EloValidationException(String.format("Livro não localizado: %d/%d", livro, exercicio));
        }

    }
}
