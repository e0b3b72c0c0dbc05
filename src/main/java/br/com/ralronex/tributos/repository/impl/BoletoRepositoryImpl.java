/*
 * Runs the custom boleto searches behind BoletoRepositoryCustom along two paths, chosen by the
 * filter's cotaUnicaPaga flag. When the flag is not TRUE, JPQL text is built from buildSqlFrom,
 * whose where clause comes from the filter's buildFiltro, and runs through the EntityManager; only
 * the due-date and nossoNumero parameters are bound here. When it is TRUE, a native SQL file read
 * from the classpath has its filter placeholders filled by buildBoletoCotaUnicaPagaFiltro and runs
 * through NamedParameterJdbcTemplate, with SqlUtils handling the count and pagination. A separate
 * native CTE query lists boletos tied to a settlement lot's debts, and geraCodigoBoleto hands
 * entities to the sequence generator.
 */
package br.com.ralronex.tributos.repository.impl;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.jpa.support.EloSequenceCache;
import br.com.ralronex.core.jpa.support.EloSequenceGenerator;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.dto.BoletoDTO;
import br.com.ralronex.tributos.dto.FiltroBoletoDTO;
import br.com.ralronex.tributos.dto.pagamento.BloquetoCalculoCarneDTO;
import br.com.ralronex.tributos.dto.paginatedselect.PaginatedSelect;
import br.com.ralronex.tributos.repository.BoletoRepositoryCustom;
import br.com.ralronex.tributos.util.MultiValueFilter;
import br.com.ralronex.tributos.util.SqlUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Query;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.query.NativeQuery;
import org.hibernate.transform.Transformers;
import org.hibernate.type.LocalDateType;
import org.hibernate.type.LongType;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Spring bean built from the JPA EntityManager and factory, the sequence cache and a
 * named-parameter JDBC template; every field is final, so each method builds its query text and
 * parameters afresh per call.
 */
@Repository
public class BoletoRepositoryImpl implements BoletoRepositoryCustom {
    private final EntityManager entityManager;
    /**
     * Used only to unwrap Hibernate's SessionFactoryImplementor for the sequence generator; all
     * queries go through entityManager or the JDBC template.
     */
    private final EntityManagerFactory em;
    private final EloSequenceCache eloSequenceCache;
    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    /**
     * Acts as a whitelist for the native ORDER BY: keys are Pageable sort property names and
     * values are the result aliases written into the SQL. The flat DTO names and the nested
     * boleto.exercicioBloqueto and boleto.bloqueto names map to the same alias, so either spelling
     * sorts the same column. Map.ofEntries gives an immutable map.
     */
    private static final Map<String, String> ORDENACAO_NATIVA_POR_PROPRIEDADE = Map.ofEntries(
            Map.entry("id", "id"),
            Map.entry("entidade", "entidade"),
            Map.entry("boleto", "boleto"),
            Map.entry("exercicioBoleto", "exercicioBoleto"),
            Map.entry("tipoBoleto", "tipoBoleto"),
            Map.entry("dataEmissao", "dataEmissao"),
            Map.entry("dataVencimento", "dataVencimento"),
            Map.entry("dataLimitePagamento", "dataLimitePagamento"),
            Map.entry("pago", "pago"),
            Map.entry("cancelado", "cancelado"),
            Map.entry("idPessoa", "idPessoa"),
            Map.entry("nome", "nome"),
            Map.entry("codigoBarras", "codigoBarras"),
            Map.entry("valorPrincipal", "valorPrincipal"),
            Map.entry("valorJuros", "valorJuros"),
            Map.entry("valorMulta", "valorMulta"),
            Map.entry("valorCorrecao", "valorCorrecao"),
            Map.entry("valorDesconto", "valorDesconto"),
            Map.entry("boleto.exercicioBloqueto", "exercicioBoleto"),
            Map.entry("boleto.bloqueto", "boleto")
    );

    public BoletoRepositoryImpl(EntityManager entityManager, EntityManagerFactory em,
            EloSequenceCache eloSequenceCache, NamedParameterJdbcTemplate namedParameterJdbcTemplate) {
        this.entityManager = entityManager;
        this.em = em;
        this.eloSequenceCache = eloSequenceCache;
        this.namedParameterJdbcTemplate = namedParameterJdbcTemplate;
    }

