/*
 * Returns one page of citizen registry records matching a CPF/CNPJ, using a SQL template read from
 * the classpath. The filter's clause is inserted into the template. The same query is wrapped in a
 * count to get the total, then sorted and paginated to fetch the page's rows. Both queries share
 * one named-parameter map, whose only value is cpfcnpj.
 */
package br.com.ralronex.tributos.repository.mobile;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.itbi.CadastroGeralCidadaoFiltroDTO;
import br.com.ralronex.tributos.dto.itbi.CadastroGeralCidadaoMobileDTO;
import br.com.ralronex.tributos.util.SqlUtils;

import java.sql.Types;
import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
public class CadastroGeralCidadaoRepository {
    private static final String SQL_CADASTRO_GERAL = "br/com/ralronex/tributos/repository/mobile/find-cadastro-por-cpf-cnpj-modulo-cidadao.sql";
    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    public Page<CadastroGeralCidadaoMobileDTO> getCadastrosCidadao(final CadastroGeralCidadaoFiltroDTO filtro, final Pageable pageable) {
        final MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("cpfcnpj", filtro.getCpfCnpj(), Types.VARCHAR);
        String finalSort = SqlUtils.getFinalSort(pageable);
        // buildFiltro's text goes where the template has %s, and String.format treats any other %
        // in the SQL file as a format specifier too.
        final String sql = String.format(FileUtils.readResourceAsString(SQL_CADASTRO_GERAL), filtro.buildFiltro());
        // The count wraps the unsorted, unpaginated query, so the total covers every matching row
        // and not only the requested page.
        final String sqlContagem = String.format("select count(*) as total from (%s) count_query", sql);
        final Long numeroTotal = namedParameterJdbcTemplate.queryForObject(sqlContagem, parameters, (rs, rowNum) ->
                rs.getLong("total")
        );
        // The sort clause is appended before withPagination runs, so ordering applies to the whole
        // result before the page is cut; the DataSource is passed along with pageable.
        String sqlComPaginacao = SqlUtils.withPagination(sql.concat(" " + finalSort), pageable, namedParameterJdbcTemplate.getJdbcTemplate().getDataSource());
        final List<CadastroGeralCidadaoMobileDTO> list = namedParameterJdbcTemplate.query(sqlComPaginacao, parameters,
                new RalronexBeanPropertyRowMapper<>(CadastroGeralCidadaoMobileDTO.class)
        );
        // A null count becomes 0, so PageImpl always gets a numeric total even when the count
        // query yields no value.
        return new PageImpl<>(list, pageable, Optional.ofNullable(numeroTotal).orElse(0L));
    }
}
