/*
 * Pages the debt parcels of one cadastro, given by tipoCadastro and cadastroGeral, with situação
 * legal 1 (dívida ativa) and no CDA link. The base SQL is a resource file, followed by an optional
 * RSQL condition and then a not-exists fragment from a second file. The ORDER BY is built from the
 * Pageable sort: it is checked, divida ASC is mapped to guiarecolhimento, and each column gets the
 * TD. prefix. LIMIT and OFFSET are bound as parameters. The count wraps the base SQL without the
 * order or limit.
 */
package br.com.ralronex.tributos.repository.impl;

import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.rsql.sql.SqlWhere;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.DebitoParcelaDTO;
import br.com.ralronex.tributos.util.DebitoParcelaRowMapper;
import br.com.ralronex.tributos.util.SqlUtils;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class DebitoParcelaRepositoryImpl {

    /**
     * Names of the parameters that the resource SQL and LIMIT_AND_OFF refer to.
     */
    private static final String TIPO_CADASTRO = "tipoCadastro";
    private static final String CADASTRO_GERAL = "cadastroGeral";
    private static final String SITUACAO_LEGAL = "situacaoLegal";
    private static final String LIMIT = "limit";
    private static final String OFF_SET = "offset";
    /**
     * A sort on divida ascending, matched without regard to case, is sent to the query as
     * guiarecolhimento ascending.
     */
    private static final String DIVIDA_ASC = "divida ASC";
    private static final String GUIARECOLHIMENTO_ASC = "guiarecolhimento ASC";

    /**
     * Put before every sort column, so the base SQL must alias its main table as TD.
     */
    private static final String REFERENCIA = "TD.";

    private static final String SQL_FIND_DEBITO_PARCELA = "br/com/ralronex/tributos/repository/find-debito-parcela-by-cadastro-and-tipocadastro.sql";

    private static final String SQL_NOTEXISTS_FROM_CDA = "br/com/ralronex/tributos/repository/notexists-from-cda-by-debito-parcela.sql";

    /**
     * The RSQL condition is added with AND, so the base file must end inside a where clause. The
     * not-exists fragment is added after it as it stands and must bring its own connective.
     */
    private static final String AND = " AND ";
    private static final String ORDERBY = " ORDER BY ";
    /**
     * LIMIT/OFFSET syntax, with both values bound rather than written into the text.
     */
    private static final String LIMIT_AND_OFF = " LIMIT :limit OFFSET :offset";

    /**
     * Bound to :situacaoLegal on every call; the caller cannot change it.
     */
    private static final Integer SITUACAO_LEGAL_EM_DIVIDA_ATIVA = 1;

    private final NamedParameterJdbcTemplate jdbcTemplate;

    public DebitoParcelaRepositoryImpl(NamedParameterJdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    public Page<DebitoParcelaDTO> findDebitosSemVinculoCda(Long tipoCadastro, Long cadastroGeral, String search,Pageable pageable) {
        SqlWhere where = translateSearch(search);
        String baseSql = getBaseSql(where.getWhere());

        // addDpPrefixToOrderBy splits this text on commas and expects each item to be a column
        // name, one space, and ASC or DESC.
        String orderByString = SqlUtils.convertSortToString(pageable.getSort());
        String orderByWithPrefix = addDpPrefixToOrderBy(orderByString);

        // The order is base, then ORDER BY, then LIMIT. For page 2 of size 10 the query binds
        // limit 10 and offset 20.
        String paginatedSql = baseSql + orderByWithPrefix + LIMIT_AND_OFF;

        MapSqlParameterSource parameters = new MapSqlParameterSource(where.getParams())
                .addValue(TIPO_CADASTRO, tipoCadastro)
                .addValue(CADASTRO_GERAL, cadastroGeral)
                .addValue(SITUACAO_LEGAL, SITUACAO_LEGAL_EM_DIVIDA_ATIVA)
                .addValue(LIMIT, pageable.getPageSize())
                .addValue(OFF_SET, pageable.getOffset());

        List<DebitoParcelaDTO> debitos = jdbcTemplate.query(paginatedSql, parameters, new DebitoParcelaRowMapper());

        // Uses the base SQL with the same parameter map. Named parameters missing from the text,
        // such as limit and offset here, are not bound. A null count becomes 0.
        String countSql = "SELECT COUNT(*) FROM (" + baseSql + ") AS total";
        Integer total = jdbcTemplate.queryForObject(countSql, parameters, Integer.class);
        int totalCount = (total != null) ? total : 0;

        return new PageImpl<>(debitos, pageable, totalCount);
    }

    /**
     * For example, "divida ASC, parcela DESC" becomes " ORDER BY TD.guiarecolhimento ASC,
     * TD.parcela DESC".
     */
    private String addDpPrefixToOrderBy(String orderByString) {
        // Without a sort the query is not ordered (an empty ORDER BY would be invalid SQL).
        if (orderByString.isEmpty()) {
            return "";
        }
        StringBuilder orderByClause = new StringBuilder(ORDERBY);
        String[] fields = orderByString.split(",");

        for (int i = 0; i < fields.length; i++) {
            String field = fields[i].trim();
            // The sort goes into the SQL text, so only a plain column name and direction are taken.
            if (!field.matches("\\w+ (ASC|DESC)")) {
                throw new IllegalArgumentException("Ordenação inválida: " + field);
            }

            if(DIVIDA_ASC.equalsIgnoreCase(field)){
                field = GUIARECOLHIMENTO_ASC;
            }

            // A comma goes before every field except the first.
            if (i > 0) {
                orderByClause.append(", ");
            }

            orderByClause.append(REFERENCIA).append(field);

        }

        return orderByClause.toString();
    }

    /**
     * Both files are read again on each call, and the condition goes between the base and the
     * not-exists fragment.
     */
    private static String getBaseSql(String translatedSearch) {
        String baseSql = FileUtils.readResourceAsString(SQL_FIND_DEBITO_PARCELA);
        String notExists = FileUtils.readResourceAsString(SQL_NOTEXISTS_FROM_CDA);

        if (!translatedSearch.isEmpty()) {
            baseSql += AND + translatedSearch + " ";
        }

        baseSql += notExists + " ";

        return baseSql;
    }

    /**
     * The RSQL search over the columns of TD (see ColunasBusca) as a condition with bound
     * parameters; =CIN=/=COUT= are taken as =in=/=out= and AND/OR as and/or.
     */
    private static SqlWhere translateSearch(String search) {

        // A null or empty search gives an empty condition, so getBaseSql adds no AND.
        if (search == null || search.isEmpty()) {
            return SqlWhere.of("");
        }

        return RsqlUtils.transformToSql(search
                .replace("=CIN=", "=in=")
                .replace("=COUT=", "=out=")
                .replace(" AND ", " and ")
                .replace(" OR ", " or "), ColunasBusca.class);

    }

    /**
     * The columns of TD that the search may name, with their types, in camel case and in the
     * lower case the database also takes.
     */
    @SuppressWarnings("unused")
    private static class ColunasBusca {
        /**
         * Both spellings are listed so that a search can name a column either way; each field type
         * sets how its value is read.
         */
        private Long idDebito, entidade, exercicio, tipoCadastro, cadastroGeral, guiaRecolhimento, divida, subDivida,
                parcela, idDebitoParcela, iddebito, tipocadastro, cadastrogeral, guiarecolhimento, subdivida, iddebitoparcela;
        private LocalDate dataVencimento, datavencimento;
        private BigDecimal total_valor, valor;
    }

}