    @Override
    public void geraCodigoBoleto(Bloqueto boleto) {
        // Delegates entirely to EloSequenceGenerator.attrNextValues with the boleto, the
        // SessionFactoryImplementor unwrapped from the factory, and the shared sequence cache.
        EloSequenceGenerator.attrNextValues(boleto, em.unwrap(SessionFactoryImplementor.class),
                eloSequenceCache);
    }

    /**
     * Checks the filter first, then either hands off to the native cota-unica path or runs two
     * JPQL queries over the same from/where text: a distinct count for the page total and a paged
     * select. The unchecked suppression covers the raw result list from the unwrapped Hibernate
     * query.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Page<BoletoDTO> findBoleto(Long entidade, FiltroBoletoDTO filtroBoletoDTO, Pageable pageable) {
        // valida runs before the branch, so both paths see a validated filter;
        // findAllBoletoByFiltro and findAllBoletoIdsByFiltro do not call it.
        filtroBoletoDTO.valida();

        // Boolean.TRUE.equals treats a null flag like false, so only an explicit TRUE takes the
        // native path.
        if (Boolean.TRUE.equals(filtroBoletoDTO.getCotaUnicaPaga())) {
            return findBoletoCotaUnicaPaga(entidade, filtroBoletoDTO, pageable);
        }

        String sqlFrom = buildSqlFrom(filtroBoletoDTO);

        StringBuilder sqlOrderBy = new StringBuilder("order by ").append(SqlUtils.convertSortToString(pageable.getSort()));

        String sqlBoletos = getSqlBoletos(sqlFrom, sqlOrderBy);
        // Counting distinct ids keeps the total equal to the number of boletos even when the debit
        // joins return one row per linked debit; a boleto with three debits counts once, not three
        // times.
        String sqlCount = String.format(" select count(distinct boleto.id) %s", sqlFrom);

        // The count and list queries share sqlFrom, so both need the same parameters bound; a
        // named parameter left unbound on either one makes that query fail.
        Query countQuery = entityManager.createQuery(sqlCount, Long.class)
                .setParameter("entidade", entidade);
        applyJpqlFilterParameters(countQuery, filtroBoletoDTO);
        Long quantidadeTotal = (Long) countQuery.getSingleResult();

        // Offset and size come from the Pageable; page 2 with size 20 gives first result 40 and at
        // most 20 rows.
        Query listQuery = entityManager.createQuery(sqlBoletos)
                .setParameter("entidade", entidade)
                .setFirstResult((int) pageable.getOffset())
                .setMaxResults(pageable.getPageSize());
        applyJpqlFilterParameters(listQuery, filtroBoletoDTO);

        // Unwrapping to Hibernate's Query gives access to setResultTransformer. aliasToBean sets
        // each select alias onto the BoletoDTO property of the same name, so the aliases in
        // getSqlBoletos must match those property names.
        List<BoletoDTO> result = listQuery.unwrap(org.hibernate.query.Query.class)
                .setResultTransformer(Transformers.aliasToBean(BoletoDTO.class))
                .getResultList();

        return new PageImpl<>(result, pageable, quantidadeTotal);
    }

    /**
     * Native variant of findBoleto: it loads the SQL from the classpath, fills the filter
     * placeholders and binds the parameters, counts the rows, then orders and paginates before
     * mapping each row to BoletoDTO.
     */
    private Page<BoletoDTO> findBoletoCotaUnicaPaga(Long entidade, FiltroBoletoDTO filtroBoletoDTO, Pageable pageable) {
        String query = FileUtils.readResourceAsString("sql/findBoletoCotaUnicaPaga.sql");

        MapSqlParameterSource parameterSource = new MapSqlParameterSource();
        parameterSource.addValue("entidade", entidade);
        // exercicioBoleto is bound unconditionally as a Long, so this path needs the filter to
        // carry that value; the other parameters are added only when their filter is present.
        parameterSource.addValue("exercicioBoleto", Long.valueOf(filtroBoletoDTO.getExercicioBoleto()));

        query = buildBoletoCotaUnicaPagaFiltro(query, filtroBoletoDTO, parameterSource);

        // The count runs before the ORDER BY is appended, so the count query never carries the
        // sort.
        Long sqlCount = SqlUtils.getCountTotal(query, parameterSource, namedParameterJdbcTemplate);

        // Appends nothing when no sort property is in ORDENACAO_NATIVA_POR_PROPRIEDADE, which
        // leaves the row order to the database.
        query += buildSqlOrderByNativo(pageable);

        // Pagination is added last, over the filtered and ordered text; SqlUtils.withPagination
        // receives the DataSource along with the Pageable.
        String pagedQuery = SqlUtils.withPagination(query, pageable, namedParameterJdbcTemplate.getJdbcTemplate().getDataSource());

        List<BoletoDTO> pagedContent = namedParameterJdbcTemplate.query(pagedQuery,
                parameterSource,
                new RalronexBeanPropertyRowMapper<>(BoletoDTO.class));

        return new PageImpl<>(pagedContent, pageable, sqlCount);
    }

