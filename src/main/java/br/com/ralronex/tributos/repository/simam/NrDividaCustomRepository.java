/*
 * Finds the available debt numbers (NrDisponivel rows) by reading one SQL template from the
 * classpath, filling its %s placeholder with a clause chosen by the record type, and running it
 * with named parameters through the JDBC template. There are two public overloads. The shorter one
 * pairs sourceFilters with mountParameters. The longer one pairs sourceFiltersDA with
 * mountParametersDA, which also binds an update-type id and a law-act code. Both reject a missing
 * reference date before doing any work, and both read the template again on every call.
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

import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
public class NrDividaCustomRepository {

    private final NamedParameterJdbcTemplate jdbcTemplate;

    /**
     * Each NOT_EXISTS clause drops a row of the template's "soma" alias when the matching table
     * already has a record for the same debt number and year. They work only if the template uses
     * that alias and the mount methods bind the named parameters they refer to.
     */
    public static final String NOT_EXISTS_ATUALIZACAO = "where not exists (select 1 from tceatualizamonecredDA x where x.nrDivida = soma.nrDivida and x.nrAnoDivida = soma.nrAnoDivida and x.dtatualizacao = :dataLancamento)";
    public static final String NOT_EXISTS_DEDUCAO = "where not exists (select 1 from tcededucaocreditoDA x where x.nrDivida = soma.nrDivida and x.nrAnoDivida = soma.nrAnoDivida and x.dtdeducao = :dataLancamento)";
    /**
     * The month check excludes earlier years and the same month of the same year. With reference
     * month 3 of year Y, a record in year Y-1 or in month 3 of Y drops the row, but a record in
     * month 1 of Y does not.
     */
    public static final String NOT_EXISTS_ARRECADACAO = "where not exists (select 1 from tceArrecadacaoTipoCredito x where x.nrDivida = soma.nrDivida and x.nrAnoDivida = soma.nrAnoDivida and ((x.nrAno < :nrAno) or (x.nrAno = :nrAno and x.nrMes = :nrMes)))";
    public static final String NOT_EXISTS_ATUALIZACAO_DA = "where not exists (select 1 from tceatualizamonecredDA x where x.nrDivida = soma.nrDivida and x.nrAnoDivida = soma.nrAnoDivida and x.idtipoatualizacaocredito = :idTipoAtualizacaoCredito and x.cdcontroleleiato = :cdControleLeiAto and x.dtatualizacao = :dataLancamento)";

    public static final String SQL_PATH = "sql/simam/manutencaoarquivo/atribuirNrDivida.sql";
    /**
     * When no filter applies, the placeholder is filled with the SQL line-comment marker, so the
     * rest of that template line is commented out.
     */
    public static final String IGNORE_LINE = "--";

    /**
     * Runs the template with the filter for the shorter record types, using only the credit type
     * and the reference date.
     */
    public List<NrDisponivel> findExistentes(TipoRegistroSimAm tipoRegistroSimAm, Long idTipoCredito, LocalDate dataReferencia) {

        // Checked first because both mountParameters and the year and month lookups dereference
        // the date.
        if (dataReferencia == null) {
            throw new EloValidationException("Data de lançamento precisa ser informada");
        }

        return jdbcTemplate.query(sourceSqlFile(tipoRegistroSimAm), mountParameters(tipoRegistroSimAm, idTipoCredito, dataReferencia), new RalronexBeanPropertyRowMapper<>(NrDisponivel.class));
    }

    /**
     * DA overload: it also binds the update-type id and the law-act code that
     * NOT_EXISTS_ATUALIZACAO_DA refers to.
     */
    public List<NrDisponivel> findExistentes(TipoRegistroSimAm tipoRegistroSimAm, Long idTipoCredito, LocalDate dataReferencia, Long idTipoAtualizacaoCredito, Long cdControleLeiAto) {

        if (dataReferencia == null) {
            throw new EloValidationException("Data de lançamento precisa ser informada");
        }

        return jdbcTemplate.query(sourceSqlFileDA(tipoRegistroSimAm), mountParametersDA(tipoRegistroSimAm, idTipoCredito, dataReferencia, idTipoAtualizacaoCredito, cdControleLeiAto), new RalronexBeanPropertyRowMapper<>(NrDisponivel.class));
    }

    private String sourceSqlFile(TipoRegistroSimAm tipoRegistroSimAm) {
        final String sql = FileUtils.readResourceAsString(SQL_PATH);
        final String filters = sourceFilters(tipoRegistroSimAm);

        // Because String.format treats the template as a format string, any literal percent sign
        // in the SQL file must be written as %%, or formatting fails.
        return String.format(sql, filters);
    }

    /**
     * Binds the parameters every filter may need. The same date feeds dataLancamento as a SQL date
     * and anoLancamento as its year.
     */
    private MapSqlParameterSource mountParameters(TipoRegistroSimAm tipoRegistroSimAm, Long idTipoCredito, LocalDate dataReferencia) {
        final MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("idTipoCredito", idTipoCredito, Types.NUMERIC);
        parameters.addValue("dataLancamento", Date.valueOf(dataReferencia), Types.DATE);
        parameters.addValue("anoLancamento", dataReferencia.getYear(), Types.NUMERIC);

        // nrAno and nrMes are read only by NOT_EXISTS_ARRECADACAO, so they are bound only for that
        // type.
        if (tipoRegistroSimAm.equals(TipoRegistroSimAm.ARRECADACAO_TIPO_CREDITO)) {
            parameters.addValue("nrAno", dataReferencia.getYear(), Types.NUMERIC);
            parameters.addValue("nrMes", dataReferencia.getMonthValue(), Types.NUMERIC);
        }
        return parameters;
    }

    private String sourceSqlFileDA(TipoRegistroSimAm tipoRegistroSimAm) {
        final String sql = FileUtils.readResourceAsString(SQL_PATH);
        final String filters = sourceFiltersDA(tipoRegistroSimAm);

        return String.format(sql, filters);
    }

    private MapSqlParameterSource mountParametersDA(TipoRegistroSimAm tipoRegistroSimAm, Long idTipoCredito, LocalDate dataReferencia, Long idTipoAtualizacaoCredito, Long cdControleLeiAto) {
        final MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("idTipoCredito", idTipoCredito, Types.NUMERIC);
        parameters.addValue("dataLancamento", Date.valueOf(dataReferencia), Types.DATE);
        parameters.addValue("anoLancamento", dataReferencia.getYear(), Types.NUMERIC);
        parameters.addValue("idTipoAtualizacaoCredito", idTipoAtualizacaoCredito, Types.NUMERIC);
        parameters.addValue("cdControleLeiAto", cdControleLeiAto, Types.NUMERIC);

        // For this type, the update-type id is also bound a second time under the name
        // idTipoDeducaoCredito.
        if (tipoRegistroSimAm.equals(TipoRegistroSimAm.DEDUCAO_CREDITO_DIVIDA_ATIVA)) {
            parameters.addValue("idTipoDeducaoCredito", idTipoAtualizacaoCredito, Types.NUMERIC);
        }

        return parameters;
    }

    /**
     * Maps the three record types to their exclusion clause; every other type gets no filter.
     */
    private String sourceFilters(TipoRegistroSimAm tipoRegistroSimAm) {
        return switch (tipoRegistroSimAm) {
            case ATUALIZACAO_MONETARIA_CREDITO -> NOT_EXISTS_ATUALIZACAO;
            case DEDUCAO_CREDITO -> NOT_EXISTS_DEDUCAO;
            case ARRECADACAO_TIPO_CREDITO -> NOT_EXISTS_ARRECADACAO;
            default -> IGNORE_LINE;
        };
    }

    /**
     * Only monetary update of active debt gets a clause here; every other type falls to the
     * comment marker.
     */
    private String sourceFiltersDA(TipoRegistroSimAm tipoRegistroSimAm) {
        return switch (tipoRegistroSimAm) {
            case ATUALIZACAO_MONETARIA_CREDITO_DIVIDA_ATIVA -> NOT_EXISTS_ATUALIZACAO_DA;
            default -> IGNORE_LINE;
        };
    }
}
