/*
 * Runs date-range queries for one entity and returns each result row as a DTO. Each of the three
 * methods follows the same steps: bind the entity key and two date bounds as named parameters,
 * load the SQL text from a classpath resource, and hand both to NamedParameterJdbcTemplate with a
 * bean-property row mapper. The methods share no mutable state; only the injected template and the
 * constant parameter names are common to them.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.dto.simam.EstornoDeducaoCreditoDividaAtivaCargaExistenteDTO;
import br.com.ralronex.tributos.dto.simam.EstornoDeducaoDividaAtivaDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.EstornoDeducaoCreditoDividaAtivaMaDTO;

import java.sql.Date;
import java.sql.Types;
import java.time.LocalDate;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Spring Data links this class to EstornoDeducaoCreditoDividaAtivaRepository by that name plus the
 * Impl suffix, so renaming either breaks the link.
 */
@Repository
@RequiredArgsConstructor
public class EstornoDeducaoCreditoDividaAtivaRepositoryImpl implements EstornoDeducaoCreditoDACustomRepostitory {

    /**
     * These names must match the named placeholders in the SQL resource files. Only
     * findLancamentos binds the person key.
     */
    private static final String PESSOA = "idPessoa";
    private static final String ENTIDADE = "entidade";
    private static final String DATA_INICIAL = "dataInicial";
    private static final String DATA_FINAL = "dataFinal";

    private final String sqlCargaExistentePostgres = FileUtils.readResourceAsString("sql/simam/estornoDeducaoCreditoDividaAtivaCargaExistente.sql");
    private final String sqlCargaExistenteOracle = FileUtils.readResourceAsString("sql/simam/estornoDeducaoCreditoDividaAtivaCargaExistente.sql");
    /**
     * This is the only argument of the Lombok-generated constructor, because the other final
     * fields are initialised inline.
     */
    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    @Override
    public List<EstornoDeducaoDividaAtivaDTO> findLancamentos(Entidade entidade, LocalDate dataInicial, LocalDate dataFinal) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        // The entity must be non-null; its getIdentificacaoTce value fills idPessoa and its id
        // fills entidade.
        parameters.addValue(PESSOA, entidade.getIdentificacaoTce());
        parameters.addValue(ENTIDADE, entidade.getId());
        // Typed as Types.DATE so the driver sends a date value instead of inferring the type.
        parameters.addValue(DATA_INICIAL, Date.valueOf(dataInicial), Types.DATE);
        // Both bounds are required: a null LocalDate makes Date.valueOf throw NullPointerException
        // before any SQL runs.
        parameters.addValue(DATA_FINAL, Date.valueOf(dataFinal), Types.DATE);

        // The SQL is read from the classpath on every call, so the resource must be packaged with
        // the application.
        String sqlLancamentos = FileUtils.readResourceAsString("sql/simam/estornoDeducaoDALancamentos.sql");
        // A new RalronexBeanPropertyRowMapper is built on each call, each result row becomes one
        // DTO, and a query with no rows gives an empty list.
        return this.namedParameterJdbcTemplate.query(sqlLancamentos, parameters, new RalronexBeanPropertyRowMapper<>(EstornoDeducaoDividaAtivaDTO.class));
    }

    @Override
    public List<EstornoDeducaoCreditoDividaAtivaCargaExistenteDTO> getCargaExistenteDeducaoCreditoDividaAtiva(Long entidade, LocalDate dataInicial, LocalDate dataFinal) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue(ENTIDADE, entidade);
        parameters.addValue(DATA_INICIAL, Date.valueOf(dataInicial), Types.DATE);
        parameters.addValue(DATA_FINAL, Date.valueOf(dataFinal), Types.DATE);

        // Uses the same resource path as the two fields above, but reads it again on every call.
        String sqlCargaExistente = FileUtils.readResourceAsString("sql/simam/estornoDeducaoCreditoDividaAtivaCargaExistente.sql");
        return this.namedParameterJdbcTemplate.query(sqlCargaExistente, parameters, new RalronexBeanPropertyRowMapper<>(EstornoDeducaoCreditoDividaAtivaCargaExistenteDTO.class));
    }

    @Override
    public List<EstornoDeducaoCreditoDividaAtivaMaDTO> findEstornosMa(Long entidade, LocalDate dataInicial, LocalDate dataFinal) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue(ENTIDADE, entidade);
        parameters.addValue(DATA_INICIAL, Date.valueOf(dataInicial), Types.DATE);
        parameters.addValue(DATA_FINAL, Date.valueOf(dataFinal), Types.DATE);
        String sql = FileUtils.readResourceAsString("sql/simam/manutencaoarquivo/estornoDeducaoCreditoDividaAtivaMa.sql");
        return this.namedParameterJdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper<>(EstornoDeducaoCreditoDividaAtivaMaDTO.class));
    }

}