    // Fills the /*FILTROS_BOLETO*/ and /*FILTROS_TDPR*/ placeholders of the native query
    private static String buildBoletoCotaUnicaPagaFiltro(String query, FiltroBoletoDTO filtro, MapSqlParameterSource params) {
        // Conditions on the boleto table (alias b) and on the debt-installment table (alias tdpr)
        // go to separate builders because each fills a different placeholder. Every condition
        // starts with " AND ", so each placeholder must follow an existing WHERE condition; with
        // no filters set, both placeholders become empty. The caller's params gain only the
        // parameters of the conditions actually emitted.
        StringBuilder filtrosBoleto = new StringBuilder();
        StringBuilder filtrosTdpr = new StringBuilder();

        // MultiValueFilter writes the b.bloqueto condition straight into the SQL text from the
        // filter value, so no named parameter is added here; the tdpr multi-value filters below
        // work the same way.
        if (StringUtils.isNotBlank(filtro.getBoleto())) {
            filtrosBoleto
                .append(" AND ")
                .append(MultiValueFilter.generateFilters(filtro.getBoleto(), "b.bloqueto"))
                .append("\n");
        }

        if (Objects.nonNull(filtro.getPessoaId())) {
            filtrosBoleto.append(" AND b.pessoa = :pessoaId\n");
            params.addValue("pessoaId", filtro.getPessoaId());
        }

        // One value is compared with nossonumero, the bar code and the concatenated campo fields,
        // all through the single :nossoNumero parameter; coalesce turns a missing campo5 into an
        // empty string before concatenation.
        if (StringUtils.isNotBlank(filtro.getNossoNumeroCodBarrasLinhaDigitavel())) {
            filtrosBoleto
                .append(" AND (b.nossonumero = :nossoNumero\n")
                .append("   OR b.codigobarras = :nossoNumero\n")
                .append("   OR concat(b.campo1, b.campo2, b.campo3, b.campo4, coalesce(b.campo5, '')) = :nossoNumero)\n");
            params.addValue("nossoNumero", filtro.getNossoNumeroCodBarrasLinhaDigitavel());
        }

        // Both bounds are inclusive and independent, so an initial date alone gives an open-ended
        // range from that day on.
        if (Objects.nonNull(filtro.getDataVencimentoInicial())) {
            filtrosBoleto.append(" AND b.datavencimento >= :dataVencimentoInicial\n");
            params.addValue("dataVencimentoInicial", filtro.getDataVencimentoInicial());
        }
        if (Objects.nonNull(filtro.getDataVencimentoFinal())) {
            filtrosBoleto.append(" AND b.datavencimento <= :dataVencimentoFinal\n");
            params.addValue("dataVencimentoFinal", filtro.getDataVencimentoFinal());
        }

        if (Objects.nonNull(filtro.getTipoCadastro())) {
            filtrosTdpr.append(" AND tdpr.tipocadastro = :tipoCadastro\n");
            params.addValue("tipoCadastro", filtro.getTipoCadastro());
        }

        if (StringUtils.isNotBlank(filtro.getCadastroGeral())) {
            filtrosTdpr
                .append(" AND ")
                .append(MultiValueFilter.generateFilters(filtro.getCadastroGeral(), "tdpr.cadastrogeral"))
                .append("\n");
        }
        if (StringUtils.isNotBlank(filtro.getExercicioDebito())) {
            filtrosTdpr
                .append(" AND ")
                .append(MultiValueFilter.generateFilters(filtro.getExercicioDebito(), "tdpr.exercicio"))
                .append("\n");
        }
        if (StringUtils.isNotBlank(filtro.getDivida())) {
            filtrosTdpr
                .append(" AND ")
                .append(MultiValueFilter.generateFilters(filtro.getDivida(), "tdpr.guiarecolhimento"))
                .append("\n");
        }
        if (StringUtils.isNotBlank(filtro.getSubDivida())) {
            filtrosTdpr
                .append(" AND ")
                .append(MultiValueFilter.generateFilters(filtro.getSubDivida(), "tdpr.subdivida"))
                .append("\n");
        }
        if (StringUtils.isNotBlank(filtro.getParcela())) {
            filtrosTdpr
                .append(" AND ")
                .append(MultiValueFilter.generateFilters(filtro.getParcela(), "tdpr.parcela"))
                .append("\n");
        }

        // useAliasForReference is called before parseFilter so the generated condition refers to
        // b.idkey; when there is no selection or no indicated item, no condition is added.
        PaginatedSelect<Long> selecionados = filtro.getSelecionados();
        if (selecionados != null && selecionados.hasIndicatedItem()) {
            selecionados.useAliasForReference("b.idkey");
            filtrosBoleto.append(" AND ").append(selecionados.parseFilter()).append("\n");
        }

        // String.replace substitutes every occurrence of each placeholder; a template without one
        // of them leaves that group of filters out of the query.
        return query
            .replace("/*FILTROS_BOLETO*/", filtrosBoleto.toString())
            .replace("/*FILTROS_TDPR*/", filtrosTdpr.toString());
    }

