/*
 * Reads and writes, with plain SQL through a NamedParameterJdbcTemplate, the tables used to place
 * debt parcels into a book (livro). A single query builder selects parcels that are constituted,
 * overdue, have a positive tribute value and are not yet in any book. It returns them either
 * summed per parcel for the paged listing or as one row per tribute. updateDebitoParcela then
 * stamps a chosen parcel with its book, page and inscription number. The sequencer and totalizer
 * queries read the last numbers used in a book and its running sums.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.tributos.domain.DebitoParcelaId;
import br.com.ralronex.tributos.domain.LivroId;
import br.com.ralronex.tributos.domain.LivroRegistro;
import br.com.ralronex.tributos.dto.dividaativa.GeraLivroDebitoParcelaDTO;
import br.com.ralronex.tributos.dto.dividaativa.GeraLivroDebitoParcelaTributoDTO;
import br.com.ralronex.tributos.dto.dividaativa.LivroExistenteSequenciadoresDTO;
import br.com.ralronex.tributos.dto.dividaativa.TotalizadorLivroDTO;
import br.com.ralronex.tributos.util.SqlUtils;

import java.sql.Date;
import java.sql.Types;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class GeraLivroRepository {

    /**
     * Used only by getParcelaTributos, to obtain the principal entity's id.
     */
    private final EntidadeRepository entidadeRepository;
    /**
     * Besides running queries, its DataSource is handed to SqlUtils.withPagination in
     * getDebitoParcelas.
     */
    private final NamedParameterJdbcTemplate jdbcTemplate;

    public GeraLivroRepository(EntidadeRepository entidadeRepository, NamedParameterJdbcTemplate jdbcTemplate) {
        this.entidadeRepository = entidadeRepository;
        this.jdbcTemplate = jdbcTemplate;
    }

    /**
     * filtros is inserted verbatim by String.format right after the fixed condition TTSP.TIPO =
     * 'A'. It must therefore be empty or start with AND, and it may use only the aliases TD, TDP,
     * TDPR, TCG, PES, TSP, TTSP and TGR; a null inserts the word null. When agrupaPorParcela is
     * true, the tribute columns are dropped and TDPR.VALOR is summed, grouped by every other
     * selected column. When it is false, each tribute of a parcel is its own row. It must not be
     * null, because it is unboxed.
     */
    private String getSqlDebitos(String filtros, Boolean agrupaPorParcela) {
        // MINDATAVENCIMENTOPARCELA is the earliest due date among all of the debit's parcels whose
        // situation type is 'A'. It ignores the book, value and due-date conditions of the outer
        // query. PARCELADO and REPARCELADO become 1 or 0, with NULL counted as 'N'.
        return String.format("SELECT DISTINCT " +
                "   TD.IDDEBITO, " +
                "   TD.ENTIDADE, " +
                "   TD.EXERCICIO, " +
                "   TD.TIPOCADASTRO, " +
                "   TD.CADASTROGERAL, " +
                "   TCG.IDKEY AS IDCADASTROGERAL, " +
                "   TD.GUIARECOLHIMENTO AS DIVIDA, " +
                "   TGR.DESCRICAO AS DESCRICAODIVIDA, " +
                "   TGR.IDKEY AS IDDIVIDA, " +
                "   TD.SUBDIVIDA, " +
                "   TDP.PARCELA, " +
                "   TDP.SITUACAODEBITO, " +
                (agrupaPorParcela ? "" : " TDPR.RECEITA AS TRIBUTO, ") +
                (agrupaPorParcela ? "" : " TDPR.IDDEBITOPARCELARECEITA AS IDDEBITOPARCELATRIBUTO, ") +
                " TDP.DATAVENCIMENTO, " +
                "   TDP.DATALANCAMENTO, " +
                "   TDP.DATACORRECAO AS DATACORRECAOPARCELA, " +
                "   TDP.DATADIVIDAATIVA, " +
                "   TD.DATACORRECAOIGPM, " +
                "   TD.DATAPRIMEIRAPARCELA, " +
                "   (SELECT MIN(X.DATAVENCIMENTO) FROM  TRIBDEBITOPARCELA X " +
                "           JOIN TRIBSITUACAOPARCELA TSP ON TSP.SITUACAOPARCELA = X.SITUACAODEBITO " +
                "           JOIN TRIBTIPOSITUACAOPARCELA TTSP ON TTSP.TIPOSITUACAOPARCELA = TSP.TIPOSITUACAOPARCELA " +
                "      WHERE TD.ENTIDADE = X.ENTIDADE" +
                "        AND TD.EXERCICIO = X.EXERCICIO" +
                "        AND TD.TIPOCADASTRO = X.TIPOCADASTRO" +
                "        AND TD.CADASTROGERAL = X.CADASTROGERAL" +
                "        AND TD.GUIARECOLHIMENTO = X.GUIARECOLHIMENTO" +
                "        AND TD.SUBDIVIDA = X.SUBDIVIDA" +
                "        AND TTSP.TIPO = 'A') MINDATAVENCIMENTOPARCELA," +
                "   TDP.SITUACAOLEGAL, " +
                "   TD.FORMACORRECAO, " +
                "   PES.PESSOA, " +
                "   PES.NOME AS PESSOANOME, " +
                "   PES.CNPJ_CPF, " +
                "   CASE WHEN COALESCE(TD.PARCELADO, 'N') = 'S' THEN 1 ELSE 0 END AS PARCELADO ," +
                "   CASE WHEN COALESCE(TD.REPARCELADO, 'N') = 'S' THEN 1 ELSE 0 END AS REPARCELADO, " +
                (agrupaPorParcela ? " SUM(TDPR.VALOR) AS VALOR " : " TDPR.VALOR ") +
                "FROM TRIBDEBITO TD " +
                "JOIN TRIBDEBITOPARCELA TDP " +
                " ON TD.ENTIDADE = TDP.ENTIDADE AND TD.EXERCICIO = TDP.EXERCICIO AND TD.TIPOCADASTRO = TDP.TIPOCADASTRO" +
                " AND TD.CADASTROGERAL = TDP.CADASTROGERAL AND TD.GUIARECOLHIMENTO = TDP.GUIARECOLHIMENTO AND TD.SUBDIVIDA = TDP.SUBDIVIDA " +
                "JOIN TRIBDEBITOPARCELARECEITA TDPR " +
                " ON TDP.ENTIDADE = TDPR.ENTIDADE AND TDP.EXERCICIO = TDPR.EXERCICIO AND TDP.TIPOCADASTRO = TDPR.TIPOCADASTRO" +
                " AND TDP.CADASTROGERAL = TDPR.CADASTROGERAL AND TDP.GUIARECOLHIMENTO = TDPR.GUIARECOLHIMENTO" +
                " AND TDP.SUBDIVIDA = TDPR.SUBDIVIDA AND TDP.PARCELA = TDPR.PARCELA " +
                "JOIN TRIBCADASTROGERAL TCG " +
                " ON TCG.TIPOCADASTRO = TD.TIPOCADASTRO AND TCG.CADASTROGERAL = TD.CADASTROGERAL " +
                "JOIN PESSOA PES " +
                " ON TCG.PESSOA = PES.PESSOA " +
                "JOIN TRIBSITUACAOPARCELA TSP " +
                " ON TSP.SITUACAOPARCELA = TDP.SITUACAODEBITO " +
                "JOIN TRIBTIPOSITUACAOPARCELA TTSP " +
                " ON TSP.TIPOSITUACAOPARCELA = TTSP.TIPOSITUACAOPARCELA  " +
                "JOIN TRIBGUIARECOLHIMENTO TGR " +
                " ON TD.ENTIDADE = TGR.ENTIDADE AND TD.EXERCICIO = TGR.EXERCICIO AND TD.GUIARECOLHIMENTO = TGR.GUIARECOLHIMENTO " +
                "WHERE TD.ENTIDADE = :Entidade " +
                "  AND TD.CONSTITUIDO = 'S' " +
                "  AND TDP.LIVRO IS NULL " +
                "  AND COALESCE(TCG.EXCLUSAOLOGICA,'N') = 'N' " +
                "  AND TDPR.VALOR > 0 " +
                "  AND TDP.DATAVENCIMENTO < CURRENT_DATE  " +
                "  AND TTSP.TIPO = 'A' " +
                " %s " + (agrupaPorParcela ?
                "GROUP BY TD.IDDEBITO, TD.ENTIDADE, TD.EXERCICIO, TD.TIPOCADASTRO, TD.CADASTROGERAL, TCG.IDKEY, TD.GUIARECOLHIMENTO, TGR.DESCRICAO, TGR.IDKEY, " +
                        "  TD.SUBDIVIDA, TDP.PARCELA, TDP.SITUACAODEBITO, TDP.DATAVENCIMENTO, TDP.DATALANCAMENTO, TD.DATACORRECAOIGPM, TD.DATAPRIMEIRAPARCELA, TDP.SITUACAOLEGAL, TD.FORMACORRECAO, " +
                "  PES.PESSOA, PES.NOME, PES.CNPJ_CPF, TD.PARCELADO, TD.REPARCELADO, TDP.DATACORRECAO, TDP.DATADIVIDAATIVA " : "") +
                "ORDER BY TD.TIPOCADASTRO, TD.CADASTROGERAL, TD.EXERCICIO, TD.GUIARECOLHIMENTO, TD.SUBDIVIDA, TDP.PARCELA ", filtros);
    }

    /**
     * Returns one page of per-parcel summed rows for the given entity, together with the total row
     * count. The count wraps the same grouped SQL, so it counts parcels rather than tributes: for
     * example, 3 parcels with 2 tributes each give a total of 3. Count and page are two separate
     * queries, so rows changed between them can make the two disagree.
     */
    public Page<GeraLivroDebitoParcelaDTO> getDebitoParcelas(String filtro, Pageable pageable, Long entidade) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("Entidade", entidade);

        String sqlBase = getSqlDebitos(filtro, true);
        // The derived table is given the alias count_query because many databases require one on a
        // subquery in FROM.
        String sqlContagem = String.format("select count(*) as total from (%s) count_query", sqlBase);

        // A COUNT over the subquery always returns exactly one row, which is 0 when nothing
        // matches, so queryForObject finds its single row.
        Long numeroTotal = jdbcTemplate.queryForObject(sqlContagem,
                parameters,
                (rs, rowNum) -> rs.getLong("total"));

        // The unpaged SQL goes to SqlUtils.withPagination together with the page request and the
        // DataSource, and the returned text is run with the same parameters.
        String sqlComPaginacao = SqlUtils.withPagination(sqlBase, pageable, jdbcTemplate.getJdbcTemplate().getDataSource());
        List<GeraLivroDebitoParcelaDTO> pagedRecords = jdbcTemplate.query(sqlComPaginacao,
                parameters,
                new RalronexBeanPropertyRowMapper<>(GeraLivroDebitoParcelaDTO.class));

        return new PageImpl<>(pagedRecords, pageable, numeroTotal);
    }

    /**
     * Unlike getDebitoParcelas, the entity comes from the principal entity rather than from the
     * caller, and every matching tribute row is returned unpaged.
     */
    public List<GeraLivroDebitoParcelaTributoDTO> getParcelaTributos(String filtro) {

        Long entidade = entidadeRepository.findByEntidadeprincipal().getId();

        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("Entidade", entidade);

        return jdbcTemplate.query(getSqlDebitos(filtro, false),
                parameters,
                new RalronexBeanPropertyRowMapper<>(GeraLivroDebitoParcelaTributoDTO.class));
    }

    /**
     * Stamps one parcel, identified by its full composite key, with the book's exercise and
     * number, the page, the inscription number and the legal situation. The inscription date is
     * written to both DATADIVIDAATIVA and DATASITUACAO. situacaoDebito is applied only when
     * englobaDebitos is true, and englobaDebitos must not be null.
     */
    public void updateDebitoParcela(DebitoParcelaId parcelaId, LivroRegistro livroRegistro,
                                    Integer situacaoLegal, Long situacaoDebito, Boolean englobaDebitos) {
        // The SITUACAODEBITO assignment appears in the SQL under the same condition that binds it
        // below. If the two drifted apart, the named parameter would be left unbound.
        String sql = "UPDATE TRIBDEBITOPARCELA SET EXERCICIOLIVRO = :EXERCICIOLIVRO, LIVRO = :LIVRO, NUMEROFOLHA = :NUMEROFOLHA, " +
                "NUMEROINSCRICAO = :NUMEROINSCRICAO, SITUACAOLEGAL = :SITUACAOLEGAL, DATADIVIDAATIVA = :DATADIVIDAATIVA, " +
                (englobaDebitos ? "SITUACAODEBITO = :SITUACAODEBITO, " : "") + "DATASITUACAO = :DATADIVIDAATIVA" +
                " WHERE ENTIDADE = :ENTIDADE AND EXERCICIO = :EXERCICIO AND TIPOCADASTRO = :TIPOCADASTRO " +
                "AND CADASTROGERAL = :CADASTROGERAL AND GUIARECOLHIMENTO = :GUIARECOLHIMENTO " +
                "AND SUBDIVIDA = :SUBDIVIDA AND PARCELA = :PARCELA ";

        MapSqlParameterSource parameters = getParametros(parcelaId, livroRegistro, situacaoLegal);
        if (englobaDebitos) {
            parameters.addValue("SITUACAODEBITO", situacaoDebito);
        }

        jdbcTemplate.update(sql, parameters);
    }

    /**
     * Binds every parameter of updateDebitoParcela except SITUACAODEBITO. The book's exercise and
     * number are read through livroRegistro.getId().getLivro().getId(), so that whole chain must
     * be non-null.
     */
    private MapSqlParameterSource getParametros(DebitoParcelaId parcelaId, LivroRegistro livroRegistro, Integer situacaoLegal) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("EXERCICIOLIVRO", livroRegistro.getId().getLivro().getId().getExercicio());
        parameters.addValue("LIVRO", livroRegistro.getId().getLivro().getId().getLivro());
        parameters.addValue("NUMEROFOLHA", livroRegistro.getNumeroFolha());
        parameters.addValue("NUMEROINSCRICAO", livroRegistro.getNumeroInscricao());
        parameters.addValue("SITUACAOLEGAL", situacaoLegal);
        // The inscription date is bound explicitly as SQL DATE. Date.valueOf throws on a null
        // date.
        parameters.addValue("DATADIVIDAATIVA", Date.valueOf(livroRegistro.getDataInscricao()), Types.DATE);
        parameters.addValue("ENTIDADE", parcelaId.getEntidade());
        parameters.addValue("EXERCICIO", parcelaId.getExercicio());
        parameters.addValue("TIPOCADASTRO", parcelaId.getTipoCadastro());
        parameters.addValue("CADASTROGERAL", parcelaId.getCadastroGeral());
        // The key's divida value fills the GUIARECOLHIMENTO column.
        parameters.addValue("GUIARECOLHIMENTO", parcelaId.getDivida());
        parameters.addValue("SUBDIVIDA", parcelaId.getSubDivida());
        parameters.addValue("PARCELA", parcelaId.getParcela());
        return parameters;
    }

    /**
     * The inner query takes the book's highest sequence, inscription number and page. The join
     * back to TRIBLIVROREGISTRO keeps only the rows on that last page and takes their highest
     * SEQUENCIAFOLHA. For example, records on pages 1, 2 and 2 with SEQUENCIAFOLHA 1, 1 and 2 give
     * lastNumeroFolha 2 and lastSequenciaFolha 2.
     */
    public LivroExistenteSequenciadoresDTO getLastLivroExistenteSequenciadores(LivroId livroId) {
        String sql = "select seq.lastSequencia," +
                "       seq.lastNumeroInscricao," +
                "       seq.lastNumeroFolha," +
                "       max(SEQUENCIAFOLHA) lastSequenciaFolha" +
                " from (SELECT tlr.entidade," +
                "             tlr.EXERCICIO," +
                "             tlr.livro," +
                "             coalesce(max(tlr.sequencia), 0)       lastSequencia," +
                "             coalesce(max(tlr.numeroInscricao), 0) lastNumeroInscricao," +
                "             coalesce(max(tlr.numeroFolha), 0)     lastNumeroFolha" +
                "      FROM TribLivroRegistro tlr" +
                "      WHERE tlr.entidade = :entidade" +
                "        AND tlr.exercicio = :exercicio" +
                "        AND tlr.livro = :livro" +
                "      group by tlr.entidade, tlr.EXERCICIO, tlr.livro) seq" +
                " inner join TRIBLIVROREGISTRO tlr2" +
                "         on seq.ENTIDADE = tlr2.entidade and seq.EXERCICIO = tlr2.EXERCICIO and seq.LIVRO = tlr2.livro" +
                "            and tlr2.NUMEROFOLHA = seq.lastNumeroFolha " +
                "group by seq.entidade, seq.EXERCICIO, seq.livro, seq.lastSequencia, seq.lastNumeroInscricao," +
                "         seq.lastNumeroFolha";

        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("entidade", livroId.getEntidade());
        parameters.addValue("exercicio", livroId.getExercicio());
        parameters.addValue("livro", livroId.getLivro());

        List<LivroExistenteSequenciadoresDTO> sequenciadoresDTO = jdbcTemplate.query(sql,
                parameters,
                new RalronexBeanPropertyRowMapper<>(LivroExistenteSequenciadoresDTO.class));

        // The outer grouping is over a single-row derived table, so the query returns at most one
        // row. An empty book produces no rows and falls back to the fixed values of(0L, 1L, 0L).
        return sequenciadoresDTO.isEmpty() ? LivroExistenteSequenciadoresDTO.of(0L, 1L, 0L) : sequenciadoresDTO.get(0);
    }

    /**
     * Sums VALORORIGINAL, VALORJUROS, VALORMULTA and VALORCORRECAO over the book's records, counts
     * the records and takes the highest NUMEROFOLHA. Aggregates without GROUP BY still return one
     * row, so an empty book yields all zeros instead of making queryForObject fail.
     */
    public TotalizadorLivroDTO getTotalizadores(LivroId livroId) {
        String sql = "select coalesce(sum(VALORORIGINAL),0) as valororiginal, " +
                "            coalesce(sum(VALORJUROS),0)    as valorjuros, " +
                "            coalesce(sum(VALORMULTA),0)    as valormulta, " +
                "            coalesce(sum(VALORCORRECAO),0)  as valorcorrecao, " +
                "            coalesce(count(*),0)           as totalregistros, " +
                "           coalesce(max(NUMEROFOLHA),0)   as numerofolhas" +
                " from triblivroregistro tlr" +
                " WHERE tlr.entidade = :entidade" +
                " AND tlr.exercicio = :exercicio" +
                " AND tlr.livro = :livro";

        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("entidade", livroId.getEntidade());
        parameters.addValue("exercicio", livroId.getExercicio());
        parameters.addValue("livro", livroId.getLivro());

        return jdbcTemplate.queryForObject(sql, parameters, new RalronexBeanPropertyRowMapper<>(TotalizadorLivroDTO.class));
    }

}
