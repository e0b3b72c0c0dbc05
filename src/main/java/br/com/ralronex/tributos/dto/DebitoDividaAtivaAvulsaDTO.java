/*
 * Holds filter values for a debt record and turns the set ones into SQL condition text.
 * generateParams appends an AND condition on alias td for each non-null filter among six fields,
 * each naming a parameter after its field, so the caller must bind exactly those parameters.
 */
package br.com.ralronex.tributos.dto;

import java.math.BigDecimal;
import java.util.Objects;

import lombok.Data;

@Data
public class DebitoDividaAtivaAvulsaDTO {

    private Long entidade;
    private Long exercicio;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long guiaRecolhimento;
    private Long subDivida;
    private Long parcela;
    private Long exercicioLivro;
    private Long livro;
    private Long situacaoParcela;
    private String descricao;
    private Long situacaoLegal;
    private Long tiposituacaoparcela;
    private Long situacaodebito;
    private BigDecimal valor;
    private Long idDebito;

    private String addAND(String clausula) {
        return " AND " + clausula;
    }

    /**
     * Returns an empty string when none of the six filters is set. With only exercicio and
     * subDivida set, it yields " AND td.EXERCICIO = :exercicio  AND td.SUBDIVIDA = :subDivida ".
     */
    public String generateParams() {
        StringBuilder where = new StringBuilder();
        if (Objects.nonNull(tipoCadastro)) {
            where.append(addAND("td.TIPOCADASTRO = :tipoCadastro "));
        }
        if (Objects.nonNull(cadastroGeral)) {
            where.append(addAND("td.CADASTROGERAL = :cadastroGeral "));
        }
        if (Objects.nonNull(exercicio)) {
            where.append(addAND("td.EXERCICIO = :exercicio "));
        }
        if (Objects.nonNull(guiaRecolhimento)) {
            where.append(addAND("td.GUIARECOLHIMENTO = :guiaRecolhimento "));
        }
        if (Objects.nonNull(subDivida)) {
            where.append(addAND("td.SUBDIVIDA = :subDivida "));
        }
        if (Objects.nonNull(idDebito)) {
            where.append(addAND("td.idDebito = :idDebito "));
        }
        return where.toString();
    }

}
