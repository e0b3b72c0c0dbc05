/*
 * Lists the forms of payment that can be used for automatic debit on one payment guide. Each row
 * is mapped by column name into an OpcaoDebitoAutomaticoDTO.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.tributos.dto.OpcaoDebitoAutomaticoDTO;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class OpcaoDebitoAutomaticoRepository {

    private final JdbcTemplate jdbcTemplate;

    public OpcaoDebitoAutomaticoRepository(JdbcTemplate jdbcTemplate){
        this.jdbcTemplate = jdbcTemplate;
    }

    public List<OpcaoDebitoAutomaticoDTO> getCodigoDebitoAutomatico(Long exercicio, Long guiaRecolhimento) {
        // Although b and c are outer-joined, the WHERE conditions on their columns drop rows
        // without a matching guide or payment form. What remains are guides flagged 'S' for
        // automatic debit, forms available on the web and codes above zero.
        String sql = "select c.codigodebitoautomatico, b.exercicio, a.formapagamento, c.descricao formapagamentoDesc, b.guiarecolhimento " +
                " from tribguiarecolhimentoformapag a " +
                " left outer join tribguiarecolhimento b " +
                "   on a.entidade = b.entidade " +
                "  and a.exercicio = b.exercicio " +
                "  and a.guiarecolhimento = b.guiarecolhimento " +
                " left outer join tribformapagamento c " +
                "   on c.formapagamento = a.formapagamento " +
                " where a.exercicio = ? " +
                "   and a.guiarecolhimento = ? " +
                "   and b.debitoautomatico = 'S' " +
                "   and a.disponivelweb = 'S' " +
                "   and c.codigodebitoautomatico > 0 ";

        // Binding is positional: exercicio fills the first ? and guiaRecolhimento the second.
        return jdbcTemplate.query(sql, new Object[]{exercicio, guiaRecolhimento}, new RalronexBeanPropertyRowMapper<>(OpcaoDebitoAutomaticoDTO.class));
    }
}
