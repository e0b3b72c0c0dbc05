/*
 * Reads answers with plain SQL through NamedParameterJdbcTemplate, joining six answer tables by
 * union all into one derived table named resposta. That table is joined to its field, the field's
 * group, and an optional alternative. Callers append a where clause, or a sort and pagination, to
 * the shared SQL_DEFAULT. RespostaElogeoDTORowMapper turns each row into a DTO. A separate count
 * query supplies the page total.
 */
package br.com.ralronex.tributos.repository.camposdinamicos;

import br.com.ralronex.tributos.domain.camposdinamicos.FuncionalidadeCampo;
import br.com.ralronex.tributos.dto.camposdinamicos.RespostaElogeoDTO;
import br.com.ralronex.tributos.dto.camposdinamicos.RespostaElogeoDTORowMapper;
import br.com.ralronex.tributos.util.SqlUtils;

import java.sql.Types;
import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
public class CustomRespostaRepository {

  private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

  /**
   * Appended before each following from clause, so every table adds one count row to the union.
   */
  private static final String UNION_ALL_COUNT =
      "union all " +
      "select count(*) as total ";

  private static final String UNION_ALL =
      "union all " +
      "select r.* ";

  /**
   * Adds up the per-table counts. For example, 3, 0, 5, 0, 2 and 1 rows give a total of 11. No
   * joins or filters are applied.
   */
  private static final String SQL_CONTAGEM =
      "select " +
      " sum(total) " +
      " as total " +
      "from (" +
      "select count(*) as total " +
      " from respostaavulso r " +
      UNION_ALL_COUNT + "from respostamobiliario r  " +
      UNION_ALL_COUNT + "from respostalogradouro r  " +
      UNION_ALL_COUNT + "from respostarural r  " +
      UNION_ALL_COUNT + "from respostasegmento r " +
      UNION_ALL_COUNT + "from respostaterreno r " +
      ") resposta";

  /**
   * union all keeps every row and needs each of the six tables to return the same number of
   * compatible columns in the same order for r.*. The field and group columns get prefixed aliases
   * so they stay apart from the answer columns. The left join keeps answers that have no
   * alternative, with null alternative columns. The trailing space lets callers append clauses
   * directly.
   */
  private static final String SQL_DEFAULT =
      "select resposta.*, "
          + " campo.id as campoid, campo.descricao as campodescricao, campo.tipo as campotipo, campo.codigo as campocodigo, "
          + "alternativa.id as alternativaid, alternativa.codigo as alternativacodigo, alternativa.descricao as alternativadesc, "
          + "grupo.id as grupoid, grupo.descricao as grupodesc "
          +
          "from ("
          +
          "select r.* " +
          "from respostaavulso r "
          +
          UNION_ALL + "from respostamobiliario r " +
          UNION_ALL + "from respostalogradouro r " +
          UNION_ALL + "from respostarural r " +
          UNION_ALL + "from respostasegmento r " +
          UNION_ALL + "from respostaterreno r " +
          ") resposta " +
          "join campo campo on campo.id = resposta.idcampo " +
          "join grupocampo grupo on grupo.id = campo.idgrupo " +
          "left join alternativa alternativa on alternativa.id = resposta.idalternativa ";

  /**
   * The count runs as a separate query before the page query. The sort from SqlUtils.getFinalSort
   * is appended to SQL_DEFAULT, then SqlUtils.withPagination receives the pageable and the
   * DataSource to build the paged SQL. PageImpl combines the rows with the total. For example, a
   * total of 35 with size 10 gives 4 pages.
   */
  public Page<RespostaElogeoDTO> findAllRespostas(Pageable pageable) {
    String finalSort = SqlUtils.getFinalSort(pageable);

    Long numeroTotal = namedParameterJdbcTemplate.queryForObject(SQL_CONTAGEM, new MapSqlParameterSource(),
        (rs, rowNum) -> rs.getLong("total"));

    String sqlComPaginacao = SqlUtils.withPagination(SQL_DEFAULT + finalSort, pageable, namedParameterJdbcTemplate.getJdbcTemplate().getDataSource());

    List<RespostaElogeoDTO> pagedRows = namedParameterJdbcTemplate.query(sqlComPaginacao,
        new RespostaElogeoDTORowMapper());

    return new PageImpl<>(pagedRows, pageable, Optional.ofNullable(numeroTotal).orElse(0L));
  }

  /**
   * The same id can exist in more than one of the six unioned tables, so the group's
   * funcionalidade picks the one that applies. A null funcionalidadeCampo throws a
   * NullPointerException on getValue().
   */
  public Optional<RespostaElogeoDTO> findRespostaByIdAndFuncionalidade(Long id, FuncionalidadeCampo funcionalidadeCampo) {
    MapSqlParameterSource parameters = new MapSqlParameterSource();
    parameters.addValue("idResposta", id, Types.NUMERIC);
    parameters.addValue("funcionalidadeCampo", funcionalidadeCampo.getValue(), Types.VARCHAR);

    String sql = SQL_DEFAULT + "where resposta.id = :idResposta and grupo.funcionalidade = :funcionalidadeCampo ";

    // queryForObject throws EmptyResultDataAccessException when no row matches, and that case
    // becomes Optional.empty(). More than one row is not caught here.
    try {
      return Optional.ofNullable(namedParameterJdbcTemplate.queryForObject(sql, parameters, new RespostaElogeoDTORowMapper()));
    } catch (EmptyResultDataAccessException ex) {
      return Optional.empty();
    }
  }

  /**
   * Returns the answers to this field from all six tables, or an empty list. No order is given, so
   * rows come back in database order.
   */
  public List<RespostaElogeoDTO> findRespostaByIdCampo(Long idcampo) {
    MapSqlParameterSource parameters = new MapSqlParameterSource();
    parameters.addValue("idcampo", idcampo, Types.NUMERIC);

    String sql = SQL_DEFAULT + "where campo.id = :idcampo";

    return namedParameterJdbcTemplate.query(sql, parameters, new RespostaElogeoDTORowMapper());
  }

}
