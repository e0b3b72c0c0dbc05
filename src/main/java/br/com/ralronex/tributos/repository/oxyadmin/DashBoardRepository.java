/*
 * Provides monthly dashboard counts through NamedParameterJdbcTemplate. Each public method builds
 * a COUNT query and passes it to getSqlValue, which binds the entity, the year and the month's
 * date window. Binding uses the MapSqlParameterSource keys, not the @Param annotations on the
 * methods.
 */
package br.com.ralronex.tributos.repository.oxyadmin;

import java.time.LocalDate;

import org.springframework.data.repository.query.Param;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class DashBoardRepository {

    private final NamedParameterJdbcTemplate jdbcTemplate;
    
    public DashBoardRepository(NamedParameterJdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    /**
     * Precondition: exercicio and mes must be non-null, because intValue is called on them. mes
     * must be 1 to 12, or LocalDate.of throws DateTimeException.
     */
    private Long getSqlValue(String sql, Long entidade, Long exercicio, Long mes) {

        LocalDate dataInicial = LocalDate.of(exercicio.intValue(),
                                             mes.intValue(),
                                             1);

        // The window is half open, from the 1st of the month inclusive to the 1st of the next
        // month exclusive. For month 12 of year Y, plusMonths rolls the end to Y+1-01-01, so
        // December needs no special case.
        LocalDate dataFinal = LocalDate.of(exercicio.intValue(),
                                           mes.intValue(),
                                           1).plusMonths(1);

        MapSqlParameterSource parameters = new MapSqlParameterSource();

        parameters.addValue("ENTIDADE", entidade);
        parameters.addValue("EXERCICIO", exercicio);
        parameters.addValue("DATAINICIAL", dataInicial);
        parameters.addValue("DATAFINAL", dataFinal);

        // queryForObject requires exactly one row, and a COUNT(*) without GROUP BY always returns
        // exactly one.
        return jdbcTemplate.queryForObject(sql, parameters, Long.class);
    }

    /**
     * A bloqueto is counted only if its EXERCICIOBLOQUETO matches the year and its emission date
     * also falls inside the month window.
     */
    public Long getTotalGuiasEmitidas(@Param("entidade") Long entidade,
                                      @Param("exercicio") Long exercicio,
                                      @Param("mes") Long mes) {
        // language=SQL
        String sql =
            "SELECT COUNT(*) "
                + "FROM TRIBBLOQUETO TB "
                + "WHERE TB.ENTIDADE = :ENTIDADE "
                + "AND TB.EXERCICIOBLOQUETO = :EXERCICIO "
                + "AND (TB.DATAEMISSAO >= :DATAINICIAL AND TB.DATAEMISSAO < :DATAFINAL) ";

        return getSqlValue(sql, entidade, exercicio, mes);
    }

    /**
     * Only documents of type codes 2 and 33 that are not cancelled are counted. The year filter
     * uses TD.EXERCICIO.
     */
    public Long getTotalCertidoesEmitidas(@Param("entidade") Long entidade,
                                          @Param("exercicio") Long exercicio,
                                          @Param("mes") Long mes) {
        // language=SQL
        String sql =
            "SELECT COUNT(*) "
                + "FROM TRIBDOCUMENTO TD "
                + "WHERE TD.ENTIDADE = :ENTIDADE "
                + "AND TD.EXERCICIO = :EXERCICIO "
                + "AND TD.TIPODOCUMENTO IN (2, 33) "
                + "AND TD.CANCELADO = 'N' "
                + "AND (TD.DATAEMISSAO >= :DATAINICIAL AND TD.DATAEMISSAO < :DATAFINAL) ";
        
        return getSqlValue(sql, entidade, exercicio, mes);
    }
}
