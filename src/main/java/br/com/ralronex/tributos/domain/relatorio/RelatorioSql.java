/*
 * JPA entity holding one SQL statement of a report, keyed by the report plus an SQL number, and
 * converting itself to a SubRelatorioDTO. Boolean flags are stored as strings through
 * BooleanToStringConverter, and the SQL kind is stored through TipoSqlRelatorioConverter.
 * toSubRelatorioDTO copies every mapped column except the key.
 */
package br.com.ralronex.tributos.domain.relatorio;

import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.converter.TipoSqlRelatorioConverter;
import br.com.ralronex.tributos.dto.SubRelatorioDTO;
import br.com.ralronex.tributos.enums.TipoSqlRelatorio;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

@Entity
@Table(name = "relrelatoriosql")
@Getter
@Setter
@ToString
@EqualsAndHashCode(of = "id")
@NoArgsConstructor
public class RelatorioSql implements EloEntity<RelatorioSqlPK> {

    @EmbeddedId
    private RelatorioSqlPK id;

    @Convert(converter = TipoSqlRelatorioConverter.class)
    @Column(name = "main")
    private TipoSqlRelatorio tipoSql;

    @Column(name = "tablename")
    private String tableName;

    @Column(name = "subreportname")
    private String subReportName;

    @Convert(converter = BooleanToStringConverter.class)
    @Column(name = "principal")
    private Boolean principal = Boolean.FALSE;

    @Column(name = "sqltext")
    private String sqlText;

    @Convert(converter = BooleanToStringConverter.class)
    @Column(name = "dadosinternossistema")
    private Boolean dadosInternosSistema;

    @Column(name = "nomeparametro")
    private String params;

    public SubRelatorioDTO toSubRelatorioDTO() {
        SubRelatorioDTO subRelatorioDTO = new SubRelatorioDTO();
        subRelatorioDTO.setTipoSql(tipoSql);
        subRelatorioDTO.setPrincipal(principal);
        subRelatorioDTO.setTableName(tableName);
        subRelatorioDTO.setSubReportName(subReportName);
        subRelatorioDTO.setSqlText(sqlText);
        subRelatorioDTO.setInternalData(dadosInternosSistema);
        // Null, empty or whitespace-only params are skipped, so for "  " the DTO keeps its own
        // default instead of receiving blanks.
        if (StringUtils.isNotBlank(params)) {
            subRelatorioDTO.setParams(params);
        }
        return subRelatorioDTO;
    }

}