    /**
     * Binds only these three JPQL parameters, each only when the filter holds a value, skipping
     * null and, for nossoNumero, blank text. JPA rejects setParameter for a name the query text
     * does not declare, which is why each bind is guarded.
     */
    private static void applyJpqlFilterParameters(Query query, FiltroBoletoDTO filtro) {
        if (filtro.getDataVencimentoInicial() != null) {
            query.setParameter("dataVencimentoInicial", filtro.getDataVencimentoInicial());
        }
        if (filtro.getDataVencimentoFinal() != null) {
            query.setParameter("dataVencimentoFinal", filtro.getDataVencimentoFinal());
        }
        String nossoNumero = filtro.getNossoNumeroCodBarrasLinhaDigitavel();
        if (nossoNumero != null && !nossoNumero.isBlank()) {
            query.setParameter("nossoNumero", nossoNumero);
        }
    }
    /**
     * Returns whole Bloqueto entities for every match, unpaged; on the JPQL path the newest id
     * comes first.
     */
    @Override
    public List<Bloqueto> findAllBoletoByFiltro(Long entidade, FiltroBoletoDTO filtroBoletoDTO) {
        if (Boolean.TRUE.equals(filtroBoletoDTO.getCotaUnicaPaga())) {
            return findAllBoletoCotaUnicaPaga(entidade, filtroBoletoDTO);
        }

        String sqlFrom = buildSqlFrom(filtroBoletoDTO);

        // Fixed id-descending order; there is no Pageable here, so no caller sort is applied.
        StringBuilder sqlOrderBy = new StringBuilder("order by ").append("boleto.id desc");
        String sqlBoletos = getSqlBoletosCancelamento(sqlFrom, sqlOrderBy);

        Query query = entityManager.createQuery(sqlBoletos, Bloqueto.class)
                .setParameter("entidade", entidade);
        applyJpqlFilterParameters(query, filtroBoletoDTO);
        return query.getResultList();
    }

