/*
 * Holds an existing active-debt inscription with its classifying enums and numbers, and derives a
 * grouping key in the same field order and format as InscricaoCreditoDividaAtivaConsultaDTO.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.tributos.dto.ClassificacaoTipoTributo;
import br.com.ralronex.tributos.dto.TipoNaturezaCredito;
import br.com.ralronex.tributos.dto.TipoOperacaoCredito;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class InscricaoCreditoDividaAtivaCargaExistenteDTO {
    private TipoNaturezaCredito idTipoNaturezaCredito;
    private ClassificacaoTipoTributo idTipoCredito;
    private TipoOperacaoCredito idTipoOperacaoCredito;
    private LocalDate dtInscricao;
    private Long nrAnoBase;
    private Long cdControleLeiAto;
    private Long nrCredito;
    private Long nrAnoCredito;
    private InscricaoCreditoDividaAtiva inscricao;

    /**
     * Joins eight values with hyphens, enums as their codes and the date in ISO form; e.g. values
     * 1, 123, 2020, 2, 3, 2021, 45 yield 1-123-2020-2-3-2021-45- followed by yyyy-MM-dd. A null
     * enum or date throws NullPointerException.
     */
    public String buildChaveAgrupamento() {
        return String.format(
                "%d-%d-%d-%d-%d-%d-%d-%s",
                idTipoOperacaoCredito.getCodigo(),
                nrCredito,
                nrAnoCredito,
                idTipoNaturezaCredito.getCodigo(),
                Integer.valueOf(idTipoCredito.getValue()),
                nrAnoBase,
                cdControleLeiAto,
                dtInscricao.toString());
    }
}
