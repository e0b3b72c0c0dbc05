/*
 * Runs native SQL reports on active-debt credit deductions through a NamedParameterJdbcTemplate
 * and maps each row by property name into a DTO. Each query method builds a parameter map with the
 * entity id and the start and end dates bound as SQL DATE, loads a SQL script from the classpath
 * and runs it. Only the existing-load query picks between a PostgreSQL and an Oracle script,
 * asking the template's DataSource for its database type on each call.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.simam.DeducaoCreditoDividaAtivaCargaExistenteDTO;
import br.com.ralronex.tributos.dto.simam.DeducaoDividaAtivaDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.DeducaoCreditoDividaAtivaMaDTO;
import br.com.ralronex.tributos.util.SqlUtils;

import java.sql.Date;
import java.sql.Types;
import java.time.LocalDate;
import java.util.List;

import javax.sql.DataSource;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.support.DatabaseType;
import org.springframework.data.repository.query.Param;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@RequiredArgsConstructor
@Repository
public class DeducaoCreditoDividaAtivaCustomRepositoryImpl implements DeducaoCreditoDividaAtivaCustomRepository {

    /**
     * Both dialect scripts are read when the bean is constructed and kept for its lifetime; each
     * call to getCargaExistenteDeducaoCreditoDividaAtiva uses only one of them.
     */
    private final String sqlCargaExistentePostgres = FileUtils.readResourceAsString("sql/simam/deducaoCreditoDividaAtivaCargaExistente_postgres.sql");
    private final String sqlCargaExistenteOracle = FileUtils.readResourceAsString("sql/simam/deducaoCreditoDividaAtivaCargaExistente_oracle.sql");

    /**
     * Named-parameter keys shared by the queries; the placeholders in every SQL script must use
     * exactly these names for binding to succeed.
     */
    private static final String DATA_INICIAL = "dataInicial";
    private static final String DATA_FINAL = "dataFinal";
    private static final String ENTIDADE = "entidade";

    /**
     * Only the lancamentos script is given the person id.
     */
    private static final String PESSOA = "idPessoa";

    /**
     * Injected through the Lombok-generated constructor; it also supplies the DataSource used to
     * detect the database dialect.
     */
    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    @Override
    public List<DeducaoCreditoDividaAtivaCargaExistenteDTO> getCargaExistenteDeducaoCreditoDividaAtiva(Long entidade, LocalDate dataInicial, LocalDate dataFinal) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue(ENTIDADE, entidade);
        // Date.valueOf throws NullPointerException on a null LocalDate, so both dates are
        // required; the explicit DATE type binds them as dates without a time part.
        parameters.addValue(DATA_INICIAL, Date.valueOf(dataInicial),Types.DATE);
        parameters.addValue(DATA_FINAL, Date.valueOf(dataFinal),Types.DATE);
        return namedParameterJdbcTemplate.query(getSqlCargaExistente(), parameters, new RalronexBeanPropertyRowMapper(DeducaoCreditoDividaAtivaCargaExistenteDTO.class));
    }

    /**
     * Returns the Postgres script only when the detected type equals POSTGRES; any other result, a
     * null type included, falls through to the Oracle script. Detection is repeated on every call
     * rather than cached.
     */
    private String getSqlCargaExistente() {
        DataSource currentDataSource = namedParameterJdbcTemplate.getJdbcTemplate().getDataSource();
        DatabaseType currentDatabaseType = SqlUtils.getDatabaseType(currentDataSource);
        return DatabaseType.POSTGRES.equals(currentDatabaseType) ? sqlCargaExistentePostgres : sqlCargaExistenteOracle;
    }

    @Override
    public List<DeducaoDividaAtivaDTO> findLancamentos(@Param(PESSOA) Long idPessoa, @Param(ENTIDADE) Long entidade, @Param(DATA_INICIAL) LocalDate dataInicial, @Param(DATA_FINAL) LocalDate dataFinal) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        // A null idPessoa is bound as a SQL null and does not throw here, unlike a null date.
        parameters.addValue(PESSOA, idPessoa);
        parameters.addValue(ENTIDADE, entidade);
        parameters.addValue(DATA_INICIAL, Date.valueOf(dataInicial),Types.DATE);
        parameters.addValue(DATA_FINAL, Date.valueOf(dataFinal),Types.DATE);
        // Read from the classpath on every call, unlike the existing-load scripts held in fields;
        // this script has no per-dialect variant.
        String sqlLancamentos = FileUtils.readResourceAsString("sql/simam/deducaoCreditoDividaAtivaLancamentos.sql");
        return this.namedParameterJdbcTemplate.query(sqlLancamentos, parameters,
                new RalronexBeanPropertyRowMapper(DeducaoDividaAtivaDTO.class));
    }

    @Override
    public List<DeducaoCreditoDividaAtivaMaDTO> findLancamentosMa(Long entidade, LocalDate dataInicial, LocalDate dataFinal) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue(ENTIDADE, entidade);
        parameters.addValue(DATA_INICIAL, Date.valueOf(dataInicial),Types.DATE);
        parameters.addValue(DATA_FINAL, Date.valueOf(dataFinal),Types.DATE);
        // Takes the same parameters as the existing-load query but has no dialect switch; the
        // single script is read on every call.
        String sql = FileUtils.readResourceAsString("sql/simam/manutencaoarquivo/deducaoCreditoDividaAtivaMa.sql");
        return this.namedParameterJdbcTemplate.query(sql, parameters,
            new RalronexBeanPropertyRowMapper(DeducaoCreditoDividaAtivaMaDTO.class));
    }
}