    /**
     * Two-step native path: the ids SQL file collects the matching ids, then JPQL loads the
     * entities in the same id-descending order that findAllBoletoByFiltro uses.
     */
    private List<Bloqueto> findAllBoletoCotaUnicaPaga(Long entidade, FiltroBoletoDTO filtro) {
        List<Long> ids = findAllBoletoIdsCotaUnicaPaga(entidade, filtro);
        // Returning early avoids running an IN query with an empty id list.
        if (ids.isEmpty()) {
            return Collections.emptyList();
        }
        return entityManager
                .createQuery("from Bloqueto b where b.id in :ids order by b.id desc", Bloqueto.class)
                .setParameter("ids", ids)
                .getResultList();
    }

    /**
     * Shares buildBoletoCotaUnicaPagaFiltro with the paged path but reads a different SQL file and
     * maps each row's id column to a Long, with no count, sort or pagination.
     */
    private List<Long> findAllBoletoIdsCotaUnicaPaga(Long entidade, FiltroBoletoDTO filtro) {
        String query = FileUtils.readResourceAsString("sql/findBoletoCotaUnicaPagaIds.sql");

        MapSqlParameterSource parameterSource = new MapSqlParameterSource();
        parameterSource.addValue("entidade", entidade);
        parameterSource.addValue("exercicioBoleto", Long.valueOf(filtro.getExercicioBoleto()));
        query = buildBoletoCotaUnicaPagaFiltro(query, filtro, parameterSource);

        return namedParameterJdbcTemplate.query(query, parameterSource,
                (rs, rowNum) -> rs.getLong("id"));
    }

    @Override
    public List<Long> findAllBoletoIdsByFiltro(Long entidade, FiltroBoletoDTO filtroBoletoDTO) {
        if (Boolean.TRUE.equals(filtroBoletoDTO.getCotaUnicaPaga())) {
            return findAllBoletoIdsCotaUnicaPaga(entidade, filtroBoletoDTO);
        }

        String sqlFrom = buildSqlFrom(filtroBoletoDTO);
        // Distinct collapses the repeated ids produced by the debit joins; no order by is added,
        // so the result order is not fixed.
        String sqlBoletoIds = String.format(" select distinct boleto.id %s", sqlFrom);

        Query query = entityManager.createQuery(sqlBoletoIds, Long.class)
                .setParameter("entidade", entidade);
        applyJpqlFilterParameters(query, filtroBoletoDTO);
        return query.getResultList();
    }

    /**
     * Runs the CTE query from getSqlBoletosCancelarCotaUnicaPaga. exercicioBloqueto is bound
     * twice, as the boleto year and as the lot year, so the lot is looked up in the same year as
     * its boletos.
     */
    @Override
    public List<BloquetoCalculoCarneDTO> getBoletosLoteCarneCotaUnicaPagaCancelar(Long entidade, Long exercicioBloqueto, Long lote) {
        Query query = entityManager.createNativeQuery(getSqlBoletosCancelarCotaUnicaPaga())
                .setParameter("entidade", entidade)
                .setParameter("exerciciobloqueto", exercicioBloqueto)
                .setParameter("lote", lote)
                .setParameter("exerciciolote", exercicioBloqueto);
        // addScalar fixes each aliased column's Java type to Long or LocalDate before aliasToBean
        // copies it into BloquetoCalculoCarneDTO, instead of leaving the type to the driver; the
        // scalar names must match the quoted aliases in the SQL.
        return query.unwrap(NativeQuery.class)
                .addScalar("cadastroGeral", LongType.INSTANCE)
                .addScalar("bloquetoIdKey", LongType.INSTANCE)
                .addScalar("bloqueto", LongType.INSTANCE)
                .addScalar("nossoNumero", LongType.INSTANCE)
                .addScalar("dataVencimento", LocalDateType.INSTANCE)
                .addScalar("idFormaPagamento", LongType.INSTANCE)
                .setResultTransformer(Transformers.aliasToBean(BloquetoCalculoCarneDTO.class))
                .getResultList();
    }

