/*
 * Implements the credit-deduction queries with NamedParameterJdbcTemplate. Each method binds the
 * entity and converts the LocalDate range to SQL DATE, runs a classpath SQL script and maps each
 * row to a DTO. The existing-load query picks a PostgreSQL or Oracle script by the datasource's
 * database type; both variants are read once when the bean is built. The other two scripts are
 * read again on every call.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.simam.DeducaoCreditoCargaExistenteDTO;
import br.com.ralronex.tributos.dto.simam.DeducaoCreditoDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.DeducaoCreditoMaDTO;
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
public class DeducaoCreditoCustomRepositoryImpl implements DeducaoCreditoCustomRepository {

	/**
	 * Both dialect scripts are loaded at construction, even though each call uses only one of
	 * them.
	 */
	private final String sqlCargaExistentePostgres = FileUtils.readResourceAsString("sql/simam/deducaoCreditoCargaExistente_postgres.sql");
	private final String sqlCargaExistenteOracle = FileUtils.readResourceAsString("sql/simam/deducaoCreditoCargaExistente_oracle.sql");
	private static final String DATA_INICIAL = "dataInicial";
	private static final String DATA_FINAL = "dataFinal";
	private static final String ENTIDADE = "entidade";
	private static final String PESSOA = "idPessoa";

	private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

	@Override
	public List<DeducaoCreditoCargaExistenteDTO> getCargaExistenteDeducaoCredito(Long entidade,
																				 LocalDate dataInicial,
																				 LocalDate dataFinal) {
		// Date.valueOf rejects a null LocalDate, so both dates are required here.
		MapSqlParameterSource parameters = new MapSqlParameterSource();
		parameters.addValue(ENTIDADE, entidade);
		parameters.addValue(DATA_INICIAL, Date.valueOf(dataInicial), Types.DATE);
		parameters.addValue(DATA_FINAL, Date.valueOf(dataFinal), Types.DATE);

		return namedParameterJdbcTemplate.query(getSqlCargaExistente(), parameters,
				new RalronexBeanPropertyRowMapper<>(DeducaoCreditoCargaExistenteDTO.class));
	}

	/**
	 * Detects the database type on every call. Any type other than POSTGRES falls back to the
	 * Oracle script.
	 */
	private String getSqlCargaExistente() {
		DataSource currentDataSource = namedParameterJdbcTemplate.getJdbcTemplate().getDataSource();
		DatabaseType currentDatabaseType = SqlUtils.getDatabaseType(currentDataSource);

		return DatabaseType.POSTGRES.equals(currentDatabaseType) ? sqlCargaExistentePostgres : sqlCargaExistenteOracle;
	}

	/**
	 * The binding is done explicitly through the parameter map below; idPessoa is bound without an
	 * explicit SQL type.
	 */
	@Override
	public List<DeducaoCreditoDTO> findLancamentos(@Param(PESSOA) Long idPessoa,
												   @Param(ENTIDADE) Long entidade,
												   @Param(DATA_INICIAL) LocalDate dataInicial,
												   @Param(DATA_FINAL) LocalDate dataFinal) {

		MapSqlParameterSource parameters = new MapSqlParameterSource();
		parameters.addValue(PESSOA, idPessoa);
		parameters.addValue(ENTIDADE, entidade);
		parameters.addValue(DATA_INICIAL, Date.valueOf(dataInicial), Types.DATE);
		parameters.addValue(DATA_FINAL, Date.valueOf(dataFinal), Types.DATE);

		String sqlLancamentos = FileUtils.readResourceAsString("sql/simam/deducaoCreditoLancamentos.sql");

		return namedParameterJdbcTemplate.query(sqlLancamentos, parameters,
				new RalronexBeanPropertyRowMapper<>(DeducaoCreditoDTO.class));
	}

    @Override
    public List<DeducaoCreditoMaDTO> findLancamentosMa(Long entidade, LocalDate dataInicial, LocalDate dataFinal) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue(ENTIDADE, entidade);
        parameters.addValue(DATA_INICIAL, Date.valueOf(dataInicial), Types.DATE);
        parameters.addValue(DATA_FINAL, Date.valueOf(dataFinal), Types.DATE);

        // Unlike findLancamentos, this script takes no person filter.
        String sql = FileUtils.readResourceAsString("sql/simam/manutencaoarquivo/deducaoCreditoMa.sql");
        return namedParameterJdbcTemplate.query(sql, parameters,
                new RalronexBeanPropertyRowMapper<>(DeducaoCreditoMaDTO.class));
    }

}
