/*
 * Reads every revenue line of one roll through plain JDBC. A three-table join flattens each line,
 * its installment and its debt into one row, and a row mapper turns each row into a
 * RolDividaTributoDTO. The constructor-injected NamedParameterJdbcTemplate is the only state, and
 * the single method needs no call order.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.tributos.domain.RolDividaTributoDTO;

import java.util.List;

import org.springframework.data.repository.query.Param;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class RolCustomRepository {
    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    public RolCustomRepository(NamedParameterJdbcTemplate namedParameterJdbcTemplate) {
        this.namedParameterJdbcTemplate = namedParameterJdbcTemplate;
    }

    /**
     * Binding is done by the named parameter :idRol set below, not by the annotation; a roll with
     * no lines gives an empty list.
     */
    public List<RolDividaTributoDTO> findRolDividaTributo(@Param("idRol") Long idRol) {

        // Lines join their installment on roll, debt and installment number, and installments join
        // their debt on roll and debt, so each row is one revenue line carrying its installment
        // dates and its debt's flags.
        var sql = "" +
            "SELECT" +
            " C.ENTIDADE," +
            " A.IDROL," +
            " A.IDDEBITO," +
            " C.EXERCICIO," +
            " C.GUIARECOLHIMENTO," +
            " A.PARCELA," +
            " A.IDDEBITOPARCELARECEITA," +
            " A.RECEITA," +
            " A.VALOR," +
            " A.VALORJUROS,  " +
            " A.VALORMULTA," +
            " A.VALORCORRECAO," +
            " A.VALORATUALIZADO," +
            " B.DATALANCAMENTO," +
            " B.DATAVENCIMENTO," +
            " B.SITUACAOLEGAL," +
            " C.FORMACORRECAO," +
            " C.PARCELADO," +
            " C.REPARCELADO " +
            " FROM TRIBROLDEBITOPARCELARECEITA A" +
            " JOIN TRIBROLDEBITOPARCELA B" +
            " ON A.IDROL = B.IDROL AND A.IDDEBITO = B.IDDEBITO AND A.PARCELA = B.PARCELA" +
            " JOIN TRIBROLDEBITO C" +
            " ON B.IDROL = C.IDROL" +
            " AND B.IDDEBITO = C.IDDEBITO" +
            " WHERE A.IDROL = :idRol ";

        var parameters = new MapSqlParameterSource();
        parameters.addValue("idRol", idRol);

        // Labels are read in lower case; JDBC lookup by column label ignores case, so they match
        // the upper-case SELECT list.
        return namedParameterJdbcTemplate.query(sql, parameters, (rs, rowNum) -> {

            RolDividaTributoDTO dto = new RolDividaTributoDTO();
            // getLong yields 0 for SQL NULL, so a missing numeric column arrives as zero rather
            // than null.
            dto.setEntidade(rs.getLong("entidade"));
            dto.setIdRol(rs.getLong("idrol"));
            dto.setIdDebito(rs.getLong("iddebito"));
            dto.setExercicio(rs.getLong("exercicio"));
            // The GUIARECOLHIMENTO column fills the divida property.
            dto.setDivida(rs.getLong("guiarecolhimento"));
            dto.setParcela(rs.getLong("parcela"));
            dto.setSituacaoLegal(rs.getLong("situacaolegal"));
            // The debt counts as parcelado when either PARCELADO or REPARCELADO is exactly "S";
            // any other value, null included, is false. For example PARCELADO "N" with REPARCELADO
            // "S" gives true.
            dto.setParcelado("S".equals(rs.getString("parcelado")) || "S".equals(rs.getString("reparcelado")));
            dto.setIdDebitoParcelaReceita(rs.getLong("iddebitoparcelareceita"));
            dto.setTributo(rs.getString("receita"));
            dto.setValor(rs.getBigDecimal("valor"));
            dto.setValorJuros(rs.getBigDecimal("valorjuros"));
            dto.setValorMulta(rs.getBigDecimal("valormulta"));
            dto.setValorCorrecao(rs.getBigDecimal("valorcorrecao"));
            dto.setValorAtualizado(rs.getBigDecimal("valoratualizado"));
            // Both date columns must be non-null: getDate returns null for SQL NULL, and
            // toLocalDate would then throw and abort the whole query.
            dto.setDataLancamento(rs.getDate("datalancamento").toLocalDate());
            dto.setDataVencimento(rs.getDate("datavencimento").toLocalDate());
            dto.setFormaCorrecao(rs.getLong("formacorrecao"));
            return dto;
        });
    }
}
