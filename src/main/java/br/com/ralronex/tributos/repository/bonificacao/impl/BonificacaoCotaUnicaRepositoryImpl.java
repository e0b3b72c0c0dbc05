/*
 * Implements the custom bonus queries with plain SQL through NamedParameterJdbcTemplate. Each
 * method loads its SQL text from a classpath resource, binds named parameters, and maps rows. The
 * first method maps by bean property onto BonificacaoCotaUnica; the second builds
 * AnoConsecutivoCotaUnicaDTO by hand. The injected template is the only shared state.
 */
package br.com.ralronex.tributos.repository.bonificacao.impl;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.domain.bonificacao.BonificacaoCotaUnica;
import br.com.ralronex.tributos.dto.bonificacao.AnoConsecutivoCotaUnicaDTO;
import br.com.ralronex.tributos.repository.bonificacao.BonificacaoCotaUnicaCustom;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
public class BonificacaoCotaUnicaRepositoryImpl implements BonificacaoCotaUnicaCustom {

    /**
     * Classpath location of the SQL text. Its named placeholders must match the parameter names
     * bound in the method below.
     */
    private static final String FIND_BY_ENTIDADE_EXERCICIO_GUIA_RECOLHIMENTO =
            "br/com/ralronex/tributos/repository/bonificacao/find-by-entidade-exercicio-guia-recolhimento.sql";

    private static final String FIND_DADOS_ANOS_CONSECUTIVOS_COTA_UNICA =
            "br/com/ralronex/tributos/repository/bonificacao/find-dados-anos-consecutivos-cota-unica.sql";

    private static final String PARAM_TIPO_CADASTRO = "tipoCadastro";
    private static final String PARAM_CADASTRO_GERAL = "cadastroGeral";

    private final NamedParameterJdbcTemplate jdbcTemplate;

    @Override
    public List<BonificacaoCotaUnica> findByEntidadeAndExercicioAndGuiaRecolhimentoOrderByAnosConsecutivos(
            Long entidade, Long exercicio, Long guiaRecolhimento) {

        // Loaded on each call. Its placeholders entidade, exercicio and guiaRecolhimento are bound
        // next.
        var sql = FileUtils.readResourceAsString(FIND_BY_ENTIDADE_EXERCICIO_GUIA_RECOLHIMENTO);

        var params = new MapSqlParameterSource();
        params.addValue("entidade", entidade);
        params.addValue("exercicio", exercicio);
        params.addValue("guiaRecolhimento", guiaRecolhimento);

        // Result columns are copied onto BonificacaoCotaUnica properties by matching names.
        return jdbcTemplate.query(sql, params, new RalronexBeanPropertyRowMapper<>(BonificacaoCotaUnica.class));
    }

    @Override
    public List<AnoConsecutivoCotaUnicaDTO> findDadosAnosConsecutivosCotaUnica(
            Long entidade, Long exercicioAtual, Long tipoCadastro, Long cadastroGeral,
            List<Long> guiasRecolhimento, Long pessoaAtual) {

        var sql = FileUtils.readResourceAsString(FIND_DADOS_ANOS_CONSECUTIVOS_COTA_UNICA);

        var params = new MapSqlParameterSource();
        params.addValue("entidade", entidade);
        params.addValue("exercicioAtual", exercicioAtual);
        params.addValue(PARAM_TIPO_CADASTRO, tipoCadastro);
        params.addValue(PARAM_CADASTRO_GERAL, cadastroGeral);
        // NamedParameterJdbcTemplate expands a List value into one placeholder per element. For
        // example, three guides become three bind values.
        params.addValue("guiasRecolhimento", guiasRecolhimento);
        params.addValue("pessoaAtual", pessoaAtual);

        // rs.getLong and rs.getInt return 0 for SQL NULL. pessoaProprietario is therefore checked
        // with getObject first so it stays null. Each flag is true for any nonzero integer: 1
        // gives true, while 0 or NULL gives false.
        return jdbcTemplate.query(sql, params, (rs, rowNum) -> new AnoConsecutivoCotaUnicaDTO(
                rs.getLong("exercicio"),
                rs.getObject("pessoaProprietario") != null ? rs.getLong("pessoaProprietario") : null,
                rs.getInt("houveMudancaProprietario") != 0,
                rs.getInt("foiPagoCotaUnica") != 0
        ));
    }
}
