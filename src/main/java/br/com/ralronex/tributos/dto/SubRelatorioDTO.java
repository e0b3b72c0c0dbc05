/*
 * Carries one sub-report definition: code, name, table, SQL text and type, parameters, filter, and
 * data and principal flags, with Lombok accessors, both constructors and a builder.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.enums.TipoSqlRelatorio;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SubRelatorioDTO {
    private Integer codigo;
    private String subReportName;
    private String tableName;
    private String sqlText;
    private Boolean internalData;
    private Boolean principal;
    private String data;
    private TipoSqlRelatorio tipoSql;
    private String params;
    private String filtro;
}
