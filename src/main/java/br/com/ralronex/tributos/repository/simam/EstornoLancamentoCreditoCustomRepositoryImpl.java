/*
 * Runs two read-only SQL queries loaded from classpath files through a named-parameter JDBC
 * template, turning each result row into a DTO. Each query binds an entity id and a start and end
 * date sent as SQL DATE values. The methods share only the injected template and the
 * parameter-name constants, and they keep no state between calls.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.dto.simam.EstornoLancamentoCreditoCargaExistenteDTO;
import br.com.ralronex.tributos.dto.simam.EstornoLancamentoCreditoDTO;

import java.sql.Date;
import java.sql.Types;
import java.time.LocalDate;
import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Lombok builds the only constructor from the single final field, so Spring injects the template
 * through it.
 */
@AllArgsConstructor
@Repository
public class EstornoLancamentoCreditoCustomRepositoryImpl implements EstornoLancamentoCreditoCustomRepository {

    /**
     * These names must match the named placeholders in the SQL files, and renaming one breaks the
     * binding.
     */
    private static final String PESSOA = "idPessoa";
    private static final String ENTIDADE = "entidade";
    private static final String DATA_INICIAL = "dataInicial";
    private static final String DATA_FINAL = "dataFinal";

    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    @Override
    public List<EstornoLancamentoCreditoDTO> findEstornos(Entidade entidade, LocalDate dataInicial, LocalDate dataFinal ) {

        MapSqlParameterSource parameters = new MapSqlParameterSource();
        // Here idPessoa is filled from the entity's TCE identification, not from a caller argument
        // as in the inscrição repository. The entidade must be non-null.
        parameters.addValue(PESSOA, entidade.getIdentificacaoTce());
        parameters.addValue(ENTIDADE, entidade.getId());
        // Both dates are required, since Date.valueOf throws NullPointerException on null.
        parameters.addValue(DATA_INICIAL, Date.valueOf(dataInicial), Types.DATE);
        parameters.addValue(DATA_FINAL, Date.valueOf(dataFinal), Types.DATE);

        // The SQL text is read from the resource on every call.
        String sql = FileUtils.readResourceAsString("sql/simam/estornoLancamentoCreditoLancamentos.sql");
        // An empty result gives an empty list.
        return namedParameterJdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper<>(EstornoLancamentoCreditoDTO.class));

    }


    @Override
    public List<EstornoLancamentoCreditoCargaExistenteDTO> getCargaExistenteEstornoLancamentoCredito(Long entidade, LocalDate dataInicial, LocalDate dataFinal) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        // A null id is still added and sent as SQL NULL, but both dates must be non-null for the
        // same reason as in findEstornos.
        parameters.addValue(ENTIDADE, entidade);
        parameters.addValue(DATA_INICIAL, Date.valueOf(dataInicial), Types.DATE);
        parameters.addValue(DATA_FINAL, Date.valueOf(dataFinal), Types.DATE);

        String sql = FileUtils.readResourceAsString("sql/simam/estornoLancamentoCreditoCargaExistente.sql");
        // Gives one DTO per result row.
        return namedParameterJdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper<>(EstornoLancamentoCreditoCargaExistenteDTO.class));
    }
}
