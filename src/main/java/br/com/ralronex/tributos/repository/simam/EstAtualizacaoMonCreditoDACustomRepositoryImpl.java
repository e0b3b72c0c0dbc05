/*
 * Lists the rows of tceAtualizaMoneCredDAEst whose dtEstorno falls in a date range and maps each
 * onto EstAtualizacaoCreditoDACargaExistenteDTO, using a single inline SQL query.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.tributos.dto.simam.EstAtualizacaoCreditoDACargaExistenteDTO;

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
public class EstAtualizacaoMonCreditoDACustomRepositoryImpl implements EstAtualizacaoMonCreditoDACustomRepository {

    /**
     * These placeholder names are used both when binding and in the inline SQL below, so renaming
     * either side breaks the binding.
     */
    private static final String DATA_INICIAL = "dataInicial";
    private static final String DATA_FINAL = "dataFinal";
    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    @Override
    public List<EstAtualizacaoCreditoDACargaExistenteDTO> getCargaExistente(LocalDate dataInicial, LocalDate dataFinal) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        // Both dates are sent as SQL DATE values; Date.valueOf requires non-null arguments.
        parameters.addValue(DATA_INICIAL, Date.valueOf(dataInicial), Types.DATE);
        parameters.addValue(DATA_FINAL, Date.valueOf(dataFinal), Types.DATE);

        // BETWEEN includes both ends, so a reversal dated exactly dataFinal is returned. Rows are
        // sorted by nrAtualizacao, then by nrAnoAtualizacao.
        String sql = "select t.idTceAtualizaMoneCredDAEst,"
                + "      t.nrAtualizacao,"
                + "      t.nrAnoAtualizacao,"
                + "      t.cdControleLeiAto,"
                + "      t.dtEstorno "
                + "      from tceAtualizaMoneCredDAEst t "
                + "      where t.dtEstorno between :dataInicial and :dataFinal "
                + "      order by t.nrAtualizacao, t.nrAnoAtualizacao";

        return namedParameterJdbcTemplate.query(sql, parameters,
                new RalronexBeanPropertyRowMapper<>(EstAtualizacaoCreditoDACargaExistenteDTO.class));
    }
}
