/*
 * Finds credit numbers still free for a TipoRegistroSimAm record type by running a SQL template
 * from a classpath resource. getNrCredito checks the launch date and binds the credit type, date
 * and year, plus year and month for arrecadação records. getNotExists picks a NOT EXISTS clause
 * that drops credits already holding a record of that type, and String.format inserts that clause
 * into the template. Rows map by property name into NrDisponivel.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.NrDisponivel;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;

import java.sql.Date;
import java.sql.Types;
import java.time.LocalDate;
import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
public class NrCreditoCustomRepository {

    /**
     * Each clause matches the alias soma on nrCredito and nrAnoCredito, so the template must
     * expose that alias where the clause lands. This clause and the next two exclude credits with
     * a row dated exactly on :dataLancamento.
     */
    public static final String NOT_EXISTS_ATUALIZA_MONETARIA_CRED = "where not exists " +
            "(select 1 from tceatualizamonecred x " +
            "where x.nrCredito = soma.nrCredito " +
            "and x.nrAnoCredito = soma.nrAnoCredito " +
            "and x.dtatualizacao = :dataLancamento) ";

    public static final String NOT_EXISTS_DEDUCAO_CREDITO = "where not exists " +
            "(select 1 from tcededucaocredito x " +
            "where x.nrCredito = soma.nrCredito " +
            "and x.nrAnoCredito = soma.nrAnoCredito " +
            "and x.dtdeducao = :dataLancamento) ";

    public static final String NOT_EXISTS_INSCRICAO_CREDITO_DA = "where not exists " +
            "(select 1 from tceInscCreditoDA x " +
            "where x.nrCredito = soma.nrCredito " +
            "and x.nrAnoCredito = soma.nrAnoCredito " +
            "and x.dtInscricao = :dataLancamento) ";

    /**
     * Excludes credits with any arrecadação in an earlier year or in the same year and month:
     * nrAno Y with nrMes 3 excludes rows from years before Y and from month 3 of Y, but not rows
     * from month 5 of Y.
     */
    public static final String NOT_EXISTS_ARRECADACAO_TIPO_CREDITO = "where not exists " +
            "(select 1 from tceArrecadacaoTipoCredito x " +
            "where x.nrCredito = soma.nrCredito " +
            "and x.nrAnoCredito = soma.nrAnoCredito " +
            "and ((x.nrAno < :nrAno) or (x.nrAno = :nrAno and x.nrMes = :nrMes))) ";

    public static final String SQL_NRCREDITO = "sql/simam/manutencaoarquivo/atribuirNrCredito.sql";

    private final NamedParameterJdbcTemplate jdbcTemplate;

    public List<NrDisponivel> getNrCredito(TipoRegistroSimAm tipoRegistroSimAm,
                                           Long idTipoCredito,
                                           LocalDate dataLancamento,
                                           Long nrAno,
                                           Long nrMes) {
        // A null date is rejected before binding, since Date.valueOf and getYear both need a
        // value.
        if (Objects.isNull(dataLancamento)) {
            throw new EloValidationException("Data de lançamento precisa ser informada");
        }

        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("idTipoCredito", idTipoCredito, Types.NUMERIC);
        parameters.addValue("dataLancamento", Date.valueOf(dataLancamento), Types.DATE);
        parameters.addValue("anoLancamento", dataLancamento.getYear(), Types.NUMERIC);

        // nrAno and nrMes are bound only for arrecadação, whose clause is the only one that names
        // them; for other types both arguments are ignored.
        if (tipoRegistroSimAm.equals(TipoRegistroSimAm.ARRECADACAO_TIPO_CREDITO)) {
            parameters.addValue("nrAno", nrAno, Types.NUMERIC);
            parameters.addValue("nrMes", nrMes, Types.NUMERIC);
        }

        // The resource is read on every call and its format placeholder receives the clause; an
        // unsupported type throws from getNotExists before any query runs.
        String sql = String.format(FileUtils.readResourceAsString(SQL_NRCREDITO), getNotExists(tipoRegistroSimAm));

        return jdbcTemplate.query(sql,
                parameters,
                new RalronexBeanPropertyRowMapper<>(NrDisponivel.class));
    }

    private String getNotExists(TipoRegistroSimAm tipoRegistroSimAm) {
        switch (tipoRegistroSimAm) {
            case ATUALIZACAO_MONETARIA_CREDITO:
                return NOT_EXISTS_ATUALIZA_MONETARIA_CRED;
            case DEDUCAO_CREDITO:
                return NOT_EXISTS_DEDUCAO_CREDITO;
            case INSCRICAO_CREDITO_DIVIDA_ATIVA:
                return NOT_EXISTS_INSCRICAO_CREDITO_DA;
            case ARRECADACAO_TIPO_CREDITO:
                return NOT_EXISTS_ARRECADACAO_TIPO_CREDITO;
            // Every other record type is rejected with a validation exception.
            default:
                throw new EloValidationException("Tipo de registro não suportado para atribuição de NrCredito.");
        }
    }
}
