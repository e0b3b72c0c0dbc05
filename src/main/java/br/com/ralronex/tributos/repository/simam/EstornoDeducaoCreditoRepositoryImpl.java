/*
 * Runs the EstornoDeducaoCredito reads through NamedParameterJdbcTemplate. Each method gets its
 * SQL text from FileUtils.readResourceAsString, binds the entity and the two dates as named
 * parameters, and maps every result row into the DTO class handed to
 * RalronexBeanPropertyRowMapper. No state changes after construction: the only instance data are
 * the injected template and one SQL text loaded up front.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.dto.simam.EstornoDeducaoCreditoCargaExistenteDTO;
import br.com.ralronex.tributos.dto.simam.EstornoDeducaoCreditoDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.EstornoDeducaoCreditoMaDTO;

import java.sql.Date;
import java.sql.Types;
import java.time.LocalDate;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
public class EstornoDeducaoCreditoRepositoryImpl implements EstornoDeducaoCreditoRepository {
    /**
     * These are the parameter names bound into the SQL, and each must match a placeholder in the
     * resource files.
     */
    private static final String PESSOA = "idPessoa";
    private static final String ENTIDADE = "entidade";
    private static final String DATA_INICIAL = "dataInicial";
    private static final String DATA_FINAL = "dataFinal";

    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;
    /**
     * Loaded once when the bean is constructed, whereas the other two SQL files are read again on
     * every call.
     */
    private final String getSqlCargaExistente = FileUtils.readResourceAsString("sql/simam/estornoDeducaoCreditoCargaExistente.sql");

    @Override
    public List<EstornoDeducaoCreditoDTO> findEstornos(Entidade entidade, LocalDate dataInicial, LocalDate dataFinal) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        // Only findEstornos also binds idPessoa, taken from the entity's getIdentificacaoTce. A
        // null entidade fails here with a NullPointerException.
        parameters.addValue(PESSOA, entidade.getIdentificacaoTce());
        parameters.addValue(ENTIDADE, entidade.getId());
        // Date.valueOf turns the LocalDate into a java.sql.Date and throws NullPointerException on
        // null. Types.DATE fixes the SQL type of the bound value.
        parameters.addValue(DATA_INICIAL, Date.valueOf(dataInicial), Types.DATE);
        parameters.addValue(DATA_FINAL, Date.valueOf(dataFinal), Types.DATE);

        String sqlLancamentos = FileUtils.readResourceAsString("sql/simam/estornoDeducaoCreditoLancamentos.sql");
        // query returns an empty list when no row matches.
        return this.namedParameterJdbcTemplate.query(sqlLancamentos, parameters, new RalronexBeanPropertyRowMapper<>(EstornoDeducaoCreditoDTO.class));
    }

    @Override
    public List<EstornoDeducaoCreditoCargaExistenteDTO> getCargaEstornoDeducaoCredito(Long entidade, LocalDate dataInicial, LocalDate dataFinal) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue(ENTIDADE, entidade);
        parameters.addValue(DATA_INICIAL, Date.valueOf(dataInicial), Types.DATE);
        parameters.addValue(DATA_FINAL, Date.valueOf(dataFinal), Types.DATE);

        // Reuses the SQL loaded at construction. Here entidade is already the numeric id, so
        // nothing is derived from an Entidade object.
        return this.namedParameterJdbcTemplate.query(getSqlCargaExistente, parameters, new RalronexBeanPropertyRowMapper<>(EstornoDeducaoCreditoCargaExistenteDTO.class));
    }

    @Override
    public List<EstornoDeducaoCreditoMaDTO> findEstornosMa(Long entidade, LocalDate dataInicial, LocalDate dataFinal) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue(ENTIDADE, entidade);
        parameters.addValue(DATA_INICIAL, Date.valueOf(dataInicial), Types.DATE);
        parameters.addValue(DATA_FINAL, Date.valueOf(dataFinal), Types.DATE);

        String sql = FileUtils.readResourceAsString("sql/simam/manutencaoarquivo/estornoDeducaoCreditoMa.sql");
        // Binds the same three parameters as getCargaEstornoDeducaoCredito, but runs a different
        // SQL file and maps rows into EstornoDeducaoCreditoMaDTO.
        return this.namedParameterJdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper<>(EstornoDeducaoCreditoMaDTO.class));
    }

}
