/*
 * Holds one installment-agreement row for a paginated listing. map builds it from a positional
 * query row, and tipoParcelamento is not read from any column but derived from the two cadastro
 * fields.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.util.paginatedquery.PaginatedQueryResultMapper;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ParcelamentoListItem implements PaginatedQueryResultMapper<ParcelamentoListItem> {
    private Long id;

    private Long numeroContrato;

    private Long anoContrato;

    private Long tipoCadastro;

    private Long cadastroGeral;

    private Long idRequerente;

    private String nomeRequerente;

    private LocalDate dataParcelamento;

    private String tipoParcelamento;

    @Override
    public ParcelamentoListItem map(Object data) {
        // Expects an array of at least eight columns, or the cast or the indexing throws. The
        // values go into a fresh item, so this instance serves only as the mapper.
        Object[] columns = (Object[]) data;
        ParcelamentoListItem item = new ParcelamentoListItem();

        mapAttribute(columns[0], this::toLong, item::setId);
        mapAttribute(columns[1], this::toLong, item::setNumeroContrato);
        mapAttribute(columns[2], this::toLong, item::setAnoContrato);
        mapAttribute(columns[3], this::toLong, item::setTipoCadastro);
        mapAttribute(columns[4], this::toLong, item::setCadastroGeral);
        // Columns follow the query's order, not the field order: the date is column 5, before the
        // requester id and name.
        mapAttribute(columns[5], this::toLocalDate, item::setDataParcelamento);
        mapAttribute(columns[6], this::toLong, item::setIdRequerente);
        mapAttribute(columns[7], this::toString, item::setNomeRequerente);

        item.updateStates();

        return item;
    }

    public void updateStates() {
        // Must run after the setters. Either cadastro value set gives CADASTRO, e.g. tipoCadastro
        // null and cadastroGeral 42; both null gives CONTRIBUINTE.
        this.tipoParcelamento = (cadastroGeral != null || tipoCadastro != null) ? "CADASTRO" : "CONTRIBUINTE";
    }
}
