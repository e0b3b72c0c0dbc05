/*
 * Runs arrecadacao SQL kept as classpath resources through NamedParameterJdbcTemplate and maps
 * each row onto a DTO with RalronexBeanPropertyRowMapper. The carga-existente script is read once
 * per instance, while the lancamentos script is reread on every findArrecadacoes call. Both
 * methods bind values by name, so the keys set here must match the placeholders in the scripts.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.simam.ArrecadacaoCreditoCargaExistenteDTO;
import br.com.ralronex.tributos.dto.simam.ArrecadacaoCreditoDTO;

import java.sql.Types;
import java.time.LocalDate;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
public class ArrecadacaoCreditoCustomRepositoryImpl implements ArrecadacaoCreditoCustomRepository {

    /**
     * Read when the instance is built and reused by every getCargaExistente call.
     */
    private final String sqlCargaExistente = FileUtils.readResourceAsString("sql/simam/arrecadacaoCreditoCargaExistente.sql");

    /**
     * Names of the :placeholders in the SQL scripts; renaming one requires the same change in the
     * script.
     */
    private static final String DATA_INICIAL = "dataInicial";
    private static final String DATA_FINAL = "dataFinal";

    private static final String ENTIDADE = "entidade";
    private static final String PESSOA = "idPessoa";

    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    @Override
    public List<ArrecadacaoCreditoCargaExistenteDTO> getCargaExistente(Long entidade, LocalDate dataInicial, LocalDate dataFinal) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue(ENTIDADE, entidade);
        // Bound as java.sql.Date with Types.DATE; a null date makes valueOf throw
        // NullPointerException before any query runs.
        parameters.addValue(DATA_INICIAL, java.sql.Date.valueOf(dataInicial), Types.DATE);
        parameters.addValue(DATA_FINAL, java.sql.Date.valueOf(dataFinal), Types.DATE);

        return namedParameterJdbcTemplate.query(
                sqlCargaExistente,
                parameters,
                new RalronexBeanPropertyRowMapper<>(ArrecadacaoCreditoCargaExistenteDTO.class));
    }

    @Override
    public List<ArrecadacaoCreditoDTO> findArrecadacoes(Long idPessoa, Long entidade, LocalDate dataInicial, LocalDate dataFinal) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();

        parameters.addValue(PESSOA, idPessoa);
        // Month and year both come from dataInicial, so a dataInicial in the third month binds
        // mes=3.
        parameters.addValue("mes", dataInicial.getMonthValue());
        parameters.addValue("ano", dataInicial.getYear());

        // Read from the classpath on each call, unlike sqlCargaExistente.
        String sqlLancamentos = FileUtils.readResourceAsString("sql/simam/arrecadacaoCreditoLancamentos.sql");

        return namedParameterJdbcTemplate
                .query(sqlLancamentos,
                        parameters,
                        new RalronexBeanPropertyRowMapper<>(ArrecadacaoCreditoDTO.class));
    }
}
