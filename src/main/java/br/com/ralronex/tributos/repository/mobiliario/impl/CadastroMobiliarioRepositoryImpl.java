/*
 * Runs a paged search over registrations that have TIPOCADASTRO 2, a current situation row whose
 * type is not a closing one, and no logical deletion, with optional filters on person name and
 * CNAE section. The base SQL is extended with optional filter fragments and then the ordering,
 * while the matching named parameters are collected. The same SQL text and parameters drive a
 * count query, which wraps the SQL as a subquery, and a page query built by SqlUtils. Rows are
 * mapped to CadastroMobiliarioMobileDTO and returned with the total as a PageImpl.
 */
package br.com.ralronex.tributos.repository.mobiliario.impl;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.tributos.dto.mobile.CadastroMobiliarioMobileDTO;
import br.com.ralronex.tributos.repository.mobiliario.CadastroMobiliarioRepositoryCustom;
import br.com.ralronex.tributos.util.SqlUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class CadastroMobiliarioRepositoryImpl implements CadastroMobiliarioRepositoryCustom {

    /**
     * DISTINCT is needed because the joins to TRIBMOBILIARIOCNAE and CNAE give one row per
     * activity of a registration. The WHERE clause already holds conditions, so each later
     * fragment starts with AND and ends with a space to keep the concatenated text valid.
     */
    private static final String SQL_BASE_CADASTROS_ATIVOS = "SELECT DISTINCT " +
            "TCM.CADASTROGERAL AS CADASTROGERAL, " +
            "PES.CNPJ_CPF AS CPFCNPJ, " +
            "PES.NOME AS RAZAOSOCIAL, " +
            "PES.NOMEFANTASIA AS NOMEFANTASIA " +
            "FROM TRIBCADASTROMOBILIARIO TCM " +
            "JOIN TRIBCADASTROGERAL TCG " +
            "\tON (TCM.TIPOCADASTRO = TCG.TIPOCADASTRO " +
            "\tAND TCM.CADASTROGERAL = TCG.CADASTROGERAL) " +
            "JOIN TRIBMOBILIARIOSITUACAO TIS " +
            "\tON (TCG.TIPOCADASTRO = TIS.TIPOCADASTRO " +
            "\tAND TCG.CADASTROGERAL = TIS.CADASTROGERAL) " +
            "JOIN TRIBSITUACAOMOBILIARIO TSI  " +
            "\tON TIS.SITUACAOMOBILIARIO = TSI.SITUACAOMOBILIARIO " +
            "JOIN TRIBTIPOSITUACAOMOBILIARIO TTSM  " +
            "\tON TTSM.TIPOSITUACAOMOBILIARIO = TSI.TIPOSITUACAOMOBILIARIO " +
            "JOIN PESSOA PES " +
            "\tON PES.PESSOA = TCG.PESSOA " +
            "JOIN TRIBMOBILIARIOCNAE TMC " +
            "\tON (TMC.CADASTROGERAL = TCM.CADASTROGERAL " +
            "\tAND TMC.TIPOCADASTRO = TCM.TIPOCADASTRO) " +
            "JOIN CNAE CN " +
            "\tON CN.CNAE = TMC.CNAE " +
            "JOIN CNAESECAO CNS " +
            "\tON CNS.SECAO = CN.SECAO " +
            "WHERE TCG.TIPOCADASTRO = 2 " +
            "AND TIS.ATUAL = 'S' " +
            "   AND TTSM.ENCERRAMENTO = 'N' AND TCG.EXCLUSAOLOGICA = 'N' ";

    /**
     * The single :nome value is compared with both the legal name and the trade name, and both
     * sides are upper-cased so the match ignores case.
     */
    private static final String SQL_CADASTROS_POR_RAZAO_SOCIAL_OU_FANTASIA =
            "AND (UPPER(PES.NOME) LIKE UPPER(:nome) OR UPPER(PES.NOMEFANTASIA) LIKE UPPER(:nome)) ";

    /**
     * This is an exact match on the CNAE section, so a registration qualifies if any one of its
     * activities falls in that section.
     */
    private static final String SQL_CADASTROS_POR_GRUPO_ATIVIDADE = "AND CNS.SECAO = :grupoAtividade ";

    private static final String SQL_ORDENACAO_POR_RAZAO_SOCIAL = "ORDER BY PES.NOME ";

    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    public CadastroMobiliarioRepositoryImpl(NamedParameterJdbcTemplate namedParameterJdbcTemplate) {
        this.namedParameterJdbcTemplate = namedParameterJdbcTemplate;
    }

    @Override
    public Page<CadastroMobiliarioMobileDTO> searchCadastrosAtivosByNomeAndGrupoAtividade(String nome, String grupoAtividade, Pageable pageable) {

        String sql = SQL_BASE_CADASTROS_ATIVOS;
        MapSqlParameterSource params = new MapSqlParameterSource();

        // A null or blank name leaves the filter out entirely. Otherwise the name is wrapped as a
        // contains pattern, so "pad" becomes "%pad%".
        if (StringUtils.isNotBlank(nome)) {
            sql = sql.concat(SQL_CADASTROS_POR_RAZAO_SOCIAL_OU_FANTASIA);
            params.addValue("nome", "%" + nome + "%");
        }

        if (StringUtils.isNotBlank(grupoAtividade)) {
            sql = sql.concat(SQL_CADASTROS_POR_GRUPO_ATIVIDADE);
            params.addValue("grupoAtividade", grupoAtividade);
        }

        // The ordering must be appended after every optional AND fragment, because ORDER BY has to
        // follow the whole WHERE clause.
        sql = sql.concat(SQL_ORDENACAO_POR_RAZAO_SOCIAL);

        // Total de registros obtido envolvendo a consulta completa em uma subconsulta
        String sqlContagem = String.format("select count(*) as total from (%s) count_query", sql);

        // The count uses the same params as the page query, so both see the same filtered set.
        Long numeroTotal = namedParameterJdbcTemplate.queryForObject(
                sqlContagem,
                params,
                (rs, rowNum) -> rs.getLong("total")
        );

        // The page limits are added by SqlUtils, which is given the pageable and the template's
        // data source.
        String sqlComPaginacao = SqlUtils.withPagination(sql, pageable, namedParameterJdbcTemplate.getJdbcTemplate().getDataSource());

        List<CadastroMobiliarioMobileDTO> cadastrosDTO = namedParameterJdbcTemplate.query(sqlComPaginacao, params,
                new RalronexBeanPropertyRowMapper<>(CadastroMobiliarioMobileDTO.class));

        // The page content comes from the limited query, while the total comes from the count
        // query.
        return new PageImpl<>(cadastrosDTO, pageable, numeroTotal);
    }

}
