/*
 * Runs three lookups for one installment-plan reversal id: paid installments, revenues still open,
 * and deduction revenues. Each method loads its SQL script from the classpath on every call and
 * binds the id under the named parameter id. It then maps the rows onto its own DTO with
 * RalronexBeanPropertyRowMapper. The methods share no state beyond the injected
 * NamedParameterJdbcTemplate, so they can be called in any order.
 */
package br.com.ralronex.tributos.repository.parcelamento.impl;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.pagamento.EstornoParcelamentoDebitoParcelaPagoDTO;
import br.com.ralronex.tributos.dto.pagamento.EstornoParcelamentoDebitoReceitaDeducaoDTO;
import br.com.ralronex.tributos.dto.pagamento.EstornoParcelamentoDebitoReceitaEmAbertoDTO;
import br.com.ralronex.tributos.repository.parcelamento.EstornoParcelamentoCustomRepository;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
@Slf4j
public class EstornoParcelamentoRepositoryImpl implements EstornoParcelamentoCustomRepository {

    /**
     * This is the named-parameter key, so each script must reference the value as :id for the
     * binding to apply.
     */
    private static final String ID = "id";

    /**
     * These are classpath locations of the scripts; each file is read only when the method that
     * uses it is called.
     */
    private static final String SQL_FIND_DEBITORECEITA_PENDENTE = "br/com/ralronex/tributos/repository/estorno-parcelamento-debito-receita-pendente.sql";

    private static final String SQL_FIND_DEBITOPARCELAS_PAGAS = "br/com/ralronex/tributos/repository/estorno-parcelamento-parcelas-pagas.sql";

    private static final String SQL_FIND_DEBITORECEITA_DEDUCAO = "br/com/ralronex/tributos/repository/estorno-parcelamento-debito-receita-deducao.sql";

    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    /**
     * Constructor injection lets the template field stay final.
     */
    public EstornoParcelamentoRepositoryImpl(NamedParameterJdbcTemplate namedParameterJdbcTemplate) {
        this.namedParameterJdbcTemplate = namedParameterJdbcTemplate;
    }

    @Override
    public List<EstornoParcelamentoDebitoParcelaPagoDTO> findParcelasPagasByIdEstornoParcelamento(Long id) {
        // The script is read again on each call instead of being held in a field.
        String sql = FileUtils.readResourceAsString(SQL_FIND_DEBITOPARCELAS_PAGAS);

        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue(ID, id);

        // A query with no matching rows yields an empty list, not null.
        return namedParameterJdbcTemplate
                .query(sql, params, new RalronexBeanPropertyRowMapper<>(EstornoParcelamentoDebitoParcelaPagoDTO.class));
    }

    @Override
    public List<EstornoParcelamentoDebitoReceitaEmAbertoDTO> findReceitasPendentesByIdEstornoParcelamento(Long id) {
        String sql = FileUtils.readResourceAsString(SQL_FIND_DEBITORECEITA_PENDENTE);

        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue(ID, id);

        return namedParameterJdbcTemplate
                .query(sql, params, new RalronexBeanPropertyRowMapper<>(EstornoParcelamentoDebitoReceitaEmAbertoDTO.class));
    }

    @Override
    public List<EstornoParcelamentoDebitoReceitaDeducaoDTO> findReceitasDeducaoByIdEstornoParcelamento(Long id) {
        String sql = FileUtils.readResourceAsString(SQL_FIND_DEBITORECEITA_DEDUCAO);

        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue(ID, id);

        return namedParameterJdbcTemplate
                .query(sql, params, new RalronexBeanPropertyRowMapper<>(EstornoParcelamentoDebitoReceitaDeducaoDTO.class));
    }
}
