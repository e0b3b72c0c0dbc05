/*
 * Holds one batch job execution row as a mutable bean whose accessors and constructors Lombok
 * generates, and from copies the current row of an open ResultSet into it by column label.
 */
package br.com.ralronex.tributos.dto;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class LoteBatchInstanceDTO {

    private Long executionId;
    private Long instanceId;
    private String nomeJob;
    private String status;
    private LocalDate dataInicio;
    private LocalDate dataFim;
    private Long remessa;
    private Long exercicioRemessa;

    /**
     * Reads only the row the cursor is on, without advancing it. JDBC getLong turns a SQL NULL
     * into 0, so the Long fields never end up null. getDate returns null for a NULL column, so
     * dataInicio and dataFim must both be present or toLocalDate throws NullPointerException.
     */
    public static LoteBatchInstanceDTO from(ResultSet rs) throws SQLException {
        LoteBatchInstanceDTO dto = new LoteBatchInstanceDTO();
        dto.setExecutionId(rs.getLong("executionId"));
        dto.setInstanceId(rs.getLong("instanceId"));
        dto.setNomeJob(rs.getString("nomeJob"));
        dto.setStatus(rs.getString("status"));
        dto.setDataInicio(rs.getDate("dataInicio").toLocalDate());
        dto.setDataFim(rs.getDate("dataFim").toLocalDate());
        dto.setRemessa(rs.getLong("remessa"));
        dto.setExercicioRemessa(rs.getLong("exercicioRemessa"));
        return dto;
    }

}
