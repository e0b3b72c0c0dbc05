/*
 * Runs the SQL that builds the rol de dívidas through NamedParameterJdbcTemplate. Each method
 * reads an SQL template from the classpath and fills its %s slot through String.format, using a
 * WHERE fragment from GeraRolDTO or, for insertTributosComAcrescimos, caller-built text. It then
 * binds the DTO's named parameters plus exercicio and logs both at debug level. findExercicios
 * returns the qualifying exercise years, while the other methods each work on one given year, with
 * the inserts returning affected row counts.
 */
package br.com.ralronex.tributos.repository.rol;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.rol.GeraRolDTO;
import br.com.ralronex.tributos.dto.rol.RolDebitoParcelaTributoDTO;

import java.util.HashMap;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Slf4j
@Repository
@RequiredArgsConstructor
public class GeraRolRepository {

    /**
     * Injected through the Lombok-generated constructor and shared by every method; the class
     * holds no other mutable state.
     */
    private final NamedParameterJdbcTemplate jdbcTemplate;

    /**
     * Name of the parameter that the per-year methods add, so each template that filters by year
     * must reference :exercicio.
     */
    private static final String EXERCICIO = "exercicio";
    /**
     * Classpath paths passed to FileUtils on every call. Each template gets one String.format
     * argument, so a literal percent sign, as in a LIKE pattern, must be written %% or formatting
     * throws.
     */
    private static final String FIND_EXERCICIOS = "br/com/ralronex/tributos/repository/rol/findExercicios.sql";
    private static final String INSERT_DEBITOS = "br/com/ralronex/tributos/repository/rol/insertDebitos.sql";
    private static final String INSERT_PARCELAS = "br/com/ralronex/tributos/repository/rol/insertParcelas.sql";
    private static final String FIND_TRIBUTOS = "br/com/ralronex/tributos/repository/rol/findTributos.sql";
    private static final String INSERT_TRIBUTOS = "br/com/ralronex/tributos/repository/rol/insertTributos.sql";
    private static final String INSERT_TRIBUTOS_SEM_ACRESCIMOS = "br/com/ralronex/tributos/repository/rol/insertTributosSemAcrescimos.sql";

    /**
     * Lists the exercise years matching the DTO filter. With isNew true only the debit filter
     * applies. With false, buildWhereOnlyDebitoAndNotExistsRolByExercicio is used instead, so
     * three matching years where one already has a rol return the other two.
     */
    public List<Long> findExercicios(GeraRolDTO dto, boolean isNew) {
        String where = isNew ? dto.buildWhereOnlyDebito() : dto.buildWhereOnlyDebitoAndNotExistsRolByExercicio();
        String sql = String.format(FileUtils.readResourceAsString(FIND_EXERCICIOS), where);
        MapSqlParameterSource params = dto.buildParams();

        log.debug("findExercicios - SQL utilizado para buscar os exercícios passíveis para o rol de dívidas: {}", sql);
        log.debug("findExercicios - Parâmetros utilizados para buscar os exercícios passíveis para o rol de dívidas: {}", params.getValues());

        // Each result row must be a single column convertible to Long.
        return jdbcTemplate.queryForList(sql, params, Long.class);
    }

    /**
     * Inserts the rol's debits for one year and returns the row count that the update reports.
     */
    public int insertDebitos(GeraRolDTO dto, Long exercicio) {
        String where = dto.buildWhere();
        String sql = String.format(FileUtils.readResourceAsString(INSERT_DEBITOS), where);
        MapSqlParameterSource params = dto.buildParams();
        // Added after buildParams so the year is bound alongside the DTO's own filter values.
        params.addValue(EXERCICIO, exercicio);

        log.debug("insertDebitos - SQL utilizado para inserir os débitos do rol de dívidas para o exercício {}: {}", exercicio, sql);
        log.debug("insertDebitos - Parâmetros utilizados para inserir os débitos do rol de dívidas para o exercício {}: {}", exercicio, params.getValues());

        int rows = jdbcTemplate.update(sql, params);

        log.debug("{} débitos inseridos ao gerar o rol de dívidas para o exercício {}", rows, exercicio);

        return rows;
    }

