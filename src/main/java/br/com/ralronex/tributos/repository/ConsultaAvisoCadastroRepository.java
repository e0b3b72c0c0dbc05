/*
 * Counts rows matching a caller-built SQL condition for one registration type and id, returning
 * the total column of the single result row.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.domain.TipoCadastro;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class ConsultaAvisoCadastroRepository {

    private static final String CONSULTA_AVISO_CADASTRO = "br/com/ralronex/tributos/repository/consulta-aviso-cadastro.sql";

    private final NamedParameterJdbcTemplate jdbcTemplate;

    public ConsultaAvisoCadastroRepository(NamedParameterJdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    public Long existsByFiltro(String filtro, TipoCadastro tipoCadastro, Long id) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("tipocadastro", tipoCadastro.getValue());
        parameters.addValue("id", id);

        // The filter is inserted through String.format into the resource's format specifier, so it
        // is raw SQL while tipocadastro and id stay bound parameters. Any literal percent sign in
        // the resource must be written as %%.
        String sqlConsulta = String.format(FileUtils.readResourceAsString(CONSULTA_AVISO_CADASTRO), filtro);

        // Reads the total column from the single expected row; zero or several rows make Spring
        // throw.
        return jdbcTemplate.queryForObject(sqlConsulta, parameters, (rs, rowNum) -> rs.getLong("total"));
    }
}
