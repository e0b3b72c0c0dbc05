package br.com.ralronex.tributos.repository.impl;

import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.DebitoParcelaDTO;
import br.com.ralronex.tributos.util.DebitoParcelaRowMapper;
import br.com.ralronex.tributos.util.SqlUtils;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class DebitoParcelaRepositoryImpl {

    private static final String TIPO_CADASTRO = "tipoCadastro";
    private static final String CADASTRO_GERAL = "cadastroGeral";
    private static final String SITUACAO_LEGAL = "situacaoLegal";
    private static final String LIMIT = "limit";
    private static final String OFF_SET = "offset";
    private static final String DIVIDA_ASC = "divida ASC";
    private static final String GUIARECOLHIMENTO_ASC = "guiarecolhimento ASC";

    private static final String REFERENCIA = "TD.";

    private static final String SQL_FIND_DEBITO_PARCELA = "br/com/ralronex/tributos/repository/find-debito-parcela-by-cadastro-and-tipocadastro.sql";

    private static final String SQL_NOTEXISTS_FROM_CDA = "br/com/ralronex/tributos/repository/notexists-from-cda-by-debito-parcela.sql";

    private static final String AND = " AND ";
    private static final String ORDERBY = " ORDER BY ";
    private static final String LIMIT_AND_OFF = " LIMIT :limit OFFSET :offset";

    private static final Integer SITUACAO_LEGAL_EM_DIVIDA_ATIVA = 1;

    private final NamedParameterJdbcTemplate jdbcTemplate;

    public DebitoParcelaRepositoryImpl(NamedParameterJdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    public Page<DebitoParcelaDTO> findDebitosSemVinculoCda(Long tipoCadastro, Long cadastroGeral, String search,Pageable pageable) {
        String baseSql = getBaseSql(search);

        String orderByString = SqlUtils.convertSortToString(pageable.getSort());
        String orderByWithPrefix = addDpPrefixToOrderBy(orderByString);

        String paginatedSql = baseSql + orderByWithPrefix + LIMIT_AND_OFF;

        MapSqlParameterSource parameters = new MapSqlParameterSource()
                .addValue(TIPO_CADASTRO, tipoCadastro)
                .addValue(CADASTRO_GERAL, cadastroGeral)
                .addValue(SITUACAO_LEGAL, SITUACAO_LEGAL_EM_DIVIDA_ATIVA)
                .addValue(LIMIT, pageable.getPageSize())
                .addValue(OFF_SET, pageable.getOffset());

        List<DebitoParcelaDTO> debitos = jdbcTemplate.query(paginatedSql, parameters, new DebitoParcelaRowMapper());

        String countSql = "SELECT COUNT(*) FROM (" + baseSql + ") AS total";
        Integer total = jdbcTemplate.queryForObject(countSql, parameters, Integer.class);
        int totalCount = (total != null) ? total : 0;

        return new PageImpl<>(debitos, pageable, totalCount);
    }

    private String addDpPrefixToOrderBy(String orderByString) {
        StringBuilder orderByClause = new StringBuilder(ORDERBY);
        String[] fields = orderByString.split(",");

        for (int i = 0; i < fields.length; i++) {
            String field = fields[i].trim();

            if(DIVIDA_ASC.equalsIgnoreCase(field)){
                field = GUIARECOLHIMENTO_ASC;
            }

            if (i > 0) {
                orderByClause.append(", ");
            }

            orderByClause.append(REFERENCIA).append(field);

        }

        return orderByClause.toString();
    }

    private static String getBaseSql(String search) {
        String translatedSearch = translateSearch(search);

        String baseSql = FileUtils.readResourceAsString(SQL_FIND_DEBITO_PARCELA);
        String notExists = FileUtils.readResourceAsString(SQL_NOTEXISTS_FROM_CDA);

        if (!translatedSearch.isEmpty()) {
            baseSql += AND + translatedSearch + " ";
        }

        baseSql += notExists + " ";

        return baseSql;
    }

    private static String translateSearch(String search) {

        if (search == null || search.isEmpty()) {
            return "";
        }

        return search
                .replace("==", "=")
                .replace("!=", "<>")
                .replace("=CIN=", "IN")
                .replace("=COUT=", "NOT IN");

    }

}
