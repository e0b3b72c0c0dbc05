/*
 * Clears stored import errors for a date range. It runs an update statement read from a classpath
 * SQL resource, binds the range and its starting year, and does this inside one transaction.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.utils.FileUtils;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.time.LocalDate;
import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@RequiredArgsConstructor
public class ErrosImportacaoSIMAMCustomRepositoryImpl implements ErrosImportacaoSIMAMCustomRepository {

    /**
     * Resolved at each call to clearErrosImportacao, so the SQL text is read again from the
     * classpath every time.
     */
    private static final String SQL_DELETE_ERROS = "sql/simam/errosImportacaoSIMAMBatchClear.sql";

    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    @Override
    @Transactional
    public void clearErrosImportacao(LocalDate dataInicial, LocalDate dataFinal) {

        String query = FileUtils.readResourceAsString(SQL_DELETE_ERROS);
        MapSqlParameterSource params = getSqlParams(dataInicial, dataFinal);

        namedParameterJdbcTemplate.getJdbcTemplate();
        // executeLargeUpdate returns a long row count, which is discarded; the statement runs in
        // the transaction opened by @Transactional, so a runtime failure rolls it back.
        namedParameterJdbcTemplate.execute(query, params, PreparedStatement::executeLargeUpdate);
    }

    private MapSqlParameterSource getSqlParams(LocalDate dataInicial, LocalDate dataFinal) {
        Map<String, ?> params = createSqlParams(dataInicial, dataFinal);
        MapSqlParameterSource mapSqlParams = new MapSqlParameterSource();
        mapSqlParams.addValues(params);
        return mapSqlParams;
    }

    /**
     * Neither date may be null, because Date.valueOf dereferences its argument. ano comes only
     * from dataInicial, so a range from 2023-12-15 to 2024-01-10 binds ano = 2023.
     */
    private Map<String, ?> createSqlParams(LocalDate dataInicial, LocalDate dataFinal) {
        return Map.of(
                "dataInicial", Date.valueOf(dataInicial),
                "dataFinal", Date.valueOf(dataFinal),
                "ano", dataInicial.getYear()
        );
    }
}