    /**
     * The aliases double as BoletoDTO property names for aliasToBean, and distinct removes the
     * duplicates produced by the debit joins. The first %s takes the from/where text and the
     * second the order by clause.
     */
    private static String getSqlBoletos(String sqlFrom, StringBuilder sqlOrderBy) {
        return String.format(
                " select distinct boleto.id as id, " +
                " boleto.entidade as entidade, " +
                " boleto.bloqueto as boleto, " +
                " boleto.exercicioBloqueto as exercicioBoleto, " +
                " boleto.tipoBloqueto as tipoBoleto, " +
                " boleto.dataEmissao as dataEmissao, " +
                " boleto.dataVencimento as dataVencimento, " +
                " boleto.dataLimitePagamento as dataLimitePagamento, " +
                " boleto.pago as pago, " +
                " boleto.cancelado as cancelado, " +
                " boleto.pessoa.id as idPessoa, " +
                " boleto.pessoa.nome as nome, " +
                " boleto.codigoBarras as codigoBarras, " +
                " boleto.valorPrincipal as valorPrincipal, " +
                " boleto.valorJuros as valorJuros, " +
                " boleto.valorMulta as valorMulta, " +
                " boleto.valorCorrecao as valorCorrecao, " +
                " boleto.valorDesconto as valorDesconto " +
                " %s %s", sqlFrom, sqlOrderBy);
    }

    /**
     * Builds an ORDER BY from the Pageable, keeping only properties in the map and quoting each
     * alias before its direction name. For example, sorting by boleto.bloqueto DESC and then
     * dataVencimento ASC gives ` ORDER BY "boleto" DESC, "dataVencimento" ASC`; a sort on an
     * unmapped property is dropped, and if none remain the result is an empty string.
     */
    private static String buildSqlOrderByNativo(Pageable pageable) {
        String orderBy = pageable.getSort().stream()
                .filter(order -> ORDENACAO_NATIVA_POR_PROPRIEDADE.containsKey(order.getProperty()))
                .map(order -> String.format("\"%s\" %s",
                        ORDENACAO_NATIVA_POR_PROPRIEDADE.get(order.getProperty()),
                        order.getDirection().name()))
                .collect(Collectors.joining(", "));

        return orderBy.isBlank() ? "" : " ORDER BY " + orderBy;
    }

    /**
     * Selects the Bloqueto entity itself, so the JPQL returns entities rather than DTO rows.
     */
    private static String getSqlBoletosCancelamento(String sqlFrom, StringBuilder sqlOrderBy) {
        return String.format(" select distinct boleto  %s %s", sqlFrom, sqlOrderBy);
    }

    /**
     * Always inner-joins pessoa and restricts to :entidade; the three debit joins are added only
     * when precisaJoinDebito asks for them, so simple searches do not get repeated rows. The
     * buildFiltro output is appended after the entidade condition, so any text it returns must
     * start with its own connector.
     */
    private static String buildSqlFrom(FiltroBoletoDTO filtroBoletoDTO) {
        String debitoJoins = filtroBoletoDTO.precisaJoinDebito()
                ? " join boleto.debitos boletoDebito " +
                        "join boletoDebito.id.debitoParcelaTributo tributo " +
                        "join tributo.debitoParcela debitoParcela"
                : "";
        return String.format(
                " from Bloqueto boleto" + debitoJoins +
                " join boleto.pessoa pessoa where boleto.entidade = :entidade %s",
                filtroBoletoDTO.buildFiltro());
    }

