/*
 * Read-only JDBC repository that loads every revenue line of the debts in one roll as flat DTOs.
 * It joins the revenue lines (A) to their parcel (B) on roll, debt and parcel, and the parcel to
 * its debt (C) on roll and debt. The row mapper copies each column into RolDividaTributoDTO.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.tributos.domain.RolDividaTributoDTO;

import java.util.List;

import org.springframework.data.repository.query.Param;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class RolRepository {

    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    public RolRepository(NamedParameterJdbcTemplate namedParameterJdbcTemplate) {
        this.namedParameterJdbcTemplate = namedParameterJdbcTemplate;
    }

    /**
     * Returns one DTO per row of TRIBROLDEBITOPARCELARECEITA for the roll, so a debt whose parcel
     * has three revenues yields three DTOs; because the joins are inner joins, lines with no
     * matching parcel or debt are left out, and an unknown roll gives an empty list.
     */
    public List<RolDividaTributoDTO> findRolDividaTributo(@Param("idRol") Long idRol) {

        final String sql =
                "SELECT " +
                "    C.ENTIDADE, " +
                "    A.IDROL, " +
                "    A.IDDEBITO, " +
                "    C.EXERCICIO, " +
                "    C.GUIARECOLHIMENTO, " +
                "    A.PARCELA, " +
                "    A.IDDEBITOPARCELARECEITA, " +
                "    A.RECEITA, " +
                "    A.VALOR, " +
                "    A.VALORJUROS, " +
                "  A.VALORMULTA, " +
                "    A.VALORCORRECAO," +
                "    A.VALORATUALIZADO, " +
                "    B.DATALANCAMENTO, " +
                "    B.DATAVENCIMENTO, " +
                "    B.SITUACAOLEGAL," +
                "    C.FORMACORRECAO, " +
                "    C.PARCELADO, " +
                "    C.REPARCELADO " +
                "FROM " +
                "    TRIBROLDEBITOPARCELARECEITA A " +
                "JOIN " +
                "    TRIBROLDEBITOPARCELA B ON A.IDROL = B.IDROL AND A.IDDEBITO = B.IDDEBITO AND A.PARCELA = B.PARCELA " +
                "JOIN " +
                "    TRIBROLDEBITO C ON B.IDROL = C.IDROL AND B.IDDEBITO = C.IDDEBITO " +
                "WHERE " +
                "    A.IDROL = :idRol ";

        MapSqlParameterSource parameters = new MapSqlParameterSource();

        // The value is bound as a named parameter rather than concatenated into the SQL text.
        parameters.addValue("idRol", idRol);

        // The mapper reads columns by lower-case label while the SQL uses upper case; JDBC
        // column-label lookup ignores case, so the labels match.
        return namedParameterJdbcTemplate.query(sql, parameters, (rs, rowNum) -> {
            RolDividaTributoDTO dto = new RolDividaTributoDTO();
            // getLong returns 0 for a SQL NULL, so a missing numeric column shows up as 0 in the
            // DTO, not null.
            dto.setEntidade(rs.getLong("entidade"));
            dto.setIdRol(rs.getLong("idrol"));
            dto.setIdDebito(rs.getLong("iddebito"));
            dto.setExercicio(rs.getLong("exercicio"));
            // GUIARECOLHIMENTO from the debt table is stored in the DTO's divida field.
            dto.setDivida(rs.getLong("guiarecolhimento"));
            dto.setParcela(rs.getLong("parcela"));
            dto.setSituacaoLegal(rs.getLong("situacaolegal"));
            // True when either PARCELADO or REPARCELADO is exactly "S"; null or any other value
            // counts as false.
            dto.setParcelado("S".equals(rs.getString("parcelado")) || "S".equals(rs.getString("reparcelado")));
            dto.setIdDebitoParcelaReceita(rs.getLong("iddebitoparcelareceita"));
            dto.setTributo(rs.getString("receita"));
            dto.setValor(rs.getBigDecimal("valor"));
            dto.setValorJuros(rs.getBigDecimal("valorjuros"));
            dto.setValorMulta(rs.getBigDecimal("valormulta"));
            dto.setValorCorrecao(rs.getBigDecimal("valorcorrecao"));
            dto.setValorAtualizado(rs.getBigDecimal("valoratualizado"));
            // Both dates are dereferenced directly, so a row with a null launch or due date raises
            // NullPointerException inside the mapper and aborts the query.
            dto.setDataLancamento(rs.getDate("datalancamento").toLocalDate());
            dto.setDataVencimento(rs.getDate("datavencimento").toLocalDate());
            dto.setFormaCorrecao(rs.getLong("formacorrecao"));
            return dto;
        });
    }
}
