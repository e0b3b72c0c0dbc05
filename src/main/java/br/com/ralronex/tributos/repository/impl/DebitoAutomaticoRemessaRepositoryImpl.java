/*
 * Builds the SQL that generates a débito automático remessa, or regenerates an existing one, and
 * counts the rows it would produce. getSqlGerarRemessa picks between two resource files by whether
 * the filter carries an idRemessa; it is public and static, and totalItensParaGerar wraps its
 * result in a count. findItensArquivoRemessa separately lists the items of a stored remessa by id.
 */
package br.com.ralronex.tributos.repository.impl;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.debitoautomatico.RemessaDebitoAutomaticoArquivoItemDTO;
import br.com.ralronex.tributos.dto.debitoautomatico.RemessaDebitoAutomaticoFilterDTO;
import br.com.ralronex.tributos.repository.DebitoAutomaticoRemessaCustom;

import java.util.List;
import java.util.Objects;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class DebitoAutomaticoRemessaRepositoryImpl implements DebitoAutomaticoRemessaCustom {

    private static final String GERAR_DEBITOS_AUTOMATICOS_REMESSA = "br/com/ralronex/tributos/repository/gerar-debito-automatico-remessa.sql";
    private static final String REGERAR_DEBITOS_AUTOMATICOS_REMESSA = "br/com/ralronex/tributos/repository/regerar-debito-automatico-remessa.sql";
    private static final String ITENS_DEBITOS_AUTOMATICOS_REMESSA = "br/com/ralronex/tributos/repository/itens-debito-automatico-remessa.sql";

    private final NamedParameterJdbcTemplate jdbcTemplate;

    public DebitoAutomaticoRemessaRepositoryImpl(NamedParameterJdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    /**
     * With an idRemessa, the regerar file is used and the id is written into the text: id 42 turns
     * each ":idRemessa" into "42", so it is not bound. Without one, the gerar file is used and
     * $[FILTROS] gets buildFiltro's text.
     */
    public static String getSqlGerarRemessa(RemessaDebitoAutomaticoFilterDTO filtro) {
        if (Objects.nonNull(filtro.getIdRemessa())) {
            String sql = FileUtils.readResourceAsString(REGERAR_DEBITOS_AUTOMATICOS_REMESSA);
            return sql.replaceAll(":idRemessa", String.valueOf(filtro.getIdRemessa()));
        } else {
            String sql = FileUtils.readResourceAsString(GERAR_DEBITOS_AUTOMATICOS_REMESSA);
            return sql.replace("$[FILTROS]", filtro.buildFiltro());
        }
    }

    @Override
    public Long totalItensParaGerar(RemessaDebitoAutomaticoFilterDTO filtro) {
        final String finalSql = getSqlGerarRemessa(filtro);

        // Realizando a contagem total de registros com o filtro já realizado
        String sqlContagem = String.format("select count(*) as total from (%s) count_query", finalSql);
        // buildParameters supplies the parameters named in the filter text; the count query has
        // the form select count(*) as total from (sql) count_query.
        return jdbcTemplate.queryForObject(sqlContagem, filtro.buildParameters(), (rs, rowNum) -> rs.getLong("total"));
    }

    @Override
    public List<RemessaDebitoAutomaticoArquivoItemDTO> findItensArquivoRemessa(Long idRemessa) {
        // The file must use :idRemessa, which is the only value bound.
        String sql = FileUtils.readResourceAsString(ITENS_DEBITOS_AUTOMATICOS_REMESSA);

        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("idRemessa", idRemessa);

        return jdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper<>(RemessaDebitoAutomaticoArquivoItemDTO.class));
    }
}
