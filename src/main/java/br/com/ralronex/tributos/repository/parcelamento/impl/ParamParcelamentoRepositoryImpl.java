/*
 * Test-runs a debt filter. It loads a SQL script, puts the filter text from FiltroDebitoParams in
 * place of the script's ${FILTRO} placeholder, and queries with tipoCadastro and cadastroGeral as
 * positional parameters. The rows are mapped to FiltroDebitoAbertoDTO.
 */
package br.com.ralronex.tributos.repository.parcelamento.impl;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.parcelamento.FiltroDebitoAbertoDTO;
import br.com.ralronex.tributos.params.FiltroDebitoParams;
import br.com.ralronex.tributos.repository.parcelamento.ParamParcelamentoRepositoryCustom;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;

public class ParamParcelamentoRepositoryImpl implements ParamParcelamentoRepositoryCustom {

    private static final String TESTE_SCRIPT_DEBITO_ABERTO = "br/com/ralronex/tributos/repository/teste-script-debito-aberto.sql";

    private final JdbcTemplate jdbcTemplate;

    /**
     * The plain JdbcTemplate fits because this script takes positional ? parameters.
     */
    public ParamParcelamentoRepositoryImpl(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    @Override
    public List<FiltroDebitoAbertoDTO> testeScriptFiltroDebito(FiltroDebitoParams params) {
        String sql = FileUtils.readResourceAsString(TESTE_SCRIPT_DEBITO_ABERTO);
        sql = sql.replace("${FILTRO}", params.getFiltroDebito());
        // The array order must match the order of the ? markers in the script: tipoCadastro first,
        // then cadastroGeral.
        return jdbcTemplate.query(sql, new Object[]{params.getTipoCadastro(), params.getCadastroGeral()}, new RalronexBeanPropertyRowMapper<>(FiltroDebitoAbertoDTO.class));
    }
}
