/*
 * Runs the hand-written SQL behind the credit monetary-update repository. Three read methods bind
 * an entity, a person where used, and a date range as named parameters, then map each row to a DTO
 * through RalronexBeanPropertyRowMapper. One write method fills the tribatualizacaoparcelamento
 * work table with an INSERT prefix followed by a SELECT read from a classpath resource. All
 * statements go through the injected NamedParameterJdbcTemplate.
 */
package br.com.ralronex.tributos.repository.simam;

import static br.com.ralronex.core.utils.FileUtils.readResourceAsString;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.simam.AtualizacaoCreditoDACargaExistenteDTO;
import br.com.ralronex.tributos.dto.simam.AtualizacaoDividaAtivaDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.AtualizacaoMonetariaCreditoDividaAtivaMaDTO;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Types;
import java.time.LocalDate;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.val;

import org.springframework.data.repository.query.Param;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@RequiredArgsConstructor
@Repository
public class AtualizacaoMonetariaCreditoDACustomRepositoryImpl implements
    AtualizacaoMonetariaCreditoDACustomRepository {

  /**
   * Names under which values are put into MapSqlParameterSource; the SQL text refers to each with
   * a leading colon, e.g. DATA_INICIAL as :dataInicial.
   */
  private static final String ENTIDADE = "entidade";
  private static final String DATA_INICIAL = "dataInicial";
  private static final String DATA_FINAL = "dataFinal";
  private static final String PESSOA = "idPessoa";
  private final String sqlCargaExistente = readResourceAsString(
      "sql/simam/atualizacaoMonetariaDACargaExistente.sql");
  private final String sqlTabelaTemporaria = readResourceAsString(
      "sql/simam/atualizacaoMonetariaDATabelaTemporaria.sql");
  private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

  @Override
  public List<AtualizacaoDividaAtivaDTO> findLancamentos(Long entidade,
      @Param("idPessoa") Long idPessoa,
      @Param("dataInicial") LocalDate dataInicial, @Param("dataFinal") LocalDate dataFinal) {
    val parameters = new MapSqlParameterSource();
    parameters.addValue(PESSOA, idPessoa);
    parameters.addValue(ENTIDADE, entidade);
    // Date.valueOf rejects null, so a missing dataInicial or dataFinal throws NullPointerException
    // before any query is sent; entidade and idPessoa are bound as given, null included.
    parameters.addValue(DATA_INICIAL, Date.valueOf(dataInicial), Types.DATE);
    parameters.addValue(DATA_FINAL, Date.valueOf(dataFinal), Types.DATE);
    // Unlike the resource fields above, this SQL is read from the classpath again on every call.
    final String sqlLancamentos = readResourceAsString("sql/simam/atualizacaoMonetariaDALancamentos.sql");
    return namedParameterJdbcTemplate.query(sqlLancamentos, parameters,
        new RalronexBeanPropertyRowMapper<>(
            AtualizacaoDividaAtivaDTO.class));
  }

  @Override
  public List<AtualizacaoCreditoDACargaExistenteDTO> getCargaExistente(
      LocalDate dataInicial,
      LocalDate dataFinal) {
    val parameters = new MapSqlParameterSource();
    parameters.addValue(DATA_INICIAL, Date.valueOf(dataInicial), Types.DATE);
    parameters.addValue(DATA_FINAL, Date.valueOf(dataFinal), Types.DATE);
    // BETWEEN includes both bounds; rows are ordered by nrAtualizacao first and by
    // nrAnoAtualizacao second.
    String sql =
        "select t.idTceAtualizaMoneCredDA, "
            + "        t.nrDivida, "
            + "        t.nrAnoDivida, "
            + "        t.cdControleLeiAto, "
            + "        t.idTipoAtualizacaoCredito, "
            + "        t.dtAtualizacao,        "
            + "t.idTipoCredito  "
            + "from tceAtualizaMoneCredDA t "
            + " where t.dtAtualizacao between :dataInicial and :dataFinal "
            + " order by t.nrAtualizacao, t.nrAnoAtualizacao";
    return namedParameterJdbcTemplate
        .query(sql, parameters, new RalronexBeanPropertyRowMapper<>(
            AtualizacaoCreditoDACargaExistenteDTO.class));
  }

  @Override
  public List<AtualizacaoMonetariaCreditoDividaAtivaMaDTO> findLancamentosMa(Long entidade,
      LocalDate dataInicial,
      LocalDate dataFinal) {
    val parameters = new MapSqlParameterSource();
    parameters.addValue(ENTIDADE, entidade);
    parameters.addValue(DATA_INICIAL, Date.valueOf(dataInicial), Types.DATE);
    parameters.addValue(DATA_FINAL, Date.valueOf(dataFinal), Types.DATE);
    // Read on every call, like the lancamentos query, and bound with the same entity and date
    // parameters.
    final String sql = FileUtils.readResourceAsString(
        "sql/simam/manutencaoarquivo/atualizacaoMonetariaCreditoDividaAtivaMa.sql");
    return namedParameterJdbcTemplate.query(sql, parameters,
        new RalronexBeanPropertyRowMapper<>(
            AtualizacaoMonetariaCreditoDividaAtivaMaDTO.class));
  }

  @Override
  public void preencherTabelaTemporaria(LocalDate dataInicial, LocalDate dataFinal) {
    final StringBuilder sql = new StringBuilder();
    // This column list fixes the order in which the SELECT from sqlTabelaTemporaria must yield its
    // seven values.
    sql.append(
        "insert into tribatualizacaoparcelamento (valor,idparcelamento,iddebitoparcelareceita,tipoatualizacao,"
            + "receita,guiarecolhimento,situacaolegal) ");
    sql.append(sqlTabelaTemporaria);
    String str = sql.toString();
    // The dates are spliced in as text rather than bound. LocalDate.toString gives ISO yyyy-MM-dd,
    // which is wrapped in single quotes to form a date literal; each placeholder name is replaced
    // wherever it occurs.
    str = str.replace(":dataInicial", String.format("'%s'", dataInicial));
    str = str.replace(":dataFinal", String.format("'%s'", dataFinal));
    namedParameterJdbcTemplate.getJdbcTemplate();
    // Runs as a PreparedStatement with nothing bound, and the long count from executeLargeUpdate
    // is dropped. Rows are only appended, so earlier contents stay until limparTabelaTemporaria
    // deletes them.
    namedParameterJdbcTemplate.execute(str, PreparedStatement::executeLargeUpdate);
  }
}
