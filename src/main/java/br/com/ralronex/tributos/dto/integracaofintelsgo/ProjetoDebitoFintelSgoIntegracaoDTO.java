/*
 * Holds one project debt installment as a serializable Lombok data object, whose accessors,
 * equality and text form come from its fields, plus a derived key.
 */
package br.com.ralronex.tributos.dto.integracaofintelsgo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class ProjetoDebitoFintelSgoIntegracaoDTO implements Serializable {

    private Long entidade;

    private Long exercicioProjeto;

    private Long projeto;

    private Long exercicio;

    private Long guiaRecolhimento;

    private Long subDivida;

    private Long parcela;

    private LocalDate dataVencimento;

    private BigDecimal valor;

    private String sigla;

    private Long situacaoDebito;

    private String parcelado;

    private String reparcelado;

    private Long mesReferencia;

    private String tipo;

    /**
     * Builds the key from seven identifying fields, leaving out date, amount and status; for
     * example, values 1 to 7 give "1-2-3-4-5-6-7", and a null field appears as "null".
     */
    public String getId() {
        return String.format("%s-%s-%s-%s-%s-%s-%s", entidade, exercicioProjeto,
                projeto, exercicio, guiaRecolhimento, subDivida, parcela);
    }
}
