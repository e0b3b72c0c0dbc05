/*
 * Checks with a single SQL query whether at least one cadastro geral matches a filter.
 */
package br.com.ralronex.tributos.calculo.repository;

import br.com.ralronex.core.utils.FileUtils;

import java.util.HashMap;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class CadastroGeralCalculoRepository {

    private static final String EXISTS_CADASTRO_GERAL = "br/com/ralronex/tributos/calculo/repository/exists-cadastro-geral.sql";
    private NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    public CadastroGeralCalculoRepository(NamedParameterJdbcTemplate namedParameterJdbcTemplate) {
        this.namedParameterJdbcTemplate = namedParameterJdbcTemplate;
    }

    /**
     * The filtro text is formatted into the resource template, no named parameters are bound, and
     * the hascadastro column of the single result row is returned. Spring's queryForObject throws
     * if the query returns anything other than exactly one row.
     */
    public Boolean temUmCadastroGeralPeloMenos(String filtro) {
        String sql = String.format(FileUtils.readResourceAsString(EXISTS_CADASTRO_GERAL), filtro);
        return namedParameterJdbcTemplate
                .queryForObject(sql, new HashMap<>(), (rs, rowNum) -> rs.getBoolean("hascadastro"));
    }
}
