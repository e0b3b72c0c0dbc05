/*
 * Identifies a debt by six key fields and sums amounts into its valor. Equality and hashCode use
 * only those key fields, so instances can serve as map keys or set entries that collect repeated
 * rows of the same debt. Lombok supplies the accessors and a public no-argument constructor.
 */
package br.com.ralronex.tributos.ws.rest.dto;

import java.math.BigDecimal;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.apache.commons.lang.StringUtils;

@Data
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@EqualsAndHashCode(of = {"cadastroGeral", "entidade", "exercicio", "guiaRecolhimento", "subDivida", "tipoCadastro"})
public class DebitoGenericDTO {

    private Integer cadastroGeral;

    private String descricaoGuia;

    private Integer entidade;

    private Integer exercicio;

    private Integer guiaRecolhimento;

    private String nome;

    private Integer pessoa;

    private Integer subDivida;

    private Integer tipoCadastro;

    // Starting at zero lets the first accumulation add straight onto it.
    private BigDecimal valor = BigDecimal.ZERO;

    // Adds the given amount to the running total
    public void setValorAcumulado(BigDecimal valor) {
        // BigDecimal is immutable, so the sum is reassigned; for example, adding 10.50 and then
        // 2.25 leaves 12.75.
        this.valor = this.valor.add(valor);
    }

    public Boolean contemDescricaoGuia() {
        // Returns false for null, empty or whitespace-only descriptions.
        return StringUtils.isNotBlank(descricaoGuia);
    }
}