    /**
     * Same flow as insertDebitos with the installments template; both share the identical WHERE
     * fragment and parameter set.
     */
    public int insertParcelas(GeraRolDTO dto, Long exercicio) {
        String where = dto.buildWhere();
        String sql = String.format(FileUtils.readResourceAsString(INSERT_PARCELAS), where);
        MapSqlParameterSource params = dto.buildParams();
        params.addValue(EXERCICIO, exercicio);

        log.debug("insertParcelas - SQL utilizado para inserir as parcelas do rol de dívidas para o exercício {}: {}", exercicio, sql);
        log.debug("insertParcelas - Parâmetros utilizados para inserir as parcelas do rol de dívidas para o exercício {}: {}", exercicio, params.getValues());

        int rows = jdbcTemplate.update(sql, params);

        log.debug("{} parcelas inseridas ao gerar o rol de dívidas para o exercício {}", rows, exercicio);

        return rows;
    }

    /**
     * Reads the tax rows for one year with the same filter. Adding the year after formatting is
     * harmless because parameters are bound only at execution.
     */
    public List<RolDebitoParcelaTributoDTO> findTributos(GeraRolDTO dto, Long exercicio) {
        String where = dto.buildWhere();
        MapSqlParameterSource params = dto.buildParams();
        String sql = String.format(FileUtils.readResourceAsString(FIND_TRIBUTOS), where);
        params.addValue(EXERCICIO, exercicio);

        log.debug("findTributos - SQL utilizado para buscar os tributos do rol de dívidas para o exercício {}: {}", exercicio, sql);
        log.debug("findTributos - Parâmetros utilizados para buscar os tributos do rol de dívidas para o exercício {}: {}", exercicio, params.getValues());

        // Each row is mapped onto RolDebitoParcelaTributoDTO properties by
        // RalronexBeanPropertyRowMapper.
        return jdbcTemplate.query(sql, params, new RalronexBeanPropertyRowMapper<>(RolDebitoParcelaTributoDTO.class));
    }

    /**
     * Takes no DTO: insertValues is placed verbatim in the template and run with an empty
     * parameter map. The text may therefore hold no :named placeholders, and every value must
     * already be written into it; exercicio appears only in the logs.
     */
    public int insertTributosComAcrescimos(String insertValues, Long exercicio) {
        String sql = String.format(FileUtils.readResourceAsString(INSERT_TRIBUTOS), insertValues);

        log.debug("insertTributos - SQL utilizado para inserir os débitos/parcelas/tributos do rol de dívidas para o exercício {}: {}", exercicio, sql);

        int rows = jdbcTemplate.update(sql, new HashMap<>());

        log.debug("{} débitos/parcelas/tributos inseridos ao gerar o rol de dívidas para o exercício {}", rows, exercicio);

        return rows;
    }

    /**
     * Inserts the taxes for one year from the filtered data with bound parameters, without the
     * prebuilt text that insertTributosComAcrescimos expects.
     */
    public int insertTributosSemAcrescimos(GeraRolDTO dto, Long exercicio) {
        String where = dto.buildWhere();
        String sql = String.format(FileUtils.readResourceAsString(INSERT_TRIBUTOS_SEM_ACRESCIMOS), where);
        MapSqlParameterSource params = dto.buildParams();
        params.addValue(EXERCICIO, exercicio);

        log.debug("insertTributosSemAcrescimos - SQL utilizado para inserir os débitos/parcelas/tributos do rol de dívidas para o exercício {}: {}", exercicio, sql);
        log.debug("insertTributosSemAcrescimos - Parâmetros utilizados para inserir os débitos/parcelas/tributos do rol de dívidas para o exercício {}: {}", exercicio, params.getValues());

        int rows = jdbcTemplate.update(sql, params);

        log.debug("{} débitos/parcelas/tributos inseridos ao gerar o rol de dívidas para o exercício {}", rows, exercicio);

        return rows;
    }
}
