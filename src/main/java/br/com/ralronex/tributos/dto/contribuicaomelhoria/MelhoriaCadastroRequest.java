/*
 * Holds the inputs of a cadastro request and joins its dynamic-field filters into one condition
 * text.
 */
package br.com.ralronex.tributos.dto.contribuicaomelhoria;

import br.com.ralronex.tributos.calculo.dto.CalculoGeracaoLoteFiltroDTO;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;

@Data
public class MelhoriaCadastroRequest {
    private Long entidade;
    private Long exercicio;
    private Long numeroEdital;
    private BigDecimal valor;

    private List<CalculoGeracaoLoteFiltroDTO> filtrosCamposDinamicos;

    /**
     * The result always begins with " and ", followed by each filter's generateFiltro text joined
     * by " and ". Two filters A and B give " and A and B", an empty list gives just " and ", and a
     * null list throws NullPointerException at stream().
     */
    public String getFiltros() {
        String and = " and ";

        return and + filtrosCamposDinamicos
                .stream()
                .map(CalculoGeracaoLoteFiltroDTO::generateFiltro)
                .collect(Collectors.joining(and));
    }
}
