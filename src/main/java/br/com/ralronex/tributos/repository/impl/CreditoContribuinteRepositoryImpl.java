/*
 * Pages a contribuinte's credits through JPQL on the EntityManager, and lists the devoluções of
 * one credit through native SQL on the NamedParameterJdbcTemplate. findCreditos builds one
 * from/where fragment from the filter DTO and shares it between a count query and a select query.
 * It binds the filter's dates to both queries and wraps the selected page and the total in a
 * PageImpl. Each credit's value comes from a correlated subquery that sums its items.
 */
package br.com.ralronex.tributos.repository.impl;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.tributos.dto.CreditoContribuintePesquisaDTO;
import br.com.ralronex.tributos.dto.FiltroCreditoContribuinteDTO;
import br.com.ralronex.tributos.dto.devolucaocredito.DevolucaoCreditoDTO;
import br.com.ralronex.tributos.repository.CreditoContribuinteCustom;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.hibernate.transform.Transformers;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class CreditoContribuinteRepositoryImpl implements CreditoContribuinteCustom {

    /**
     * Used only by findDevolucoes, for native SQL over the trib* tables.
     */
    private final NamedParameterJdbcTemplate jdbcTemplate;

    /**
     * Used only by findCreditos, for JPQL over the CreditoContribuinte entities.
     */
    private final EntityManager entityManager;

    public CreditoContribuinteRepositoryImpl(NamedParameterJdbcTemplate jdbcTemplate, EntityManager entityManager) {
        this.jdbcTemplate = jdbcTemplate;
        this.entityManager = entityManager;
    }

    @Override
    public Page<CreditoContribuintePesquisaDTO> findCreditos(FiltroCreditoContribuinteDTO filtroCreditoContribuinte, Pageable pageable) {

        // The condition text comes from buildFiltro, and any named parameter in it must be a key
        // of getFiltroDatas, because setFiltroDatas binds those keys to both queries.
        String sqlFrom = String.format(
            " from CreditoContribuinte credito " +
                " join credito.contaBancaria contaBancaria " +
                " where %s ", filtroCreditoContribuinte.buildFiltro());

        // aliasToBean fills CreditoContribuintePesquisaDTO by alias, so each alias must match one
        // of its property names. valorCredito sums the items that share all three key parts of the
        // credit; a credit with no items gets null, as an SQL sum over no rows.
        String sqlCreditos = String.format(
            " select credito.id.entidade as entidade, credito.id.exercicio as exercicio, credito.id.creditoContribuinte as creditoContribuinte, " +
            " credito.lote.id.lote as lote, credito.lote.id.exercicio as exercicioLote, " +
            " credito.dataMovimento as dataMovimento, " +
            " credito.dataPagamento as dataPagamento, " +
            " (select sum(item.valorLancado) from CreditoContribuinteItem item where item.creditoContribuinte.id.creditoContribuinte = credito.id.creditoContribuinte " +
                " and item.creditoContribuinte.id.entidade = credito.id.entidade and item.creditoContribuinte.id.exercicio = credito.id.exercicio) as valorCredito, " +
            " credito.sequenciaArquivo as sequenciaArquivo " +
            " %s " +
            " order by credito.id.exercicio desc, credito.id.creditoContribuinte desc ", sqlFrom);

        // Reuses sqlFrom without the order by, so the count covers exactly the rows the select
        // pages through.
        String sqlCount = String.format(
            " select count(1) %s ", sqlFrom);

        final TypedQuery<Long> queryCount = entityManager.createQuery(sqlCount, Long.class);

        // Each Query keeps its own bindings, so the dates are bound once here and again for the
        // select.
        setFiltroDatas(queryCount, filtroCreditoContribuinte);

        final Long quantidadeTotal = queryCount.getSingleResult();

        final Query query = entityManager.createQuery(sqlCreditos);

        setFiltroDatas(query, filtroCreditoContribuinte);

        // For page 2 of size 20 the offset is 40, so rows 41 to 60 are read. The unwrap is needed
        // because setResultTransformer exists only on Hibernate's Query, not on the JPA interface.
        List<CreditoContribuintePesquisaDTO> result = query.setFirstResult((int) pageable.getOffset())
            .setMaxResults(pageable.getPageSize())
            .unwrap(org.hibernate.query.Query.class)
            .setResultTransformer(Transformers.aliasToBean(CreditoContribuintePesquisaDTO.class))
            .getResultList();

        // The total is the count result, not the page size, so the page can report how many pages
        // there are.
        return new PageImpl<>(result, pageable, quantidadeTotal);
    }

    @Override
    public List<DevolucaoCreditoDTO> findDevolucoes(final Long entidade, final Long exercicio, final Long credito) {

        // Yields one row per devolução item of the given credit, newest date first. The CASE has
        // no ELSE, so any other situacao code becomes null. The left join keeps devoluções that
        // have no motivo, with a null motivodeducao.
        final String sql =
            "select tdc.iddevolucaocredito as id, " +
            "      tdci.valordevolucao as valor, " +
            "      tdc.data, " +
            "      tdc.usuario, " +
            "      tmd.descricao as motivodeducao, " +
            "      case tdc.situacao " +
            "         when 'D' then 'Devolvido' " +
            "         when 'C' then 'Cancelado' " +
            "         when 'I' then 'Inutilizado' " +
            "         when 'A' then 'Aguardando' " +
            "       end as situacao " +
            "  from tribdevolucaocredito tdc " +
            "  join tribdevolucaocreditoitem tdci on tdci.iddevolucaocredito = tdc.iddevolucaocredito " +
            "  left join tribmotivodesconto tmd on tmd.motivodesconto = tdc.motivodesconto " +
            " where tdci.entidade = :entidade " +
            "   and tdci.exercicio = :exercicio " +
            "   and tdci.creditocontribuinte = :credito " +
            " order by tdc.data desc";

        // Values are bound by name to :entidade, :exercicio and :credito, never spliced into the
        // text.
        final MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("entidade", entidade);
        parameters.addValue("exercicio", exercicio);
        parameters.addValue("credito", credito);

        return jdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper<>(DevolucaoCreditoDTO.class));
    }

    /**
     * Binds each date entry as a named parameter, keyed by its map key; an empty map binds
     * nothing.
     */
    private void setFiltroDatas(final Query query, FiltroCreditoContribuinteDTO filtroCreditoContribuinte) {
        final Map<String, LocalDate> filtros = filtroCreditoContribuinte.getFiltroDatas();
        filtros.forEach(query::setParameter);
    }

}
