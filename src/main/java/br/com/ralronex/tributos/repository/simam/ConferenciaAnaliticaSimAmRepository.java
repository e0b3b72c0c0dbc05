/*
 * Serves paged analytic debit listings. It picks one of fourteen SQL templates by the request's
 * idArquivo, fills its :whereParam, :comDiferencaParam and :sortParam markers as text, and runs
 * the result as a JPA native query. Each page takes two queries: a count that wraps the filled
 * template in a WITH clause, and the page query with offset and limit applied. Both rebuild the
 * SQL and the RSQL filter on their own and bind the same date and filter parameters.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.rsql.sql.SqlWhere;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.simam.DebitoAnaliticoRequestDTO;
import br.com.ralronex.tributos.dto.simam.DebitoAnaliticoSimAmDTO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Repository;

@Repository
public class ConferenciaAnaliticaSimAmRepository {


  /**
   * Maps idArquivo 1 to 14 onto classpath SQL paths. It is filled once in the constructor and only
   * read afterwards; any other id has no entry.
   */
  private final Map<Integer, String> sqlResource = new HashMap<>();
  private final EntityManager entityManager;
  /**
   * Substituted wherever no filter or difference condition is wanted, so the condition keeps every
   * row.
   */
  private final String IGNORE_LINE = "TRUE";

  public ConferenciaAnaliticaSimAmRepository(
      EntityManager entityManager) {
    this.entityManager = entityManager;
    createSqlResource();
  }

  public Page<DebitoAnaliticoSimAmDTO> getDebitosAnalitico(DebitoAnaliticoRequestDTO request,
                                                           Pageable pageable) {
    // The total is counted before the page is fetched, and PageImpl uses it to report the page
    // count.
    Long total = getQuantidadeTotalDeDebitos(request);
    List<DebitoAnaliticoSimAmDTO> debitos = getDebitos(request, pageable);
    return new PageImpl<>(debitos, pageable, total);
  }

  private List<DebitoAnaliticoSimAmDTO> getDebitos(DebitoAnaliticoRequestDTO request,
                                                   Pageable pageable) {
    Query query = entityManager.createNativeQuery(getSql(request, pageable));
    applyParameters(query, request);
    applyPagination(query, pageable);
    // The native query has no result class, so each raw row is passed to a DebitoAnaliticoSimAmDTO
    // constructor.
    return (List<DebitoAnaliticoSimAmDTO>) query.getResultList().stream().map(DebitoAnaliticoSimAmDTO::new)
        .collect(Collectors.toList());
  }

  private Long getQuantidadeTotalDeDebitos(DebitoAnaliticoRequestDTO request) {
    // An unpaged Pageable carries no sort, so the count SQL still gets the default ORDER BY
    // iddebito ASC inside its WITH clause.
    Query countQuery = entityManager.createNativeQuery(getCountSql(request, Pageable.unpaged()));
    applyParameters(countQuery, request);
    // COUNT(*) arrives as a driver-specific numeric type, so it goes through toString before
    // Long.valueOf.
    return Long.valueOf(countQuery.getSingleResult().toString());
  }

  private void applyParameters(Query query, DebitoAnaliticoRequestDTO request) {
    query.setParameter("dataInicial", request.getDataInicial())
        .setParameter("dataFinal", request.getDataFinal());
    // The filter is parsed again here, so the parameter names match those in the WHERE text that
    // getSql built from the same request.
    buildWhereClause(request).getParams().forEach(query::setParameter);
  }

  private void applyPagination(Query query, Pageable pageable) {
    // Pages are zero-based: page 2 with size 20 skips 40 rows and returns at most 20.
    int firstElementAt = pageable.getPageNumber() * pageable.getPageSize();
    query.setFirstResult(firstElementAt);
    query.setMaxResults(pageable.getPageSize());
  }

  private String getSql(DebitoAnaliticoRequestDTO request, Pageable pageable) {
    // With no sort requested, the listing orders by iddebito.
    return getArquivo(request).replace(":whereParam",
            buildWhereClause(request).getWhere())
        .replace(":comDiferencaParam", buildHavingClause(request))
        .replace(":sortParam", buildOrderBy(pageable.getSortOr(Sort.by("iddebito"))));
  }

  private String getArquivo(DebitoAnaliticoRequestDTO request) {
    return FileUtils.readResourceAsString(sqlResource.get(request.getIdArquivo()));
  }

  private String getCountSql(DebitoAnaliticoRequestDTO requestDTO, Pageable pageable) {
    return String.format(
        " WITH debitosanaliticos AS ( %s \n)\n SELECT COUNT(*) FROM debitosanaliticos ",
        getSql(requestDTO, pageable));
  }

  private String buildHavingClause(DebitoAnaliticoRequestDTO request) {
    // With comDiferenca set, only groups whose file sum differs from their integrated sum are
    // kept; otherwise TRUE keeps all groups.
    return request.isComDiferenca() ? "SUM(valorArquivo) - SUM(valorIntegrado) <> 0" :IGNORE_LINE;
  }


  private SqlWhere buildWhereClause(DebitoAnaliticoRequestDTO request) {
    String searchInfoRsqlFormat = request.getSearchInfo();
    // A null or empty searchInfo yields SqlWhere.of(TRUE) instead of an RSQL translation.
    return !StringUtils.isEmpty(searchInfoRsqlFormat) ? tranformRsqlToSql(searchInfoRsqlFormat) :SqlWhere.of(IGNORE_LINE);
  }

  private String buildOrderBy(Sort sort) {
    // Each order becomes its property and direction name, joined by commas. Ordering by valor
    // descending, then iddebito ascending, gives "valor DESC, iddebito ASC".
    return sort.stream()
        .map(order -> String.format("%s %s", validarCampoOrdem(order.getProperty()), order.getDirection().name()))
        .collect(Collectors.joining(", "));
  }

  private String validarCampoOrdem(String campo) {
    // Sort properties are written straight into the SQL text. A property must start with a letter
    // or underscore and continue with letters, digits, underscores or dots, so "d.valor" passes
    // and "valor desc" throws IllegalArgumentException.
    if (campo == null || !campo.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
      throw new IllegalArgumentException("Campo de ordenação inválido: " + campo);
    }
    return campo;
  }

  private SqlWhere tranformRsqlToSql(String searchInfoRsqlFormat) {
    // The returned SqlWhere carries both the WHERE fragment and the named parameters that
    // applyParameters binds.
    return RsqlUtils.transformToSql(searchInfoRsqlFormat, DebitoAnaliticoSimAmDTO.class);
  }

  private void createSqlResource() {
    sqlResource.put(1,
        "sql/simam/conferenciaanalitica/LancamentoDeCreditoAnalitico.sql");
    sqlResource.put(2,
        "sql/simam/conferenciaanalitica/EstornoLancamentoDeCreditoAnalitico.sql");
    sqlResource.put(3,
        "sql/simam/conferenciaanalitica/AtualizacaoMonetariaDeCreditoAnalitico.sql");
    sqlResource.put(4,
        "sql/simam/conferenciaanalitica/EstornoAtualizacaoMonetariaDeCreditoAnalitico.sql");
    sqlResource.put(5,
        "sql/simam/conferenciaanalitica/DeducaoDeCreditoAnalitico.sql");
    sqlResource.put(6,
        "sql/simam/conferenciaanalitica/EstornoDeducaoDeCreditoAnalitico.sql");
    sqlResource.put(7,
        "sql/simam/conferenciaanalitica/InscricaoDeCreditoEmDividaAtivaAnalitico.sql");
    sqlResource.put(8,
        "sql/simam/conferenciaanalitica/EstornoInscricaoDeCreditoEmDividaAtivaAnalitico.sql");
    sqlResource.put(9,
        "sql/simam/conferenciaanalitica/AtualizacaoMonetariaDeCreditoEmDividaAtivaAnalitico.sql");
    sqlResource.put(10,
        "sql/simam/conferenciaanalitica/EstornoAtualizacaoMonetariaDeCreditoEmDividaAtivaAnalitico.sql");
    sqlResource.put(11,
        "sql/simam/conferenciaanalitica/DeducaoDeCreditoEmDividaAtivaAnalitico.sql");
    sqlResource.put(12,
        "sql/simam/conferenciaanalitica/EstornoDeducaoDeCreditoEmDividaAtivaAnalitico.sql");
    sqlResource.put(13,
        "sql/simam/conferenciaanalitica/ArrecadacaoPorTipoDeCreditoAnalitico.sql");
    sqlResource.put(14,
        "sql/simam/conferenciaanalitica/EstornoArrecadacaoPorTipoDeCreditoAnalitico.sql");
  }
}
