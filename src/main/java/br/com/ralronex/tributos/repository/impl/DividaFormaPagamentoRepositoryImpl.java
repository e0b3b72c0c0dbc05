/*
 * Looks up, for a list of debit ids, each debt's guide number together with the payment-form entry
 * and agreement that match the given payment form and exercise. The id list is split into chunks,
 * each chunk is queried on its own, and the rows are merged into a set so that repeats across
 * chunks appear once, in no set order.
 */
package br.com.ralronex.tributos.repository.impl;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.tributos.dto.DividaFormaPagamentoConvenioDTO;
import br.com.ralronex.tributos.repository.DividaFormaPagamentoCustomRepository;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class DividaFormaPagamentoRepositoryImpl implements DividaFormaPagamentoCustomRepository {

    /**
     * Upper bound on ids per IN list; for example 65,000 ids become chunks of 30,000, 30,000 and
     * 5,000, which gives three queries.
     */
    private static final int BATCH_SIZE = 30_000;

    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    public DividaFormaPagamentoRepositoryImpl(NamedParameterJdbcTemplate namedParameterJdbcTemplate) {
        this.namedParameterJdbcTemplate = namedParameterJdbcTemplate;
    }

    @Override
    public List<DividaFormaPagamentoConvenioDTO> findDividaFormaPagamentoByIdDebitoAndFormaPagamentoAndExercicio(List<Long> debitos, Long formaPagamento, Long exercicio) {
        // Duplicates across chunks are judged by the DTO's equals and hashCode.
        final Set<DividaFormaPagamentoConvenioDTO> result = new HashSet<>();

        // An empty id list yields no chunks, runs no query and returns an empty list.
        Lists.partition(debitos, BATCH_SIZE)
            .forEach(chunk -> result.addAll(queryBatch(chunk, formaPagamento, exercicio)));

        return new ArrayList<>(result);
    }

    private List<DividaFormaPagamentoConvenioDTO> queryBatch(List<Long> debitos, Long formaPagamento, Long exercicio) {
        // The outer joins keep every matching debit even when it has no payment-form row for that
        // exercise and form; formapagamento and convenio then come back null. The distinct removes
        // repeats only within one chunk.
        final String sql = " select distinct td.guiarecolhimento as divida, guiafp.formapagamento, convenio.convenio " +
        " from tribdebito td " +
        " left outer join tribguiarecolhimentoformapag guiafp on guiafp.entidade = td.entidade " +
        "                                                    and guiafp.exercicio = :exercicio " +
        "                                                    and guiafp.guiarecolhimento = td.guiarecolhimento " +
        "                                                    and guiafp.formapagamento = :formaPagamento " +
        " left outer join tribmodelobloqueto modelo on guiafp.modelobloqueto = modelo.modelobloqueto " +
        " left outer join tribconvenio convenio on modelo.entidade = convenio.entidade " +
        "                                      and modelo.convenio = convenio.convenio " +
        " Where td.iddebito in (:ids) ";

        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("ids", debitos);
        parameters.addValue("formaPagamento", formaPagamento);
        parameters.addValue("exercicio", exercicio);

        return namedParameterJdbcTemplate.query(sql,parameters,new RalronexBeanPropertyRowMapper(DividaFormaPagamentoConvenioDTO.class));
    }
}
