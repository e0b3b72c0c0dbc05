/*
 * Implements the three date-range queries of EstornoAtualizacaoCreditoCustomRepository with a
 * shared NamedParameterJdbcTemplate, mapping each row into the DTO named in the call. Each method
 * builds a fresh MapSqlParameterSource whose keys must match the :name placeholders of its SQL.
 * findEstornos and findEstornosMa read their SQL from resource files on every call, whereas
 * getCargaExistente carries its SQL inline.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.simam.EstornoAtualizacaoCreditoCargaExistenteDTO;
import br.com.ralronex.tributos.dto.simam.EstornoAtualizacaoCreditoDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.EstornoAtualizacaoMonetariaCreditoMaDTO;

import java.sql.Date;
import java.sql.Types;
import java.time.LocalDate;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@RequiredArgsConstructor
@Repository
public class EstornoAtualizacaoCreditoCustomRepositoryImpl implements EstornoAtualizacaoCreditoCustomRepository {

    private static final String DATA_INICIAL = "dataInicial";
    private static final String DATA_FINAL = "dataFinal";
    private static final String ENTIDADE = "entidade";
    private static final String PESSOA = "idPessoa";

    /**
     * Injected through the Lombok-generated constructor for this final field.
     */
    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    @Override
    public List<EstornoAtualizacaoCreditoDTO> findEstornos(Long entidade, Long idPessoa, LocalDate dataInicial,
                                                           LocalDate dataFinal) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue(PESSOA, idPessoa);
        parameters.addValue(ENTIDADE, entidade);
        // Date.valueOf rejects a null LocalDate with NullPointerException, so callers must pass
        // both dates.
        parameters.addValue(DATA_INICIAL, Date.valueOf(dataInicial), Types.DATE);
        parameters.addValue(DATA_FINAL, Date.valueOf(dataFinal), Types.DATE);

        // The resource is read again on every call, so the SQL text is not cached here.
        String sqlEstornos = FileUtils.readResourceAsString("sql/simam/estornoAtualizacaoCredito.sql");
        return namedParameterJdbcTemplate.query(sqlEstornos, parameters,
                new RalronexBeanPropertyRowMapper<>(EstornoAtualizacaoCreditoDTO.class));
    }

    @Override
    public List<EstornoAtualizacaoCreditoCargaExistenteDTO> getCargaExistente(LocalDate dataInicial, LocalDate dataFinal) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        // Only the two dates are bound, matching the two placeholders in the inline query below.
        parameters.addValue(DATA_INICIAL, Date.valueOf(dataInicial), Types.DATE);
        parameters.addValue(DATA_FINAL, Date.valueOf(dataFinal), Types.DATE);

        // BETWEEN includes both ends, so an estorno dated exactly on dataInicial or dataFinal is
        // returned. The only filter is on dtEstorno, and rows come sorted by nrAtualizacao and
        // then nrAnoAtualizacao.
        String sql = "select " +
                "t.idTceAtualizaMoneCredEst," +
                "    t.nrAtualizacao," +
                "    t.nrAnoAtualizacao," +
                "    t.cdControleLeiAto," +
                "    t.dtEstorno    " +
                "   from tceAtualizaMoneCredEst t    " +
                "   where t.dtEstorno between :dataInicial and :dataFinal    " +
                "   order by t.nrAtualizacao, t.nrAnoAtualizacao  ";

        return namedParameterJdbcTemplate.query(sql, parameters,
                new RalronexBeanPropertyRowMapper<>(EstornoAtualizacaoCreditoCargaExistenteDTO.class));
    }

    /**
     * Binds only entity and dates, with no idPessoa parameter, so the resource SQL must not
     * reference :idPessoa or NamedParameterJdbcTemplate reports that no value was supplied for it.
     */
    @Override
    public List<EstornoAtualizacaoMonetariaCreditoMaDTO> findEstornosMa(Long entidade,
                                                                        LocalDate dataInicial,
                                                                        LocalDate dataFinal) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue(ENTIDADE, entidade);
        parameters.addValue(DATA_INICIAL, Date.valueOf(dataInicial), Types.DATE);
        parameters.addValue(DATA_FINAL, Date.valueOf(dataFinal), Types.DATE);

        String sql = FileUtils.readResourceAsString("sql/simam/manutencaoarquivo/estornoAtualizacaoMonetariaCreditoMa.sql");
        return namedParameterJdbcTemplate.query(sql, parameters,
                new RalronexBeanPropertyRowMapper<>(EstornoAtualizacaoMonetariaCreditoMaDTO.class));
    }
}
