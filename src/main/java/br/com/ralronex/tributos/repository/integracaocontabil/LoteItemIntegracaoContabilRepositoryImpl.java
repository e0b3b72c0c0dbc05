/*
 * Implements the custom batch-item operations with plain JDBC through a named-parameter template
 * rather than JPA. The bulk insert first reserves one sequence value per item in a single query,
 * writes those ids back onto the items, then sends the inserts in fixed-size batches. Each lookup
 * loads its SQL text from a classpath resource on every call, binds named parameters and maps rows
 * to DTOs by property name. The sequence-fetch SQL depends on the database type, resolved lazily
 * from the data source once and then cached.
 */
package br.com.ralronex.tributos.repository.integracaocontabil;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.domain.integracaocontabil.LoteItemIntegracaoContabil;
import br.com.ralronex.tributos.dto.integracaocontabil.LoteItemIntegracaoContabilAgrupadoDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.LoteItemPagamentoIntegracaoContabilDTO;
import br.com.ralronex.tributos.util.SqlUtils;

import java.sql.Date;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.batch.support.DatabaseType;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class LoteItemIntegracaoContabilRepositoryImpl implements LoteItemIntegracaoContabilCustomRepository {

    /**
     * Upper bound on rows per JDBC batch; 1201 items go out as three batches of 500, 500 and 201
     * rows.
     */
    private static final int BULK_INSERT_CHUNK_SIZE = 500;

    /**
     * Returns count rows, each a fresh value from the item sequence, so N ids are reserved in one
     * round trip on PostgreSQL.
     */
    private static final String FETCH_IDS_POSTGRES =
            "SELECT nextval('seq_loteitemintegracaocontabil') FROM generate_series(1, :count)";

    /**
     * H2 form of the same reservation, with SYSTEM_RANGE in place of generate_series; chosen for
     * every database type other than PostgreSQL.
     */
    private static final String FETCH_IDS_H2 =
            "SELECT nextval('seq_loteitemintegracaocontabil') FROM SYSTEM_RANGE(1, :count)";

    /**
     * Placeholders must stay aligned with the keys added in bulkInsert; the id is bound explicitly
     * from the reserved sequence values.
     */
    private static final String INSERT_LOTE_ITEM =
            "INSERT INTO loteitemintegracaocontabil (id, idlote, iddebito, pessoa, idtributo, situacaolegal, " +
            "idmotivodeducao, classificacaotributo, valortributo, valordeducao, idtipooperacaodeducao, " +
            "tipotributo, tributoprincipal, iddebitoparcelareceita, idunicopessoa, datapagamento) " +
            "VALUES (:id, :idLote, :idDebito, :pessoa, :idTributo, :situacaoLegal, " +
            ":idMotivoDeducao, :classificacaoTributo, :valorTributo, :valorDeducao, " +
            ":idTipoOperacaoDeducao, :tipoTributo, :tributoPrincipal, :idDebitoParcelaReceita, " +
            ":idUnicoPessoa, :dataPagamento)";

    /**
     * Classpath SQL files read on each call; their placeholder names must match the keys each find
     * method binds.
     */
    private static final String CONSULTA_LOTE_PAGAMENTO = "br/com/ralronex/tributos/repository/integracaocontabil/consulta-lote-pagamento.sql";
    private static final String CONSULTA_LOTE_ESTORNO = "br/com/ralronex/tributos/repository/integracaocontabil/consulta-lote-estorno.sql";
    private static final String CONSULTA_LOTE_RESTITUICAO = "br/com/ralronex/tributos/repository/integracaocontabil/consulta-lote-restituicao.sql";
    private static final String CONSULTA_LOTE_REABILITACAO = "br/com/ralronex/tributos/repository/integracaocontabil/consulta-lote-reabilitacao.sql";
    private static final String CONSULTA_LOTE_ESTORNO_CREDITO = "br/com/ralronex/tributos/repository/integracaocontabil/consulta-lote-estorno-credito.sql";
    private static final String CONSULTA_ITENS_AGRUPADOS  = "br/com/ralronex/tributos/repository/integracaocontabil/consulta-itens-agrupados.sql";

    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;
    private final DataSource dataSource;
    /**
     * Volatile so a value set under the lock in getFetchIdsSql is visible to threads that read it
     * without locking.
     */
    private volatile String fetchIdsSql;

    public LoteItemIntegracaoContabilRepositoryImpl(NamedParameterJdbcTemplate namedParameterJdbcTemplate, DataSource dataSource) {
        this.namedParameterJdbcTemplate = namedParameterJdbcTemplate;
        this.dataSource = dataSource;
    }

    /**
     * Double-checked locking: the outer check skips the lock after the first call, the inner one
     * stops two threads that both saw null from resolving the type twice.
     */
    private String getFetchIdsSql() {
        if (fetchIdsSql == null) {
            synchronized (this) {
                if (fetchIdsSql == null) {
                    DatabaseType dbType = SqlUtils.getDatabaseType(dataSource);
                    fetchIdsSql = DatabaseType.POSTGRES.equals(dbType) ? FETCH_IDS_POSTGRES : FETCH_IDS_H2;
                }
            }
        }
        return fetchIdsSql;
    }

    /**
     * The items are mutated, so after return each one carries the id it was inserted with.
     */
    @Override
    public void bulkInsert(List<LoteItemIntegracaoContabil> itens, Long idLote) {
        // An empty list returns before touching the database, so the sequence is never asked for
        // zero values.
        if (itens.isEmpty()) {
            return;
        }

        // Reserves exactly itens.size() values; position i of this list becomes the id of item i.
        List<Long> ids = namedParameterJdbcTemplate.queryForList(
                getFetchIdsSql(),
                new MapSqlParameterSource("count", itens.size()),
                Long.class
        );

        List<MapSqlParameterSource> params = new ArrayList<>(itens.size());
        for (int i = 0; i < itens.size(); i++) {
            LoteItemIntegracaoContabil item = itens.get(i);
            // The id is set on the entity before being read back into the parameter map below.
            item.setId(ids.get(i));
            MapSqlParameterSource p = new MapSqlParameterSource();
            p.addValue("id", item.getId());
            p.addValue("idLote", idLote);
            p.addValue("idDebito", item.getIdDebito());
            p.addValue("pessoa", item.getPessoa());
            p.addValue("idTributo", item.getIdTributo());
            p.addValue("situacaoLegal", item.getSituacaoLegal());
            p.addValue("idMotivoDeducao", item.getIdMotivoDeducao());
            // Related values are stored by their value or id, and a null field is bound as null.
            p.addValue("classificacaoTributo",
                    item.getClassificacaoTributo() != null ? item.getClassificacaoTributo().getValue() : null);
            p.addValue("valorTributo", item.getValorTributo());
            p.addValue("valorDeducao", item.getValorDeducao());
            p.addValue("idTipoOperacaoDeducao",
                    item.getTipoOperacaoDeducao() != null ? item.getTipoOperacaoDeducao().getId() : null);
            p.addValue("tipoTributo", item.getTipoTributo());
            // One-letter flag: true gives S, while both false and null give N.
            p.addValue("tributoPrincipal",
                    Boolean.TRUE.equals(item.getTributoPrincipal()) ? "S" : "N");
            p.addValue("idDebitoParcelaReceita", item.getIdDebitoParcelaReceita());
            p.addValue("idUnicoPessoa", item.getIdUnicoPessoa());
            // Converted to java.sql.Date so the driver binds a date value; null stays null.
            p.addValue("dataPagamento",
                    item.getDataPagamento() != null ? Date.valueOf(item.getDataPagamento()) : null);
            params.add(p);
        }

        // subList gives a view of params, copied into an array only for each batch call.
        for (int i = 0; i < params.size(); i += BULK_INSERT_CHUNK_SIZE) {
            List<MapSqlParameterSource> chunk = params.subList(i, Math.min(i + BULK_INSERT_CHUNK_SIZE, params.size()));
            namedParameterJdbcTemplate.batchUpdate(INSERT_LOTE_ITEM, chunk.toArray(new MapSqlParameterSource[0]));
        }
    }

    /**
     * Loads the payment items of one batch identified by entity, fiscal year and batch number.
     */
    @Override
    public List<LoteItemPagamentoIntegracaoContabilDTO> findItensLotePagamento(Long entidade, Long exercicio, Long lote) {
        String sql = FileUtils.readResourceAsString(CONSULTA_LOTE_PAGAMENTO);

        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("entidade", entidade);
        params.addValue("exercicio", exercicio);
        params.addValue("lote", lote);

        return namedParameterJdbcTemplate.query(
                sql,
                params,
                new RalronexBeanPropertyRowMapper<>(LoteItemPagamentoIntegracaoContabilDTO.class)
        );
    }

    @Override
    public List<LoteItemIntegracaoContabilAgrupadoDTO> findItensAgrupados(Long idLote) {
        String sql = FileUtils.readResourceAsString(CONSULTA_ITENS_AGRUPADOS);

        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("idLote", idLote);

        return namedParameterJdbcTemplate.query(
                sql,
                params,
                new RalronexBeanPropertyRowMapper<>(LoteItemIntegracaoContabilAgrupadoDTO.class)
        );
    }

    /**
     * The fiscal year is not a parameter but the year of the given date, so the two bound values
     * always agree.
     */
    @Override
    public List<LoteItemPagamentoIntegracaoContabilDTO> findItensEstornoPagamento(LocalDate dataEstorno) {
        String sql = FileUtils.readResourceAsString(CONSULTA_LOTE_ESTORNO);

        MapSqlParameterSource params = new MapSqlParameterSource();
        // A null date fails in Date.valueOf before any query runs.
        params.addValue("dataParam", Date.valueOf(dataEstorno));
        params.addValue("exercicio", dataEstorno.getYear());

        return namedParameterJdbcTemplate.query(
                sql,
                params,
                new RalronexBeanPropertyRowMapper<>(LoteItemPagamentoIntegracaoContabilDTO.class)
        );
    }

    /**
     * Same bindings as the payment-reversal lookup, against the refund SQL file.
     */
    @Override
    public List<LoteItemPagamentoIntegracaoContabilDTO> findItensRestituicao(LocalDate dataRestituicao) {
        String sql = FileUtils.readResourceAsString(CONSULTA_LOTE_RESTITUICAO);

        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("dataParam", Date.valueOf(dataRestituicao));
        params.addValue("exercicio", dataRestituicao.getYear());

        return namedParameterJdbcTemplate.query(
                sql,
                params,
                new RalronexBeanPropertyRowMapper<>(LoteItemPagamentoIntegracaoContabilDTO.class)
        );
    }

    /**
     * Binds the date under dataReabilitacao instead of dataParam, so this query's SQL must use
     * that placeholder name.
     */
    @Override
    public List<LoteItemPagamentoIntegracaoContabilDTO> findItensReabilitacaoPagamento(LocalDate dataReabilitacao) {
        String sql = FileUtils.readResourceAsString(CONSULTA_LOTE_REABILITACAO);

        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("dataReabilitacao", Date.valueOf(dataReabilitacao));
        params.addValue("exercicio", dataReabilitacao.getYear());

        return namedParameterJdbcTemplate.query(
                sql,
                params,
                new RalronexBeanPropertyRowMapper<>(LoteItemPagamentoIntegracaoContabilDTO.class)
        );
    }

    /**
     * Date key here is dataEstorno, distinct from the dataParam used by the payment-reversal
     * lookup, though both bind a date and its year.
     */
    @Override
    public List<LoteItemPagamentoIntegracaoContabilDTO> findItensEstornoCredito(LocalDate dataEstorno) {
        String sql = FileUtils.readResourceAsString(CONSULTA_LOTE_ESTORNO_CREDITO);

        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("dataEstorno", Date.valueOf(dataEstorno));
        params.addValue("exercicio", dataEstorno.getYear());

        return namedParameterJdbcTemplate.query(
                sql,
                params,
                new RalronexBeanPropertyRowMapper<>(LoteItemPagamentoIntegracaoContabilDTO.class)
        );
    }
}
