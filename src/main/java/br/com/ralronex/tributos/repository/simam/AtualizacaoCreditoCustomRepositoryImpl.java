/*
 * Reads monetary-update records over JDBC with NamedParameterJdbcTemplate and maps rows onto DTOs
 * with RalronexBeanPropertyRowMapper. getCargaExistente runs SQL written inline in the method,
 * while findAtualizacoes loads its script from the classpath on every call. Each method builds its
 * own MapSqlParameterSource, so calls share no state beyond the template.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.simam.AtualizacaoCreditoCargaExistenteDTO;
import br.com.ralronex.tributos.dto.simam.AtualizacaoCreditoDTO;

import java.sql.Types;
import java.time.LocalDate;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
public class AtualizacaoCreditoCustomRepositoryImpl implements AtualizacaoCreditoCustomRepository {

    /**
     * Names of the :placeholders used in the SQL; the keys must match the script text exactly.
     */
    private static final String DATA_INICIAL = "dataInicial";
    private static final String DATA_FINAL = "dataFinal";

    private static final String ENTIDADE = "entidade";
    private static final String PESSOA = "idPessoa";
    private static final String EXERCICIO = "exercicio";

    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    @Override
    public List<AtualizacaoCreditoCargaExistenteDTO> getCargaExistente(LocalDate dataInicial, LocalDate dataFinal) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        // Bound as java.sql.Date with Types.DATE; a null date fails in valueOf with
        // NullPointerException.
        parameters.addValue(DATA_INICIAL, java.sql.Date.valueOf(dataInicial), Types.DATE);
        parameters.addValue(DATA_FINAL, java.sql.Date.valueOf(dataFinal), Types.DATE);

        // BETWEEN includes both ends, so rows dated exactly on dataInicial or dataFinal are
        // returned; results are sorted by nrAtualizacao then nrAnoAtualizacao, neither of which is
        // selected.
        String sql = "select t.idTceAtualizaMoneCred, " +
                "       t.nrCredito, " +
                "       t.nrAnoCredito, " +
                "       t.cdControleLeiAto, " +
                "       t.idTipoAtualizacaoCredito, " +
                "       t.dtAtualizacao " +
                "from tceAtualizaMoneCred t " +
                "where t.dtAtualizacao between :dataInicial and :dataFinal " +
                "order by t.nrAtualizacao, t.nrAnoAtualizacao";

        return namedParameterJdbcTemplate
                .query(sql,
                        parameters,
                        new RalronexBeanPropertyRowMapper<>(AtualizacaoCreditoCargaExistenteDTO.class));
    }

    @Override
    public List<AtualizacaoCreditoDTO> findAtualizacoes(Long idPessoa,
                                                        Long entidade,
                                                        LocalDate dataInicial,
                                                        LocalDate dataFinal) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();

        parameters.addValue(PESSOA, idPessoa);
        // Binds the person and the entidade as well as the dates; the script decides how each one
        // is used.
        parameters.addValue(ENTIDADE, entidade);

        parameters.addValue(DATA_INICIAL, java.sql.Date.valueOf(dataInicial), Types.DATE);
        parameters.addValue(DATA_FINAL, java.sql.Date.valueOf(dataFinal), Types.DATE);

        // Read from the classpath on each call rather than cached in a field.
        String sqlLancamentos = FileUtils.readResourceAsString("sql/simam/atualizacaoCreditoLancamentos.sql");

        return namedParameterJdbcTemplate
                .query(sqlLancamentos,
                        parameters,
                        new RalronexBeanPropertyRowMapper<>(AtualizacaoCreditoDTO.class));
    }
}
