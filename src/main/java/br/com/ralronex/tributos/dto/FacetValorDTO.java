/*
 * Turns one Hibernate Search Facet into a value, a count and a display label. getLabel formats
 * range values, maps true/false to Sim/Não ignoring case, and otherwise returns the raw value.
 */
package br.com.ralronex.tributos.dto;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.search.query.facet.Facet;

@Data
@NoArgsConstructor
@ToString
public class FacetValorDTO {
    private String valorSelecionado;
    private Integer quantidade;
    private Boolean isRange = Boolean.FALSE;

    public FacetValorDTO(Facet facet, Boolean isRange) {
        this.valorSelecionado = facet.getValue();
        this.quantidade = facet.getCount();
        this.isRange = isRange;
    }

    public String getLabel() {
        if (Boolean.TRUE.equals(isRange)) {
            return converteValorSelecionadoToLabel();
        } else if ("true".equalsIgnoreCase(valorSelecionado)) {
            return "Sim";
        } else if ("false".equalsIgnoreCase(valorSelecionado)) {
            return "Não";
        }

        return this.valorSelecionado;
    }

    /**
     * Strips brackets, parentheses and spaces, then splits at the first comma. For example, "[10,
     * 20)" becomes "10,20" and gives "10 - 20", while "(, 5]" gives "Menor que 5". The value must
     * contain a comma, or substring throws.
     */
    private String converteValorSelecionadoToLabel() {
        String label = removeEspacoParentesesEColchetes(getValorSelecionado());
        String primeiroValor = label.substring(0, label.indexOf(','));
        String segundoValor = label.substring(label.indexOf(',') + 1);

        if (primeiroValor.isEmpty()) {
            return "Menor que " + segundoValor;
        } else if (segundoValor.isEmpty()) {
            return "Maior que " + primeiroValor;
        } else {
            return label.replaceFirst(",", " - ");
        }
    }

    private String removeEspacoParentesesEColchetes(String valor) {
        return valor.replaceAll("[\\[\\]() ]", "");
    }
}
