/*
 * Implements the custom documento item queries with NamedParameterJdbcTemplate. Each call reads
 * its SQL text from a classpath resource. It then binds entidade, exercicio and documento as named
 * parameters, plus sequenciaItem for the acréscimos query. Results are mapped by column name to
 * beans, or read as a single Long.
 */
package br.com.ralronex.tributos.repository.documento.cda;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.domain.DocumentoItemDividaAtivaId;
import br.com.ralronex.tributos.dto.acrescimo.AcrescimoCdaDTO;

import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

public class DocumentoItemDividaAtivaRepositoryImpl implements DocumentoItemDividaAtivaRepositoryCustom {

    /**
     * Classpath-relative SQL resources; each must use the parameter names bound in the method that
     * reads it.
     */
    private static final String IDS_DIFERENTES_DE_ABERTO = "br/com/ralronex/tributos/repository/find-ids-diferentes-de-aberto.sql";
    private static final String SQL_ACRESCIMOS_CDA_ITEM = "br/com/ralronex/tributos/repository/find-acrescimos-cda-item.sql";
    private static final String SQL_FIND_SEQUENCE = "br/com/ralronex/tributos/repository/find-sequence.sql";
    private final NamedParameterJdbcTemplate jdbcTemplate;

    public DocumentoItemDividaAtivaRepositoryImpl(NamedParameterJdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    @Override
    public List<DocumentoItemDividaAtivaId> findIdsDiferentesDeAberto(Long entidade, Long exercicio, Long documento) {
        String sql = FileUtils.readResourceAsString(IDS_DIFERENTES_DE_ABERTO);
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("entidade", entidade);
        parameters.addValue("exercicio", exercicio);
        parameters.addValue("documento", documento);
        // Maps each row to a DocumentoItemDividaAtivaId by column name; no matching rows gives an
        // empty list.
        return jdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper<>(DocumentoItemDividaAtivaId.class));
    }

    @Override
    public AcrescimoCdaDTO findAcrescimosCdaItem(Long entidade, Long exercicio, Long documento, Long sequenciaItem) {
        String sql = FileUtils.readResourceAsString(SQL_ACRESCIMOS_CDA_ITEM);
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("entidade", entidade);
        parameters.addValue("exercicio", exercicio);
        parameters.addValue("documento", documento);
        parameters.addValue("sequenciaItem", sequenciaItem);
        // queryForObject needs exactly one row: none raises EmptyResultDataAccessException and
        // several raise IncorrectResultSizeDataAccessException.
        return jdbcTemplate.queryForObject(sql, parameters, new RalronexBeanPropertyRowMapper<>(AcrescimoCdaDTO.class));
    }

    @Override
    public Long findSequence(Long entidade, Long exercicio, Long documento) {
        String sql = FileUtils.readResourceAsString(SQL_FIND_SEQUENCE);
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("entidade", entidade);
        parameters.addValue("exercicio", exercicio);
        parameters.addValue("documento", documento);
        // Reads the single column of the single row as Long; a SQL NULL comes back as null, and
        // zero or several rows raise as above.
        return jdbcTemplate.queryForObject(sql, parameters, Long.class);
    }
}
