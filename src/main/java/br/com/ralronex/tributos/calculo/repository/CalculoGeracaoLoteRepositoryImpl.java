/*
 * Builds and runs the SQL that lists the items of a print batch for a calculation. Filters,
 * orderings and groupings from the DTO are turned into three SQL fragments. Each fragment is
 * inserted into a classpath template with String.format, and the calculation id is bound as the
 * named parameter IDCALCULO. The rows are mapped by bean properties and returned in query order.
 */
package br.com.ralronex.tributos.calculo.repository;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.calculo.dto.CalculoGeracaoLoteAgrupamentoDTO;
import br.com.ralronex.tributos.calculo.dto.CalculoGeracaoLoteDTO;
import br.com.ralronex.tributos.calculo.dto.CalculoGeracaoLoteFiltroDTO;
import br.com.ralronex.tributos.calculo.dto.LoteItemDTO;

import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class CalculoGeracaoLoteRepositoryImpl implements CalculoGeracaoLoteCustomRepository {
    private static final String LOAD_ITENS_LOTE_IMPRESSAO = "br/com/ralronex/tributos/calculo/repository/load-cadastro-geracao-lote-impressao.sql";
    /**
     * Padded with spaces so the joined conditions do not run into nearby SQL.
     */
    private static final String AND = " and ";

    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    public CalculoGeracaoLoteRepositoryImpl(NamedParameterJdbcTemplate namedParameterJdbcTemplate) { this.namedParameterJdbcTemplate = namedParameterJdbcTemplate; }

    @Override
    public Set<LoteItemDTO> loadItensLoteImpressao(CalculoGeracaoLoteDTO calculoGeracaoLote) {
        StringBuilder select = new StringBuilder();
        StringBuilder where = new StringBuilder();
        StringBuilder order = new StringBuilder();

        // The fragment starts with " and ", so the template's WHERE clause must already hold a
        // condition before the second placeholder. With no filters the fragment stays empty.
        if(!calculoGeracaoLote.getFiltros().isEmpty()){
            where.append(AND).append(calculoGeracaoLote.getFiltros().stream().map(CalculoGeracaoLoteFiltroDTO::generateFiltro)
                .collect(Collectors.joining(AND)));
        }

        // Orderings use each field's select expression with no direction, so the database default
        // (ascending) applies.
        if(!calculoGeracaoLote.getOrdenacoes().isEmpty()){
            order.append(" ORDER BY ").append(calculoGeracaoLote.getOrdenacoes().stream()
                .map(calculoGeracaoLoteOrdenacaoDTO -> calculoGeracaoLoteOrdenacaoDTO.getCampo().generateSelect())
                .collect(Collectors.joining(",")));
        }

        // Groupings are sorted by ordemAgrupamento and joined into one text column named
        // agrupamento. For example, fields described A and B give concat('A: ', cast(exprA as
        // varchar(4000)))||' - '|| concat('B: ', cast(exprB as varchar(4000))) agrupamento.
        if(!calculoGeracaoLote.getAgrupamentos().isEmpty()){
            select.append(",").append(calculoGeracaoLote.getAgrupamentos().stream()
                    .sorted(Comparator.comparing(CalculoGeracaoLoteAgrupamentoDTO::getOrdemAgrupamento))
                    .map(calculoGeracaoLoteAgrupamentoDTO -> String.format("concat('%s: ', cast(%s as varchar(4000)))",
                            calculoGeracaoLoteAgrupamentoDTO.getCampo().getDescricao(),
                            calculoGeracaoLoteAgrupamentoDTO.getCampo().generateSelect()))
                    .collect(Collectors.joining("||' - '|| "))).append(" agrupamento");
        }

        // The template's three placeholders must appear in this order: extra select columns, extra
        // conditions, order clause.
        String sql = String.format( FileUtils.readResourceAsString(LOAD_ITENS_LOTE_IMPRESSAO),
                select.toString(),
                where.toString(),
                order.toString());

        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("IDCALCULO", calculoGeracaoLote.getIdCalculo());

        List<LoteItemDTO> result = namedParameterJdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper<>(LoteItemDTO.class));
        // A LinkedHashSet keeps the SQL order and drops rows that LoteItemDTO equality treats as
        // duplicates.
        return new LinkedHashSet<>(result);
    }
}
