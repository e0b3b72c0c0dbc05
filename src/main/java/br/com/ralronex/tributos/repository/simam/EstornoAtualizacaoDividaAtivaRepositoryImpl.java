/*
 * Loads active-debt update reversal entries for one entity and date range. It runs a classpath SQL
 * script through a named-parameter JDBC template and maps each row to
 * EstornoAtualizacaoDividaAtivaDTO.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.dto.simam.EstornoAtualizacaoDividaAtivaDTO;

import java.sql.Date;
import java.sql.JDBCType;
import java.time.LocalDate;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
public class EstornoAtualizacaoDividaAtivaRepositoryImpl implements EstornoAtualizacaoDividaAtivaRepository {

    /**
     * Placeholder names the script must use; idPessoa receives the entity's TCE identification,
     * not its database id.
     */
    private static final String PESSOA = "idPessoa";
    private static final String ENTIDADE = "entidade";
    private static final String DATA_INICIAL = "dataInicial";
    private static final String DATA_FINAL = "dataFinal";

    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    @Override
    public List<EstornoAtualizacaoDividaAtivaDTO> findLancamentos(Entidade entidade, LocalDate dataInicial, LocalDate dataFinal) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        // A null entidade fails here, before any SQL is read.
        parameters.addValue(PESSOA, entidade.getIdentificacaoTce());
        parameters.addValue(ENTIDADE, entidade.getId());
        // Dates are bound as java.sql.Date with an explicit DATE type, and a null dataInicial or
        // dataFinal makes Date.valueOf throw before the query runs.
        parameters.addValue(DATA_INICIAL, Date.valueOf(dataInicial), JDBCType.DATE.getVendorTypeNumber());
        parameters.addValue(DATA_FINAL, Date.valueOf(dataFinal), JDBCType.DATE.getVendorTypeNumber());

        // The script is read again on each call.
        String sqlLancamentos = FileUtils.readResourceAsString("sql/simam/estornoAtualizacaoDALancamentos.sql");

        return this.namedParameterJdbcTemplate.query(sqlLancamentos, parameters, new RalronexBeanPropertyRowMapper<>(EstornoAtualizacaoDividaAtivaDTO.class));
    }
}
