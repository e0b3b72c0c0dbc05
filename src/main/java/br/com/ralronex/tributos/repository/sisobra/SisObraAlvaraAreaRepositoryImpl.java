/*
 * Reads alvará areas for one project in plain JDBC, mapping each row of a SQL file onto
 * SisObraAlvaraAreaDTO.
 */
package br.com.ralronex.tributos.repository.sisobra;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.sisobra.SisObraAlvaraAreaDTO;

import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class SisObraAlvaraAreaRepositoryImpl {

    private static final String SQL_FIND_DOCUMENTO_ALVARA_AREA = "br/com/ralronex/tributos/repository/sisobra/find-sisobra-alvara-area.sql";

    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    public SisObraAlvaraAreaRepositoryImpl(NamedParameterJdbcTemplate namedParameterJdbcTemplate) {
        this.namedParameterJdbcTemplate = namedParameterJdbcTemplate;
    }

    /**
     * Entity, exercise and project are bound without explicit SQL types, so the driver infers
     * them. The SQL file is read again on each call, and the result is an empty list when nothing
     * matches.
     */
    public List<SisObraAlvaraAreaDTO> getAreaAlvaraByProjeto(Long entidade, Long exercicio, Long projeto) {
        final String sql = FileUtils.readResourceAsString(SQL_FIND_DOCUMENTO_ALVARA_AREA);
        final MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("entidade", entidade);
        params.addValue("exercicio", exercicio);
        params.addValue("projeto", projeto);

        return namedParameterJdbcTemplate.query(sql, params, new RalronexBeanPropertyRowMapper<>(SisObraAlvaraAreaDTO.class));
    }
}
