/*
 * Composite key of a report's SQL statement: the three report key fields plus an SQL number.
 * Lombok supplies the builder, the constructors and field-wise equality.
 */
package br.com.ralronex.tributos.domain.relatorio;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@Builder
@AllArgsConstructor
@Embeddable
public class RelatorioSqlPK implements Serializable {

    private String modulo;
    @Column(name = "tiporelatorio")
    private TipoRelatorio tipoRelatorio;
    private Integer relatorio;
    private Integer sql;

}
