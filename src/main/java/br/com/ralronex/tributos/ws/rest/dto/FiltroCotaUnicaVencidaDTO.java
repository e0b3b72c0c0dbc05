/*
 * Builds the trailing SQL conditions for a query over overdue entries. It always requires
 * b.DATAVENCIMENTO to be before the current date and adds one named-parameter equality for each
 * non-null field. Each clause begins with " AND ", so the text must follow an existing WHERE
 * condition, and the caller must bind each parameter whose field is set.
 */
package br.com.ralronex.tributos.ws.rest.dto;

import java.util.Objects;

import lombok.Data;

@Data
public class FiltroCotaUnicaVencidaDTO {

    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long exercicio;
    private Long divida;
    private Long subDivida;

    private String addAND(String clausula) {
        return " AND " + clausula;
    }

    public String buildFiltro() {
        StringBuilder where = new StringBuilder();
        where.append(addAND("b.DATAVENCIMENTO < CURRENT_DATE "));

        if (Objects.nonNull(tipoCadastro)) {
            where.append(addAND("b.TIPOCADASTRO = :tipoCadastro "));
        }

        if (Objects.nonNull(cadastroGeral)) {
            where.append(addAND("b.CADASTROGERAL = :cadastroGeral "));
        }

        if (Objects.nonNull(exercicio)) {
            where.append(addAND("tdp.EXERCICIO = :exercicio "));
        }

        // The divida field filters on the GUIARECOLHIMENTO column but binds under the name
        // :divida.
        if (Objects.nonNull(divida)) {
            where.append(addAND("tdp.GUIARECOLHIMENTO = :divida "));
        }

        if (Objects.nonNull(subDivida)) {
            where.append(addAND("tdp.SUBDIVIDA = :subDivida "));
        }

        return where.toString();
    }

}
