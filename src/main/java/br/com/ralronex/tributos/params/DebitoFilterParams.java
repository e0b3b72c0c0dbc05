/*
 * Debt search criteria, with most keys held as Strings plus a paginated selection of Long ids.
 * Lombok @Data supplies the accessors.
 */
package br.com.ralronex.tributos.params;

import br.com.ralronex.tributos.dto.paginatedselect.impl.PaginatedSelectImpl;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class DebitoFilterParams {
    private Long entidade;
    private String exercicio;
    private Long tipoCadastro;
    private String cadastroGeral;
    private String divida;
    private String subDivida;
    private String parcela;
    private String tributo;
    private Long situacaoLegal;
    /**
     * Starts as an empty selection, so the getter returns a non-null value unless a caller sets
     * null.
     */
    private PaginatedSelectImpl<Long> selecionados = new PaginatedSelectImpl<>();
}
