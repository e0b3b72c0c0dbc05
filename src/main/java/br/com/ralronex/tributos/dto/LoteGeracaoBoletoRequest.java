/*
 * Holds the filter values for a boleto-generation batch and turns them into a SQL predicate
 * fragment over TRIBDEBITO and TRIBDEBITOPARCELA columns. buildFiltro validates the request first,
 * then adds one condition per field, with the text fields expanded by
 * MultiValueFilter.generateFilters. formasPagamento and dataReferencia travel with the request but
 * play no part in the filter.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.util.MultiValueFilter;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class LoteGeracaoBoletoRequest {

    private Long tipoCadastro;
    private String cadastroGeral;
    private String exercicio;
    private String divida;
    private String subDivida;
    private String parcela;
    /**
     * A no-args instance starts with an empty list here, but the all-args constructor or the
     * setter can replace it with any value.
     */
    private List<Long> formasPagamento = new ArrayList<>();
    private LocalDate dataReferencia;

    /**
     * Checks the fields in declaration order and throws EloValidationException at the first blank
     * or null one, so only one message is ever reported.
     */
    public void validarFiltrosObrigatorios() {
        if (Objects.isNull(tipoCadastro)) {
            throw new EloValidationException("O campo Tipo Cadastro é obrigatório.");
        }

        if (StringUtils.isBlank(cadastroGeral)) {
            throw new EloValidationException("O campo Cadastro Geral é obrigatório.");
        }

        if (StringUtils.isBlank(exercicio)) {
            throw new EloValidationException("O campo Exercício é obrigatório.");
        }

        if (StringUtils.isBlank(divida)) {
            throw new EloValidationException("O campo Dívida é obrigatório.");
        }

        if (StringUtils.isBlank(subDivida)) {
            throw new EloValidationException("O campo Sub Dívida é obrigatório.");
        }

        if (StringUtils.isBlank(parcela)) {
            throw new EloValidationException("O campo Parcela é obrigatório.");
        }
    }

    public String buildFiltro() {
        validarFiltrosObrigatorios();

        List<String> filtros = new ArrayList<>();

        // Validation has already passed at this point, so every guard below is true and six
        // conditions are built. For example, a tipoCadastro of 3 gives TRIBDEBITO.TIPOCADASTRO =
        // 3.
        if (Objects.nonNull(tipoCadastro)) {
            filtros.add(String.format("TRIBDEBITO.TIPOCADASTRO = %d", tipoCadastro));
        }

        if (StringUtils.isNotBlank(cadastroGeral)) {
            filtros.add(MultiValueFilter.generateFilters(cadastroGeral, "TRIBDEBITO.CADASTROGERAL"));
        }

        if (StringUtils.isNotBlank(exercicio)) {
            filtros.add(MultiValueFilter.generateFilters(exercicio, "TRIBDEBITO.EXERCICIO"));
        }

        if (StringUtils.isNotBlank(divida)) {
            filtros.add(MultiValueFilter.generateFilters(divida, "TRIBDEBITO.GUIARECOLHIMENTO"));
        }

        if (StringUtils.isNotBlank(subDivida)) {
            filtros.add(MultiValueFilter.generateFilters(subDivida, "TRIBDEBITO.SUBDIVIDA"));
        }

        if (StringUtils.isNotBlank(parcela)) {
            filtros.add(MultiValueFilter.generateFilters(parcela, "TRIBDEBITOPARCELA.PARCELA"));
        }

        // The fragment begins with AND so it can follow an existing condition. For example,
        // filters A and B give " AND A AND B".
        return filtros.isEmpty() ? "" : " AND " + String.join(" AND ", filtros);
    }
}
