/*
 * Answers yes/no checks through plain SQL kept as classpath .sql resources, one per source:
 * consulta de débito, livro DA, CDA lot, cálculo simulation and free cadastro filters. Each method
 * loads its script, binds its own ids plus today's date under dataReferencia, and runs it through
 * the injected NamedParameterJdbcTemplate, expecting a single Boolean. No state is kept between
 * calls, so the methods can be used in any order.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.utils.FileUtils;

import java.time.LocalDate;

import lombok.AllArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
@AllArgsConstructor(onConstructor=@__(@Autowired))
public class ValidacaoComunicadoRepository {
    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;
    /**
     * Shared parameter name that every method binds to LocalDate.now(), the current date in the
     * system default time zone.
     */
    private static final String DATA_REFERENCIA = "dataReferencia";
    private static final String SQL_CADASTROS_COMUNICADO = "br/com/ralronex/tributos/repository/comunicado/existsComDataValidadeVencidaPorCadastro.sql";
    private static final String SQL_FIND_CADASTROS_COMUNICADO_DEBITO = "br/com/ralronex/tributos/repository/comunicado/existsDebitoParaGeracaoComunicadoByConsultaCadastro.sql";
    private static final String SQL_FIND_CADASTROS_COMUNICADO_LIVRO_DA = "br/com/ralronex/tributos/repository/comunicado/existsDebitoGeracaoComunicadoLivroDA.sql";
    private static final String SQL_FIND_CADASTROS_COMUNICADO_GERACAO_CDA = "br/com/ralronex/tributos/repository/comunicado/existsDebitoGeracaoComunicadoCDA.sql";
    private static final String SQL_FIND_CADASTROS_COMUNICADO_SIMULACAO_CALCULO = "br/com/ralronex/tributos/repository/comunicado/existsComDataValidadeVencidaSimulacaoCalculo.sql";

    /**
     * The script is read again on each call, not held in a field. queryForObject needs exactly one
     * row with one column: zero or several rows raise IncorrectResultSizeDataAccessException, and
     * a SQL NULL comes back as a null Boolean rather than false.
     */
    public Boolean existsComDataValidadeVencidaDebito(Long idConsultaDebito) {
        var sql = FileUtils.readResourceAsString(SQL_FIND_CADASTROS_COMUNICADO_DEBITO);

        var params = new MapSqlParameterSource();
        params.addValue("idConsultaDebito", idConsultaDebito);
        params.addValue(DATA_REFERENCIA, LocalDate.now());

        return namedParameterJdbcTemplate.queryForObject(sql, params, Boolean.class);
    }

    public Boolean existsComDataValidadeVencidaLivroDA(Long entidade, Long exercicio, Long livro) {
        var sql = FileUtils.readResourceAsString(SQL_FIND_CADASTROS_COMUNICADO_LIVRO_DA);

        var params = new MapSqlParameterSource();
        params.addValue("entidade", entidade);
        params.addValue("exercicio", exercicio);
        params.addValue("livro", livro);
        params.addValue(DATA_REFERENCIA, LocalDate.now());

        return namedParameterJdbcTemplate.queryForObject(sql, params, Boolean.class);
    }
    public Boolean existsComDataValidadeVencidaGeracaoCda(Long idLoteSimulacao) {
            var sql = FileUtils.readResourceAsString(SQL_FIND_CADASTROS_COMUNICADO_GERACAO_CDA);

            var params = new MapSqlParameterSource();
            params.addValue("idLoteSimulacao", idLoteSimulacao);
            params.addValue(DATA_REFERENCIA, LocalDate.now());

            return namedParameterJdbcTemplate.queryForObject(sql, params, Boolean.class);
    }

    public Boolean existsComDataValidadeVencidaSimulacaoCalculo(Long idCalculo) {
        var sql = FileUtils.readResourceAsString(SQL_FIND_CADASTROS_COMUNICADO_SIMULACAO_CALCULO);

        var params = new MapSqlParameterSource();
        params.addValue("idCalculo", idCalculo);
        params.addValue(DATA_REFERENCIA, LocalDate.now());

        return namedParameterJdbcTemplate.queryForObject(sql, params, Boolean.class);
    }
    public Boolean existsComDataValidadeVencidasPorCadastro(String filters) {
        // String.format splices filters into the template's placeholder as raw SQL text, not as a
        // bound parameter, so it must already be a complete SQL fragment; only dataReferencia is
        // bound. Any other percent sign in the template is also read by String.format as a format
        // specifier.
        var sql = String.format(FileUtils.readResourceAsString(SQL_CADASTROS_COMUNICADO), filters);

        var params = new MapSqlParameterSource();
        params.addValue(DATA_REFERENCIA, LocalDate.now());

        return namedParameterJdbcTemplate.queryForObject(sql, params, Boolean.class);
    }}
