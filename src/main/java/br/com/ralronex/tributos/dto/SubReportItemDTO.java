/*
 * Sub-report entry serialized with Jackson, whose equality rests on its name alone.
 */
package br.com.ralronex.tributos.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class SubReportItemDTO {
    /**
     * READ_ONLY, so Jackson writes this constant out but ignores it when reading.
     */
    @JsonProperty(value = "ClassName", access = JsonProperty.Access.READ_ONLY)
    private String className = "TInternalDataRelatorio";
    /**
     * Only this field feeds equals and hashCode, so same-named items match.
     */
    @EqualsAndHashCode.Include
    private String subReportName;
    private String sqlFiltro;
    private String data;
    private Boolean internalData;

    public SubReportItemDTO() {
    }

    public SubReportItemDTO(String subReportName, String sqlFiltro) {
        this.subReportName = subReportName;
        this.sqlFiltro = sqlFiltro;
    }
}