    /**
     * Lists open boletos of the same entity and year that share debt installments with the boletos
     * in the given settlement lot. debitos_do_lote gathers the installment ids linked to the lot's
     * boletos, and boletos_do_lote lists the lot's own boletos. The main select follows those
     * installments to other boletos and keeps those whose convenio has
     * cancelboletorestcotaunicapaga 'S', with registroonline 'S', cancelado and pago 'N', due
     * today or later, and installment situation of tipo 'B' other than 36. NOT EXISTS then drops
     * the lot's own boletos, and rows come in ascending bloqueto order.
     */
    private static String getSqlBoletosCancelarCotaUnicaPaga() {
        return """
                WITH debitos_do_lote AS (
                    SELECT DISTINCT tbd.iddebitoparcelareceita
                      FROM tribbaixaautomaticadetalhe bad
                     INNER JOIN tribbloqueto b
                        ON b.entidade          = bad.entidade
                       AND b.exerciciobloqueto = bad.exerciciobloqueto
                       AND b.bloqueto          = bad.bloqueto
                     INNER JOIN tribbloquetodebito tbd
                        ON tbd.entidade          = bad.entidade
                       AND tbd.exerciciobloqueto = bad.exerciciobloqueto
                       AND tbd.bloqueto          = bad.bloqueto
                     WHERE bad.entidade          = :entidade
                       AND bad.exerciciobloqueto = :exerciciobloqueto
                       AND bad.lote             = :lote
                       AND bad.exercicio        = :exerciciolote
                ),
                boletos_do_lote AS (
                    SELECT DISTINCT bad.entidade, bad.exerciciobloqueto, bad.bloqueto
                      FROM tribbaixaautomaticadetalhe bad
                     INNER JOIN tribbloqueto b
                        ON b.entidade          = bad.entidade
                       AND b.exerciciobloqueto = bad.exerciciobloqueto
                       AND b.bloqueto          = bad.bloqueto
                     WHERE bad.entidade          = :entidade
                       AND bad.exerciciobloqueto = :exerciciobloqueto
                       AND bad.lote             = :lote
                       AND bad.exercicio        = :exerciciolote
                )
                SELECT DISTINCT
                    z.cadastrogeral  AS "cadastroGeral",
                    z.idkey          AS "bloquetoIdKey",
                    z.bloqueto       AS "bloqueto",
                    z.nossonumero    AS "nossoNumero",
                    z.datavencimento AS "dataVencimento",
                    z.formapagamento AS "idFormaPagamento"
                  FROM debitos_do_lote dl
                 INNER JOIN tribbloquetodebito tbd
                    ON tbd.iddebitoparcelareceita = dl.iddebitoparcelareceita
                 INNER JOIN tribbloqueto z
                    ON z.entidade          = tbd.entidade
                   AND z.exerciciobloqueto = tbd.exerciciobloqueto
                   AND z.bloqueto          = tbd.bloqueto
                 INNER JOIN tribmodelobloqueto t
                    ON z.modelobloqueto = t.modelobloqueto
                 INNER JOIN tribconvenio tc
                    ON tc.convenio = t.convenio
                   AND tc.entidade = t.entidade
                   AND tc.cancelboletorestcotaunicapaga = 'S'
                 INNER JOIN tribdebitoparcelareceita tdpr
                    ON tdpr.iddebitoparcelareceita = dl.iddebitoparcelareceita
                 INNER JOIN tribdebitoparcela tdp
                    ON tdp.entidade         = tdpr.entidade
                   AND tdp.exercicio        = tdpr.exercicio
                   AND tdp.tipocadastro     = tdpr.tipocadastro
                   AND tdp.cadastrogeral    = tdpr.cadastrogeral
                   AND tdp.guiarecolhimento = tdpr.guiarecolhimento
                   AND tdp.subdivida        = tdpr.subdivida
                   AND tdp.parcela          = tdpr.parcela
                 INNER JOIN tribsituacaoparcela tsp
                    ON tsp.situacaoparcela = tdp.situacaodebito
                 INNER JOIN tribtiposituacaoparcela ttsp
                    ON ttsp.tiposituacaoparcela = tsp.tiposituacaoparcela
                 WHERE z.entidade          = :entidade
                   AND z.exerciciobloqueto = :exerciciobloqueto
                   AND z.registroonline   = 'S'
                   AND z.cancelado        = 'N'
                   AND z.pago             = 'N'
                   AND z.datavencimento   >= CURRENT_DATE
                   AND ttsp.tipo          = 'B'
                   AND ttsp.tiposituacaoparcela <> 36
                   AND NOT EXISTS (
                         SELECT 1
                           FROM boletos_do_lote bl
                          WHERE bl.entidade          = z.entidade
                            AND bl.exerciciobloqueto = z.exerciciobloqueto
                            AND bl.bloqueto          = z.bloqueto
                       )
                 ORDER BY z.bloqueto ASC
                """;
    }
}
