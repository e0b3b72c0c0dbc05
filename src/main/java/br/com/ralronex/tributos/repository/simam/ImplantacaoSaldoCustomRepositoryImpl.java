/*
 * Runs read-only native SQL over the implantation control tables (tceControleImplantacao and its
 * items) joined to the revenue, revenue type and classification tables, and maps the rows to DTOs.
 * Each public method fills a MapSqlParameterSource using the key constants, takes the SQL text
 * from a private builder, and runs it on the single injected NamedParameterJdbcTemplate. Every
 * query narrows to one control record: the highest id matching entity, exercise and situation,
 * which is the latest run. The grouped query's keys (situacaoLegal, idTipoCredito) are the filters
 * the detail and paged queries take, so results can be drilled down level by level.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.dto.ImplantacaoSaldoReceitaDTO;
import br.com.ralronex.tributos.dto.simam.ImplantacaoSaldoContabilidadeDTO;
import br.com.ralronex.tributos.dto.simam.ImplantacaoSaldoContabilidadeGroupedDTO;
import br.com.ralronex.tributos.dto.simam.ImplantacaoSaldoDebitoParcelaDTO;
import br.com.ralronex.tributos.dto.simam.ImplantacaoSaldoInformationDTO;
import br.com.ralronex.tributos.dto.simam.ImplantacaoSaldoTributosDTO;
import br.com.ralronex.tributos.util.SqlUtils;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
public class ImplantacaoSaldoCustomRepositoryImpl implements ImplantacaoSaldoCustomRepository {

    /**
     * These key names must equal the :placeholders in the SQL texts below; renaming one leaves its
     * placeholder unbound and the query fails.
     */
    private final static String ENTIDADE = "entidade";

    private final static String EXERCICIO = "exercicio";

    private final static String SITUACAO = "situacao";

    private final static String SITUACAO_LEGAL = "situacaoLegal";

    private final static String IDTIPOCREDITO = "idTipoCredito";

    private final static String RECEITA = "receita";

    /**
     * Final, so Lombok's RequiredArgsConstructor injects it through the generated constructor; all
     * queries share it.
     */
    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    /**
     * Returns one row per item of the latest control. The cast is needed because the row mapper is
     * raw. When no control matches, MAX(id) yields NULL, the join matches nothing and the list is
     * empty rather than an error.
     */
    @Override
    public List<ImplantacaoSaldoContabilidadeDTO> findDadosContabilidade(Long entidade, Long exercicio, String situacao) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue(ENTIDADE, entidade);
        parameters.addValue(EXERCICIO, exercicio);
        parameters.addValue(SITUACAO, situacao);

        final String sql = getSqlDadosContabilidade();
        return (List<ImplantacaoSaldoContabilidadeDTO>) namedParameterJdbcTemplate.query(sql, parameters,
                new RalronexBeanPropertyRowMapper(ImplantacaoSaldoContabilidadeDTO.class));
    }

    /**
     * Totals item values per (situacaoLegal, classification) pair of the latest control; for
     * example, items of 100 and 50 sharing both keys give one row with valor 150.
     */
    @Override
    public List<ImplantacaoSaldoContabilidadeGroupedDTO> findDadosContabilidadeGrouped(Long entidade, Long exercicio,
            String situacao) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue(ENTIDADE, entidade);
        parameters.addValue(EXERCICIO, exercicio);
        parameters.addValue(SITUACAO, situacao);

        final String sql = getSqlDadosContabilidadeGrouped();
        return (List<ImplantacaoSaldoContabilidadeGroupedDTO>) namedParameterJdbcTemplate.query(sql, parameters,
                new RalronexBeanPropertyRowMapper(ImplantacaoSaldoContabilidadeGroupedDTO.class));
    }

    /**
     * Reads the header of the latest control. Unlike the list queries, an empty result is treated
     * as a validation error instead of returning null.
     */
    @Override
    public ImplantacaoSaldoInformationDTO getInformationFromLastImplantacaoSaldo(Long entidade, Long exercicio, String situacao) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue(ENTIDADE, entidade);
        parameters.addValue(EXERCICIO, exercicio);
        parameters.addValue(SITUACAO, situacao);

        final String sql = getSqlInformationFromLastImplantacaoSaldo();
        return namedParameterJdbcTemplate.query(sql, parameters, (rs) -> {
            // The WHERE matches a single id and the person join picks at most one person, so at
            // most one row comes back and only the first is read.
            if (rs.next()) {
                ImplantacaoSaldoInformationDTO dto = new ImplantacaoSaldoInformationDTO();
                // usuario comes from the LEFT JOIN on PESSOA, so it is null when no person has the
                // stored CPF/CNPJ; the raw document number goes to cpfUsuario.
                dto.setUsuario(rs.getString("usuario"));
                // Both dates are converted with no null check, so datacriacao and datareferencia
                // must be filled in the control row.
                dto.setDataCriacao(rs.getDate("datacriacao").toLocalDate());
                dto.setDataReferencia(rs.getDate("datareferencia").toLocalDate());
                dto.setCpfUsuario(rs.getString("usuariocriacao"));
                return dto;
            }
            // Reached when no control matches: MAX(id) is NULL and TCCI.ID = NULL selects no row.
            throw new EloValidationException("Nenhum registro encontrado para o exercício selecionado.");
        });
    }


    /**
     * Builds a page of debit parcels for one revenue. It runs two queries with the same
     * parameters: a count for the total, then the paged rows.
     */
    @Override
    public Page<ImplantacaoSaldoDebitoParcelaDTO> findDebitoParcelaTributos(ImplantacaoSaldoReceitaDTO dto,
            String situacao, Pageable pageable) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue(ENTIDADE, dto.getEntidade());
        parameters.addValue(EXERCICIO, dto.getExercicio());
        parameters.addValue(SITUACAO, situacao);
        // These three values come from a row of the grouped query plus a revenue chosen from the
        // detailed query, and narrow the result to that revenue.
        parameters.addValue(SITUACAO_LEGAL, dto.getSituacaoLegal());
        parameters.addValue(IDTIPOCREDITO, dto.getIdTipoCredito());
        parameters.addValue(RECEITA, dto.getReceita());

        final String sql = getSqlDebitoParcelaTributos();
        // Wraps the unpaged query as a derived table, so the total counts every matching row and
        // not just the current page.
        String sqlContagem = String.format("select count(*) as total from (%s) count_query", sql);
        Long numeroTotal = namedParameterJdbcTemplate.queryForObject(sqlContagem, parameters, (rs, rowNum) -> rs.getLong("total"));
        // The paged text is derived from the same base SQL, so the count and the page always apply
        // the same filters.
        final var sqlComPaginacao = SqlUtils.withPagination(sql, pageable, namedParameterJdbcTemplate.getJdbcTemplate().getDataSource());
        final List<ImplantacaoSaldoDebitoParcelaDTO> pagedRecords = namedParameterJdbcTemplate.query(sqlComPaginacao, parameters,
                new RalronexBeanPropertyRowMapper<>(ImplantacaoSaldoDebitoParcelaDTO.class));

        // PageImpl uses numeroTotal for page math; for example, a total of 45 with page size 20
        // reports 3 pages.
        return new PageImpl<>(pagedRecords, pageable, numeroTotal);
    }

    /**
     * Sums item values per revenue for one legal situation and classification. receita is not
     * bound because this SQL has no :receita placeholder.
     */
    @Override
    public List<ImplantacaoSaldoTributosDTO> findTributosDetalhados(ImplantacaoSaldoReceitaDTO dto, String situacao) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue(ENTIDADE, dto.getEntidade());
        parameters.addValue(EXERCICIO, dto.getExercicio());
        parameters.addValue(SITUACAO, situacao);
        parameters.addValue(SITUACAO_LEGAL, dto.getSituacaoLegal());
        parameters.addValue(IDTIPOCREDITO, dto.getIdTipoCredito());

        final String sql = getSqlTributosDetalhados();
        return (List<ImplantacaoSaldoTributosDTO>) namedParameterJdbcTemplate.query(sql, parameters,
                new RalronexBeanPropertyRowMapper(ImplantacaoSaldoTributosDTO.class));
    }

    /**
     * situacaoLegal 0 is described as not inscribed and any other value as inscribed. tributavel
     * comes out as the text 'true' or 'false' for the mapper. The tr.exercicio filter picks the
     * revenue row of the requested year.
     */
    private String getSqlDadosContabilidade() {
        return "select tcii.idDebitoParcelaReceita, " +
                "       tcii.situacaoLegal, " +
                "       case when(tcii.situacaoLegal = 0) then 'Não Inscrito em Dívida Ativa' " +
                "            else 'Inscrito em Dívida Ativa' " +
                "       end as situacaoLegalDescricao, " +
                "       tcii.situacaoDebito, " +
                "       tcii.valor, " +
                "       tcii.dataLancamento, " +
                "       tcii.dataSituacao, " +
                "       tcii.dataDividaAtiva, " +
                "       trt.classificacaoreceitatipo as ClassificacaoReceita, " +
                "       tcrt.descricao as ClassificacaoReceitaDescricao, " +
                "       case when tcrt.tributavel = 'S' then 'true' else 'false' end as tributavel, " +
                "       tr.receita " +
                "from tceControleImplantacaoItem tcii " +
                "     join tribDebitoParcelaReceita     tdpr on tdpr.iddebitoparcelareceita = tcii.iddebitoparcelareceita " +
                "     join tribreceita                  tr   on tr.receita = tdpr.receita and tr.exercicio = :exercicio " +
                "     join tribreceitatipo              trt  on trt.tiporeceita = tr.tiporeceita " +
                "     join tribclassificacaoreceitatipo tcrt on tcrt.classificacaoreceitatipo = trt.classificacaoreceitatipo " +
                "     join  (select max(id) as id " +
                "            from tcecontroleimplantacao tcci2 " +
                "            where tcci2.entidade = :entidade " +
                "            and tcci2.exercicio = :exercicio " +
                "            and tcci2.situacao = :situacao " +
                "     ) filtro on filtro.id = tcii.idcontrole " +
                "order by tcii.situacaoLegal, tcii.dataLancamento";
    }

    /**
     * Aliases the classification code as IDTIPOCREDITO so the field name matches the
     * :idTipoCredito filter that the detail queries take back.
     */
    private String getSqlDadosContabilidadeGrouped() {
        return "SELECT TCII.SITUACAOLEGAL, " +
                "       TRT.CLASSIFICACAORECEITATIPO AS IDTIPOCREDITO, " +
                "       SUM(TCII.VALOR) AS VALOR " +
                "FROM TCECONTROLEIMPLANTACAOITEM TCII " +
                "JOIN TRIBDEBITOPARCELARECEITA TDPR ON TDPR.IDDEBITOPARCELARECEITA = TCII.IDDEBITOPARCELARECEITA " +
                "JOIN TRIBRECEITA TR ON TR.RECEITA = TDPR.RECEITA " +
                "AND TR.EXERCICIO = :exercicio " +
                "JOIN TRIBRECEITATIPO TRT ON TRT.TIPORECEITA = TR.TIPORECEITA " +
                "JOIN TRIBCLASSIFICACAORECEITATIPO TCRT ON TCRT.CLASSIFICACAORECEITATIPO = TRT.CLASSIFICACAORECEITATIPO " +
                "JOIN   " +
                "  (SELECT MAX(ID) AS ID " +
                "   FROM TCECONTROLEIMPLANTACAO TCCI2 " +
                "   WHERE TCCI2.ENTIDADE = :entidade " +
                "     AND TCCI2.EXERCICIO = :exercicio " +
                "     AND TCCI2.SITUACAO = :situacao) FILTRO ON FILTRO.ID = TCII.IDCONTROLE " +
                "GROUP BY TCII.SITUACAOLEGAL, " +
                "         TRT.CLASSIFICACAORECEITATIPO " +
                "ORDER BY TCII.SITUACAOLEGAL, " +
                "         TRT.CLASSIFICACAORECEITATIPO";
    }

    /**
     * Has the same joins and latest-control filter as the grouped query, adds the two drill-down
     * filters, and groups by revenue code and description.
     */
    private String getSqlTributosDetalhados() {
        return " SELECT TR.receita, TR.descricao, SUM(TCII.VALOR) AS VALOR " +
                " FROM TCECONTROLEIMPLANTACAOITEM TCII " +
                " JOIN TRIBDEBITOPARCELARECEITA TDPR ON TDPR.IDDEBITOPARCELARECEITA = TCII.IDDEBITOPARCELARECEITA " +
                " JOIN TRIBRECEITA TR ON TR.RECEITA = TDPR.RECEITA " +
                " AND TR.EXERCICIO = :exercicio " +
                " JOIN TRIBRECEITATIPO TRT ON TRT.TIPORECEITA = TR.TIPORECEITA " +
                " JOIN TRIBCLASSIFICACAORECEITATIPO TCRT ON TCRT.CLASSIFICACAORECEITATIPO = TRT.CLASSIFICACAORECEITATIPO " +
                " JOIN   " +
                "   (SELECT MAX(ID) AS ID " +
                "    FROM TCECONTROLEIMPLANTACAO TCCI2  " +
                "  WHERE TCCI2.ENTIDADE = :entidade " +
                " AND TCCI2.EXERCICIO = :exercicio " +
                " and TCCI2.SITUACAO = :situacao      " +
                "  ) FILTRO ON FILTRO.ID = TCII.IDCONTROLE " +
                " where  TCII.SITUACAOLEGAL = :situacaoLegal AND TRT.CLASSIFICACAORECEITATIPO = :idTipoCredito   " +
                "    GROUP BY TR.receita, TR.descricao " +
                " ORDER BY TR.receita";

    }

    /**
     * Joins TRIBDEBITO on six key columns to fetch IDDEBITO. valorOriginal is the parcel's value
     * and valorCorrecao the item's value. The inner MAX runs only over controls that have at least
     * one item whose revenue exists for the exercise, so a control with no such item is never
     * chosen.
     */
    private String getSqlDebitoParcelaTributos() {
        return "SELECT TDPR.TIPOCADASTRO, " +
                "        TDPR.CADASTROGERAL, " +
                "        TDPR.EXERCICIO, " +
                "        TDPR.GUIARECOLHIMENTO AS DIVIDA, " +
                "        TDPR.SUBDIVIDA, " +
                "        TDPR.PARCELA, " +
                "        TDPR.RECEITA AS TRIBUTO, " +
                "        TDPR.VALOR AS valorOriginal, " +
                "        TCII.VALOR AS valorCorrecao, " +
                "       DEBITO.IDDEBITO " +
                " FROM TCECONTROLEIMPLANTACAOITEM TCII " +
                " JOIN TRIBDEBITOPARCELARECEITA TDPR ON TDPR.IDDEBITOPARCELARECEITA = TCII.IDDEBITOPARCELARECEITA " +
                " JOIN TRIBDEBITO DEBITO ON DEBITO.ENTIDADE = TDPR.ENTIDADE " +
                " AND DEBITO.EXERCICIO = TDPR.EXERCICIO " +
                " AND DEBITO.TIPOCADASTRO = TDPR.TIPOCADASTRO " +
                " AND DEBITO.CADASTROGERAL = TDPR.CADASTROGERAL " +
                " AND DEBITO.GUIARECOLHIMENTO = TDPR.GUIARECOLHIMENTO " +
                " AND DEBITO.SUBDIVIDA = TDPR.SUBDIVIDA " +
                " JOIN TRIBRECEITA TR ON TR.RECEITA = TDPR.RECEITA " +
                " AND TR.EXERCICIO = :exercicio " +
                " JOIN TRIBRECEITATIPO TRT ON TRT.TIPORECEITA = TR.TIPORECEITA " +
                " JOIN TRIBCLASSIFICACAORECEITATIPO TCRT ON TCRT.CLASSIFICACAORECEITATIPO = TRT.CLASSIFICACAORECEITATIPO " +
                " JOIN   " +
                "   (SELECT MAX(TCCI2.ID) AS ID " +
                "    FROM TCECONTROLEIMPLANTACAO TCCI2 " +
                "    JOIN TCECONTROLEIMPLANTACAOITEM ITEM ON ITEM.IDCONTROLE = TCCI2.ID " +
                "    JOIN TRIBDEBITOPARCELARECEITA TDPR ON TDPR.IDDEBITOPARCELARECEITA = ITEM.IDDEBITOPARCELARECEITA " +
                "    JOIN TRIBRECEITA TR ON TR.RECEITA = TDPR.RECEITA " +
                "    AND TR.EXERCICIO = :exercicio " +
                "    JOIN TRIBRECEITATIPO TRT ON TRT.TIPORECEITA = TR.TIPORECEITA " +
                "    WHERE TCCI2.ENTIDADE = :entidade " +
                "      AND TCCI2.EXERCICIO = :exercicio " +
                "      AND TCCI2.SITUACAO = :situacao) " +
                " FILTRO ON FILTRO.ID = TCII.IDCONTROLE " +
                " WHERE TCII.SITUACAOLEGAL = :situacaoLegal " +
                " AND TRT.CLASSIFICACAORECEITATIPO = :idTipoCredito AND TR.RECEITA = :receita";
    }

    /**
     * MAX(P2.PESSOA) reduces several persons sharing one CPF/CNPJ to a single one, so the LEFT
     * JOIN never multiplies the header row.
     */
    private String getSqlInformationFromLastImplantacaoSaldo() {
        return "SELECT TCCI.DATACRIACAO, " +
                " TCCI.DATAREFERENCIA, TCCI.USUARIOCRIACAO, " +
                "       P.NOME AS usuario " +
                "FROM TCECONTROLEIMPLANTACAO TCCI " +
                "LEFT JOIN PESSOA P ON P.PESSOA =  " +
                "  (SELECT MAX(P2.PESSOA) " +
                "   FROM PESSOA P2 " +
                "   WHERE P2.CNPJ_CPF = TCCI.USUARIOCRIACAO) " +
                "WHERE TCCI.ID =  " +
                "    (SELECT MAX(ID) AS ID " +
                "     FROM TCECONTROLEIMPLANTACAO TCCI2 " +
                "     WHERE TCCI2.ENTIDADE = :entidade " +
                "       AND TCCI2.EXERCICIO = :exercicio " +
                "       AND TCCI2.SITUACAO = :situacao)";

    }

}
