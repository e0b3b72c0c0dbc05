/*
 * Loads the manutencaoarquivo monetary-update script from the classpath on each call and runs it
 * through NamedParameterJdbcTemplate. It binds entidade and a date range and maps each row onto
 * AtualizacaoMonetariaCreditoMaDTO.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.AtualizacaoMonetariaCreditoMaDTO;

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
public class AtualizacaoMonetariaCreditoCustomRepositoryImpl implements AtualizacaoMonetariaCreditoCustomRepository {

    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    /**
     * Names of the script's :placeholders; a rename here must be matched in the SQL file.
     */
    private static final String ENTIDADE = "entidade";
    private static final String DATA_INICIAL = "dataInicial";
    private static final String DATA_FINAL = "dataFinal";

    @Override
    public List<AtualizacaoMonetariaCreditoMaDTO> findLancamentosMa(Long entidade, LocalDate dataInicial, LocalDate dataFinal) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();

        parameters.addValue(ENTIDADE, entidade);
        // Bound as java.sql.Date with Types.DATE; valueOf throws NullPointerException on a null
        // LocalDate before the script is read.
        parameters.addValue(DATA_INICIAL, Date.valueOf(dataInicial), Types.DATE);
        parameters.addValue(DATA_FINAL, Date.valueOf(dataFinal), Types.DATE);

        // Read fresh on every call; nothing is cached in the instance.
        String sql = FileUtils.readResourceAsString("sql/simam/manutencaoarquivo/atualizacaoMonetariaCreditoMa.sql");

        return namedParameterJdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper<>(AtualizacaoMonetariaCreditoMaDTO.class));

    }
}
