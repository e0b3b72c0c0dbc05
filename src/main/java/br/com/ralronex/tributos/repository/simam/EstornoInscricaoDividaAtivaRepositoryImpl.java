/*
 * Runs three read-only queries against the database, each for one entity and an inclusive-looking
 * date range, and returns the rows as DTO lists. Each method builds a named-parameter map, loads
 * its SQL text from a classpath resource, and maps the rows with the project's row mapper for the
 * target DTO class. The parameter names are shared constants, so the SQL files must use the same
 * placeholder names.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.simam.EstornoInscricaoCreditoDividaAtivaCargaExistenteDTO;
import br.com.ralronex.tributos.dto.simam.EstornoInscricaoDividaAtivaDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.EstornoInscricaoCreditoDividaAtivaMaDTO;

import java.sql.Date;
import java.sql.Types;
import java.time.LocalDate;
import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@AllArgsConstructor
@Repository
public class EstornoInscricaoDividaAtivaRepositoryImpl implements EstornoInscricaoDividaAtivaCustomRepository {

    /**
     * These constants are the placeholder names the SQL resources must reference, such as
     * :dataInicial; renaming one without changing the files leaves that placeholder unbound.
     */
    private static final String DATA_INICIAL = "dataInicial";
    private static final String DATA_FINAL = "dataFinal";
    private static final String ENTIDADE = "entidade";
    private static final String PESSOA = "idPessoa";

    /**
     * Supplied through the Lombok-generated constructor, which Spring uses for injection; it is
     * the only state the class holds.
     */
    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    @Override
    public List<EstornoInscricaoDividaAtivaDTO> findEstornos(Long entidade, Long idPessoa, LocalDate dataInicial,
            LocalDate dataFinal) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        // Only this query binds the person id; the other two filter by entity and dates alone.
        parameters.addValue(PESSOA, idPessoa);
        parameters.addValue(ENTIDADE, entidade);
        // Date.valueOf(LocalDate) throws NullPointerException on a null date, so both dates are
        // required before any SQL runs; Types.DATE binds them as dates without a time part.
        parameters.addValue(DATA_INICIAL, Date.valueOf(dataInicial), Types.DATE);
        parameters.addValue(DATA_FINAL, Date.valueOf(dataFinal), Types.DATE);

        // The SQL text is read from the resource on every call, so the query can change without
        // touching the Java code.
        String sqlEstornos = FileUtils
                .readResourceAsString("sql/simam/estornoInscricaoDividaAtiva.sql");

        // Returns an empty list, not null, when no row matches.
        return namedParameterJdbcTemplate.query(sqlEstornos, parameters,
                new RalronexBeanPropertyRowMapper<>(EstornoInscricaoDividaAtivaDTO.class));
    }

    @Override
    public List<EstornoInscricaoCreditoDividaAtivaMaDTO> findEstornosMa(Long entidade, LocalDate dataInicial,
            LocalDate dataFinal) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue(ENTIDADE, entidade);
        parameters.addValue(DATA_INICIAL, Date.valueOf(dataInicial), Types.DATE);
        parameters.addValue(DATA_FINAL, Date.valueOf(dataFinal), Types.DATE);

        String sql = FileUtils
                .readResourceAsString("sql/simam/manutencaoarquivo/estornoInscricaoCreditoDividaAtivaMa.sql");

        return namedParameterJdbcTemplate.query(sql, parameters,
                new RalronexBeanPropertyRowMapper<>(EstornoInscricaoCreditoDividaAtivaMaDTO.class));
    }

    @Override
    public List<EstornoInscricaoCreditoDividaAtivaCargaExistenteDTO> getCargaExistenteEstorno(Long entidade,
            LocalDate dataInicial, LocalDate dataFinal) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue(ENTIDADE, entidade);
        parameters.addValue(DATA_INICIAL, Date.valueOf(dataInicial), Types.DATE);
        parameters.addValue(DATA_FINAL, Date.valueOf(dataFinal), Types.DATE);

        String sql = FileUtils
                .readResourceAsString("sql/simam/estornoInscricaoDividaAtivaCargaExistente.sql");

        return namedParameterJdbcTemplate.query(sql, parameters,
                new RalronexBeanPropertyRowMapper<>(EstornoInscricaoCreditoDividaAtivaCargaExistenteDTO.class));
    }
}
