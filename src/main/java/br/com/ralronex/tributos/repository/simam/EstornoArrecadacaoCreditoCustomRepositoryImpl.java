/*
 * Runs two read-only native SQL queries over a date range and maps each result row into a DTO.
 * Each method binds its filters into a MapSqlParameterSource under fixed names that the SQL text
 * must reference. It then hands the SQL, the parameters and a RalronexBeanPropertyRowMapper to the
 * shared NamedParameterJdbcTemplate. The SQL for findEstornos is read on every call, while the SQL
 * for getCargaExistente is read once, when the instance is built.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.simam.EstornoArrecadacaoCreditoCargaExistenteDto;
import br.com.ralronex.tributos.dto.simam.EstornoArrecadacaoCreditoDTO;

import java.sql.Date;
import java.sql.Types;
import java.time.LocalDate;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@RequiredArgsConstructor
@Repository
public class EstornoArrecadacaoCreditoCustomRepositoryImpl implements EstornoArrecadacaoCreditoCustomRepository {

    /**
     * Parameter names shared by both queries; each must match a :name placeholder in the SQL
     * resources.
     */
    private static final String DATA_INICIAL = "dataInicial";
    private static final String DATA_FINAL = "dataFinal";
    private static final String ENTIDADE = "entidade";
    private static final String PESSOA = "idPessoa";

    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    /**
     * Read once per instance, during construction, and reused by every getCargaExistente call.
     */
    private final String sqlCargaExistente = FileUtils.readResourceAsString("sql/simam/estornoArrecadacaoCreditoCargaExistente.sql");

    @Override
    public List<EstornoArrecadacaoCreditoDTO> findEstornos(Long entidade, Long idPessoa, LocalDate dataInicial,
                                                           LocalDate dataFinal) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue(PESSOA, idPessoa);
        parameters.addValue(ENTIDADE, entidade);
        // Date.valueOf throws NullPointerException on a null LocalDate, so both dates are
        // required; Types.DATE sends them as SQL DATE values without a time part.
        parameters.addValue(DATA_INICIAL, Date.valueOf(dataInicial), Types.DATE);
        parameters.addValue(DATA_FINAL, Date.valueOf(dataFinal), Types.DATE);

        String sqlEstornos = FileUtils.readResourceAsString("sql/simam/estornoArrecadacaoCredito.sql");
        return namedParameterJdbcTemplate.query(sqlEstornos, parameters,
                new RalronexBeanPropertyRowMapper<>(EstornoArrecadacaoCreditoDTO.class));
    }

    @Override
    public List<EstornoArrecadacaoCreditoCargaExistenteDto> getCargaExistente(Long entidade, LocalDate dataInicial, LocalDate dataFinal) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue(ENTIDADE, entidade);
        parameters.addValue(DATA_INICIAL, Date.valueOf(dataInicial), Types.DATE);
        parameters.addValue(DATA_FINAL, Date.valueOf(dataFinal), Types.DATE);


        return namedParameterJdbcTemplate.query(this.sqlCargaExistente, parameters,
                new RalronexBeanPropertyRowMapper<>(EstornoArrecadacaoCreditoCargaExistenteDto.class));
    }
}
