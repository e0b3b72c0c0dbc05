/*
 * Loads SQL from classpath files and runs it with named parameters to list
 * DebitoParcelaTributoCotaUnicaDTO rows available on the web. It works either for one cadastro or
 * for a list of cadastro ids. The list variant appends an OR-joined filter on cg.idkey after the
 * loaded SQL, so that script must end where an AND condition can follow.
 */
package br.com.ralronex.tributos.repository;

import static java.lang.String.format;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.DebitoParcelaTributoCotaUnicaDTO;

import java.sql.Date;
import java.sql.Types;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class DebitoCotaUnicaRepository {

    private final NamedParameterJdbcTemplate jdbcTemplate;


    private static final String SQL_DISPONIVEL_WEB = "br/com/ralronex/tributos/repository/find-debito-disponivel-web.sql";
    private static final String SQL_DISPONIVEL_WEB_POR_CADASTROS = "br/com/ralronex/tributos/repository/find-debito-disponivel-web-por-cadastros.sql";

    public DebitoCotaUnicaRepository(NamedParameterJdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    public List<DebitoParcelaTributoCotaUnicaDTO> findAllDebitoParcelaReceitaDisponivelWeb(Long entidade, Long exercicio, Long tipoCadastro, Long cadastroGeral, LocalDate dataVencimento) {
        String sql = FileUtils.readResourceAsString(SQL_DISPONIVEL_WEB);

        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("entidade", entidade);
        parameters.addValue("exercicio", exercicio);
        parameters.addValue("tipoCadastro", tipoCadastro);
        parameters.addValue("cadastroGeral", cadastroGeral);
        // The LocalDate is converted to java.sql.Date and bound as Types.DATE. A null
        // dataVencimento makes Date.valueOf throw NullPointerException.
        parameters.addValue("dataVencimento", Date.valueOf(dataVencimento), Types.DATE);

        return jdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper(DebitoParcelaTributoCotaUnicaDTO.class));
    }

    public List<DebitoParcelaTributoCotaUnicaDTO> findAllDebitoParcelaReceitaDisponivelWeb(Long entidade, Long exercicio, LocalDate dataVencimento, List<Long> idsCadastro) {
        // An empty list returns a new empty list without querying, which also avoids producing an
        // empty "AND (  )" clause. A null list throws here.
        if (idsCadastro.isEmpty()){
            return new ArrayList<>();
        }

        String sql = FileUtils.readResourceAsString(SQL_DISPONIVEL_WEB_POR_CADASTROS);

        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("entidade", entidade);
        parameters.addValue("exercicio", exercicio);
        parameters.addValue("dataVencimento", Date.valueOf(dataVencimento), Types.DATE);

        // Each id becomes "(cg.idkey = N)" through %d. For example, [10, 20] yields "(cg.idkey =
        // 10) or (cg.idkey = 20)".
        String cadastros = idsCadastro.stream().map(cadastro -> format("(cg.idkey = %d)", cadastro)).collect(Collectors.joining(" or "));

        // The outer parentheses keep the ORs apart from the script's earlier conditions. For the
        // same example this appends " AND ( (cg.idkey = 10) or (cg.idkey = 20) ) ".
        var comandoSQL = new StringBuilder(sql)
            .append(format(" AND ( %s ) ", cadastros));

        return jdbcTemplate.query(comandoSQL.toString(), parameters, new RalronexBeanPropertyRowMapper(DebitoParcelaTributoCotaUnicaDTO.class));
    }
}
