/*
 * Maps one result row into a DebitoParcelaDTO describing a debt instalment.
 */
package br.com.ralronex.tributos.util;

import br.com.ralronex.tributos.dto.DebitoParcelaDTO;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class DebitoParcelaRowMapper implements RowMapper<DebitoParcelaDTO> {

    @Override
    public DebitoParcelaDTO mapRow(ResultSet rs, int rowNum) throws SQLException {
        var debitoParcelaDTO = new DebitoParcelaDTO();
        // getLong turns SQL NULL into 0 for these ids.
        debitoParcelaDTO.setIdDebito(rs.getLong("idDebito"));
        debitoParcelaDTO.setExercicio(rs.getLong("exercicio"));
        // These column names differ from the DTO names: guiaRecolhimento fills divida and
        // total_valor fills valor, so the query must use these aliases.
        debitoParcelaDTO.setDivida(rs.getLong("guiaRecolhimento"));
        debitoParcelaDTO.setSubdivida(rs.getLong("subDivida"));
        debitoParcelaDTO.setParcela(rs.getLong("parcela"));
        debitoParcelaDTO.setIdDebitoParcela(rs.getLong("idDebitoParcela"));
        debitoParcelaDTO.setValor(rs.getBigDecimal("total_valor"));

        return debitoParcelaDTO;
    }
}
