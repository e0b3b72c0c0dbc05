/*
 * Turns one untyped result row from a paginated query into a reajuste list item for a parcelamento
 * batch. The item carries batch, contract, requester and applied-percentage data. The row is
 * expected as an Object array whose positions match the query's selected columns. Each cell goes
 * through a type converter and into a setter, both from PaginatedQueryResultMapper.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.util.paginatedquery.PaginatedQueryResultMapper;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class LoteParcelamentoReajusteListItem implements PaginatedQueryResultMapper<LoteParcelamentoReajusteListItem> {

    private Long id;
    private Long idLote;
    private Long idParcelamento;
    private String situacaoReajusteParcelamentoLote;
    private BigDecimal percentualAplicado;
    private Integer ano;
    private Integer mes;
    private String mensagem;
    private Long numeroContrato;
    private Long anoContrato;
    private String nomeRequerente;

    @Override
    public LoteParcelamentoReajusteListItem map(Object object) {
        // A fresh item is built on each call, so the instance used as mapper is never changed and
        // serves only for its converter methods.
        var data = (Object[]) object;
        var listItem = new LoteParcelamentoReajusteListItem();

        // Indices 0 to 10 must keep the select order of the query that feeds this mapper, or
        // values land in the wrong fields or fail conversion.
        mapAttribute(data[0], this::toLong, listItem::setId);
        mapAttribute(data[1], this::toLong, listItem::setIdLote);
        mapAttribute(data[2], this::toLong, listItem::setIdParcelamento);
        mapAttribute(data[3], this::toString, listItem::setSituacaoReajusteParcelamentoLote);
        mapAttribute(data[4], this::toBigDecimal, listItem::setPercentualAplicado);
        mapAttribute(data[5], this::toInteger, listItem::setAno);
        mapAttribute(data[6], this::toInteger, listItem::setMes);
        mapAttribute(data[7], this::toString, listItem::setMensagem);
        mapAttribute(data[8], this::toLong, listItem::setNumeroContrato);
        mapAttribute(data[9], this::toLong, listItem::setAnoContrato);
        mapAttribute(data[10], this::toString, listItem::setNomeRequerente);

        return listItem;
    }
}
