/*
 * Abstract Lombok data holder for the fields of a deduction recorded against a taxpayer document,
 * sharing them with concrete subclasses.
 */
package br.com.ralronex.tributos.dto.deducaoanaliticacontribuinte;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public abstract class BaseDeducaoAnaliticaContribuinteDTO {

    private String nrDocContribuinte;
    private Long idTipoDeducaoCredito;
    private Long cdControleLeiAto;
    private LocalDate dtDeducao;
    private Long cdCadastro;
    private Long nrProcesso;
    private BigDecimal vlDeducao;
    private String nrDocResponsavel;
    private String dsMotivo;

}
