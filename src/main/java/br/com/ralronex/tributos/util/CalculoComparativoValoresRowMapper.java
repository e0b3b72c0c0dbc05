/*
 * Maps one JDBC result row into a CalculoComparativoValoresDTO that pairs a current debt guide
 * with the guide it is compared against, along with both amounts, their difference and the
 * taxpayer's document and name. Each DTO property is read from a result column with the same name,
 * so the SQL must alias its columns exactly as they are read here.
 */
package br.com.ralronex.tributos.util;

import br.com.ralronex.tributos.calculo.dto.CalculoComparativoValoresDTO;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

public class CalculoComparativoValoresRowMapper implements RowMapper<CalculoComparativoValoresDTO> {

    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    public CalculoComparativoValoresRowMapper(NamedParameterJdbcTemplate namedParameterJdbcTemplate) {
        this.namedParameterJdbcTemplate = namedParameterJdbcTemplate;
    }

    @Override
    public CalculoComparativoValoresDTO mapRow(ResultSet rs, int rowNum) throws SQLException {
        var calculoComparativoValoresDTO = new CalculoComparativoValoresDTO();
        // getLong returns 0 when a column is SQL NULL, so a missing id on either side reaches the
        // DTO as 0 rather than null.
        calculoComparativoValoresDTO.setEntidadeAtual(rs.getLong("entidadeAtual"));
        calculoComparativoValoresDTO.setExercicioAtual(rs.getLong("exercicioAtual"));
        calculoComparativoValoresDTO.setTipoCadastroAtual(rs.getLong("tipoCadastroAtual"));
        calculoComparativoValoresDTO.setCadastroGeralAtual(rs.getLong("cadastroGeralAtual"));
        calculoComparativoValoresDTO.setGuiaRecolhimentoAtual(rs.getLong("guiaRecolhimentoAtual"));
        calculoComparativoValoresDTO.setDescricaoGuiaAtual(rs.getString("descricaoGuiaAtual"));

        calculoComparativoValoresDTO.setEntidadeComparacao(rs.getLong("entidadeComparacao"));
        calculoComparativoValoresDTO.setExercicioComparacao(rs.getLong("exercicioComparacao"));
        calculoComparativoValoresDTO.setTipoCadastroComparacao(rs.getLong("tipoCadastroComparacao"));
        calculoComparativoValoresDTO.setCadastroGeralComparacao(rs.getLong("cadastroGeralComparacao"));
        calculoComparativoValoresDTO.setGuiaRecolhimentoComparacao(rs.getLong("guiaRecolhimentoComparacao"));
        calculoComparativoValoresDTO.setDescricaoGuiaComparacao(rs.getString("descricaoGuiaComparacao"));
        calculoComparativoValoresDTO.setSubdividaComparacao(rs.getLong("subdividaComparacao"));

        // getBigDecimal keeps SQL NULL as null, so these four amounts can be null, unlike the ids
        // above. The difference and the percentage come ready-made from the query and are not
        // computed here.
        calculoComparativoValoresDTO.setValorAtual(rs.getBigDecimal("valorAtual"));
        calculoComparativoValoresDTO.setValorAnterior(rs.getBigDecimal("valorAnterior"));
        calculoComparativoValoresDTO.setDiferencaPerc(rs.getBigDecimal("diferencaPerc"));
        calculoComparativoValoresDTO.setDiferencaValor(rs.getBigDecimal("diferencaValor"));

        // The document number and name come straight from the row, and SQL NULL stays null.
        calculoComparativoValoresDTO.setCnpjCpf(rs.getString("cnpjCpf"));
        calculoComparativoValoresDTO.setNome(rs.getString("nome"));

        return calculoComparativoValoresDTO;
    }
}
