/*
 * Queries arrecadação by lote through a classpath SQL template with four positional slots: select
 * list, filter, group by and order by. consulta and consultaParaImpressao bind the entidade, the
 * date range and tipoLote, check the requested sort properties and turn the Sort into an ORDER BY.
 * consulta then counts and pages, while consultaParaImpressao returns every row. resumo fills only
 * the filter slot, so the template's own columns produce a single summary row.
 */
package br.com.ralronex.tributos.repository.integracaocontabil;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.integracaocontabil.ArrecadacaoPorLoteDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.FiltroArrecadacaoPorLoteDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.ResumoArrecadacaoPorLoteDTO;
import br.com.ralronex.tributos.util.SqlUtils;

import java.sql.Date;
import java.sql.Types;
import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class ArrecadacaoPorLoteRepository {

    /**
     * Named-parameter keys; the select's CASE and the filter SQL refer to them by these names.
     */
    private static final String ENTIDADE = "entidade";
    private static final String DATA_INICIO = "dataInicio";
    private static final String DATA_FIM = "dataFim";
    private static final String TIPO_LOTE = "tipoLote";

    /**
     * Template filled by generateSql; its four placeholders are consumed in call order.
     */
    private static final String CONSULTA_ARRECADACAO_LOTE = "br/com/ralronex/tributos/repository/integracaocontabil/consulta-arrecadacao-por-lote.sql";

    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    public ArrecadacaoPorLoteRepository(NamedParameterJdbcTemplate namedParameterJdbcTemplate) {
        this.namedParameterJdbcTemplate = namedParameterJdbcTemplate;
    }

    /**
     * Sort properties are copied into the ORDER BY text, so each one must consist only of letters,
     * digits, underscores and dots.
     */
    private void validarOrdenacao(Pageable pageable) {
        pageable.getSort().forEach(order -> {
            // Example: "lote.datamovimento" passes, while a property holding a space or
            // parenthesis throws before any SQL is built.
            if (!order.getProperty().matches("[A-Za-z0-9_.]+")) {
                throw new IllegalArgumentException("Ordenação inválida: " + order.getProperty());
            }
        });
    }

    /**
     * String.format fills the placeholders in order: select, filter, group by, order by; swapping
     * arguments would misplace SQL fragments.
     */
    private String generateSql(String sql, String select, String filtro, String group, String order) {
        return String.format(sql, select, filtro, group, order);
    }

    /**
     * Groups by the plain columns that generateSelect returns, plus lote.lotemanual.
     */
    private String generateGroupBy() {
        return "group by lote.entidade,\n" +
            "         lote.exercicio,\n" +
            "         lote.lote,\n" +
            "         lote.datamovimento,\n" +
            "         contabancaria.contabancaria,\n" +
            "         contabancaria.descricao,\n" +
            "         convenio.convenio,\n" +
            "         convenio.descricao,\n" +
            "         sanepar.idbaixa,\n" +
            "         lote.lotemanual";
    }

    /**
     * Ends with a comma and spaces, so the template must continue the select list after this slot.
     */
    private String generateSelect() {
        return
            "lote.entidade,\n" +
                "       lote.exercicio,\n" +
                "       lote.lote,\n" +
                "       lote.datamovimento,\n" +
                "       contabancaria.contabancaria,\n" +
                "       contabancaria.descricao descricaoConta,\n" +
                "       convenio.convenio,\n" +
                "       convenio.descricao descricaoconvenio,\n" +
                "       sanepar.idbaixa as idBaixaSanepar,\n" +
                "       case\n" +
                "       when ((:tipoLote is null or :tipoLote = 'S') and sanepar.idbaixa is not null) then\n" +
                "           'SANEPAR'\n" +
                "         when lote.tipo = 'M' then\n" +
                "           'MANUAL'\n" +
                "         when lote.tipo = 'P' then\n" +
                "           'PIX'\n" +
                "         else\n" +
                "           'BANCARIO'\n" +
                "       end tipolote,\n" +
                "       ";
    }

    /**
     * Same SQL as consulta but without a count or paging; the pageable contributes only its sort,
     * and every matching row is returned.
     */
    public List<ArrecadacaoPorLoteDTO> consultaParaImpressao(FiltroArrecadacaoPorLoteDTO filtro, Long entidade, Pageable pageable) {
        validarOrdenacao(pageable);
        MapSqlParameterSource parameters = new MapSqlParameterSource();

        // Date.valueOf throws on a null date, so the filter must always carry dataInicio and
        // dataFim.
        parameters.addValue(ENTIDADE, entidade, Types.NUMERIC);
        parameters.addValue(DATA_INICIO, Date.valueOf(filtro.getDataInicio()), Types.DATE);
        parameters.addValue(DATA_FIM, Date.valueOf(filtro.getDataFim()), Types.DATE);
        // tipoLote gets an explicit VARCHAR type so that a null value is still typed when the CASE
        // tests ":tipoLote is null".
        parameters.addValue(TIPO_LOTE, filtro.getTipoLoteValue(), Types.VARCHAR);

        // Sort.toString gives "lote: ASC, exercicio: DESC"; removing colons leaves "lote ASC,
        // exercicio DESC". An unsorted Sort prints "UNSORTED", which the regex removes, so no
        // ORDER BY is added.
        String pageableSort = pageable.getSort().toString().replace(":", "").replaceAll("(?i)unsorted", "");
        String finalSort = "";
        if (!pageableSort.isEmpty()) {
            finalSort = finalSort.concat(" ORDER BY " + pageableSort);
        }

        // The filter DTO builds the where fragment as text; its values come from the parameters
        // bound above.
        String sql = generateSql(FileUtils.readResourceAsString(CONSULTA_ARRECADACAO_LOTE),
            generateSelect(), filtro.buildFiltro(), generateGroupBy(), finalSort);

        return namedParameterJdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper<>(ArrecadacaoPorLoteDTO.class));
    }

    public Page<ArrecadacaoPorLoteDTO> consulta(FiltroArrecadacaoPorLoteDTO filtro, Long entidade, Pageable pageable) {
        // Validation has to come first, since the sort text is spliced into the SQL below.
        validarOrdenacao(pageable);
        MapSqlParameterSource parameters = new MapSqlParameterSource();

        parameters.addValue(ENTIDADE, entidade, Types.NUMERIC);
        parameters.addValue(DATA_INICIO, Date.valueOf(filtro.getDataInicio()), Types.DATE);
        parameters.addValue(DATA_FIM, Date.valueOf(filtro.getDataFim()), Types.DATE);
        parameters.addValue(TIPO_LOTE, filtro.getTipoLoteValue(), Types.VARCHAR);

        String pageableSort = pageable.getSort().toString().replace(":", "").replaceAll("(?i)unsorted", "");
        String finalSort = "";
        if (!pageableSort.isEmpty()) {
            finalSort = finalSort.concat(" ORDER BY " + pageableSort);
        }

        String sql = generateSql(FileUtils.readResourceAsString(CONSULTA_ARRECADACAO_LOTE),
            generateSelect(), filtro.buildFiltro(), generateGroupBy(), finalSort);

        // The count wraps the complete statement, ORDER BY included, so the total is the number of
        // grouped rows before paging.
        String sqlContagem = String.format("select count(*) as total from (%s) count_query", sql);

        var numeroTotal =
            namedParameterJdbcTemplate.queryForObject(sqlContagem, parameters, (rs, rowNum) -> rs.getLong("total"));

        // Paging wraps the same SQL and reuses the parameters, so the page and the count see the
        // same rows.
        String sqlComPaginacao = SqlUtils.withPagination(sql, pageable, namedParameterJdbcTemplate.getJdbcTemplate().getDataSource());
        var pagedRecords =
            namedParameterJdbcTemplate.query(sqlComPaginacao, parameters, new RalronexBeanPropertyRowMapper<>(ArrecadacaoPorLoteDTO.class));
        // A null count becomes zero so that PageImpl always receives a number.
        return new PageImpl<>(pagedRecords, pageable, Optional.ofNullable(numeroTotal).orElse(0L));
    }


    /**
     * No sort is used here, so there is no ordering check; only entidade and the date range are
     * bound, without explicit SQL types.
     */
    public ResumoArrecadacaoPorLoteDTO resumo(FiltroArrecadacaoPorLoteDTO filtro, Long entidade) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();

        parameters.addValue(ENTIDADE, entidade);
        parameters.addValue(DATA_INICIO, Date.valueOf(filtro.getDataInicio()));
        parameters.addValue(DATA_FIM, Date.valueOf(filtro.getDataFim()));

        // Empty select, group and order slots leave the template's own columns, and queryForObject
        // expects exactly one row back.
        String sql = generateSql(FileUtils.readResourceAsString(CONSULTA_ARRECADACAO_LOTE),
            "", filtro.buildFiltro(), "", "");

        return namedParameterJdbcTemplate.queryForObject(sql, parameters,
            new RalronexBeanPropertyRowMapper<>(ResumoArrecadacaoPorLoteDTO.class));
    }
}
