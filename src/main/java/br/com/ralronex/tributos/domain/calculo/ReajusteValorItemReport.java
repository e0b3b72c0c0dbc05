/*
 * Flattened, captioned copy of a ReajusteValorItem for reports, where the type becomes its text
 * description and the four amounts are copied unchanged.
 */
package br.com.ralronex.tributos.domain.calculo;

import br.com.ralronex.core.metamodel.annotation.Caption;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

@Data
public class ReajusteValorItemReport implements Serializable {

    @Caption("Tipo")
    private String tipo;
    @Caption("Descrição")
    private String descricao;
    @Caption("Valor")
    private BigDecimal valor = BigDecimal.ZERO;
    @Caption("Valor Atualizado")
    private BigDecimal valorAtualizado = BigDecimal.ZERO;
    @Caption("Valor Itbi")
    private BigDecimal valorItbi = BigDecimal.ZERO;
    @Caption("Valor Itbi Atualizado")
    private BigDecimal valorItbiAtualizado = BigDecimal.ZERO;

    public static ReajusteValorItemReport of(ReajusteValorItem item) {
        ReajusteValorItemReport itemReport = new ReajusteValorItemReport();

        // The item must have tipo set, since a null type throws a NullPointerException here.
        itemReport.setTipo(item.getTipo().getDescricao());
        itemReport.setDescricao(item.getDescricao());
        // Amounts are taken as they are, so a null on the item overrides this class's zero
        // default.
        itemReport.setValor(item.getValor());
        itemReport.setValorAtualizado(item.getValorAtualizado());
        itemReport.setValorItbi(item.getValorItbi());
        itemReport.setValorItbiAtualizado(item.getValorItbiAtualizado());

        return itemReport;
    }

}
