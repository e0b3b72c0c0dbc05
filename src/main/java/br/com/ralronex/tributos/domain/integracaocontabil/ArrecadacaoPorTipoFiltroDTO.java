/*
 * Holds the criteria for a collection-by-type query and turns them into a readable summary and a
 * WHERE clause on alias x. buildFiltro first rejects a start date after the end date, then writes
 * the date range, then adds one and-condition for each criterion that is filled in. Both dates are
 * marked NotNull and are used without null checks in both getSearch and buildFiltro.
 */
package br.com.ralronex.tributos.domain.integracaocontabil;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.util.DateUtils;
import br.com.ralronex.tributos.util.MultiValueFilter;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Objects;

import javax.validation.constraints.NotNull;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class ArrecadacaoPorTipoFiltroDTO {

    @NotNull(message = "É obrigatório o preenchimento da Data Início.")
    private LocalDate dataInicio;

    @NotNull(message = "É obrigatório o preenchimento da Data Fim.")
    private LocalDate dataFim;

    private ArrecadacaoPorTipo tipo;

    private Long contaBancaria;

    private Long tipoCadastro;

    private String cadastroGeral;

    private String exercicioDebito;

    private String divida;

    private String subDivida;

    /**
     * Joins each label with its value, so a null field prints as the text null; the replace below
     * blanks it, leaving for example just "contaBancaria: " when no account is set.
     */
    public String getSearch() {
        String search = "dataInicio: " + dataInicio.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))
                + " dataFim: " + dataFim.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))
                + " contaBancaria: " + contaBancaria
                + " tipoCadastro: " + tipoCadastro
                + " cadastroGeral: " + cadastroGeral
                + " anoDebito: " + exercicioDebito
                + " divida: " + divida
                + " subDivida: " + subDivida;
        search = search.replace("null", "");
        return search;
    }

    /**
     * Needs no leading-keyword check, because buildFiltro always writes the WHERE with the date
     * range before any call here.
     */
    private String addAND(String clausula) {
        return " and " + clausula;
    }

    /**
     * Equal dates pass; only a start after the end throws, and it throws before any filter text is
     * built.
     */
    private void validaDatas() {
        if (dataInicio.isAfter(dataFim)) {
            throw new EloValidationException("Intervalo de datas inválido, favor corrija para prosseguir.");
        }
    }

    public String buildFiltro() {
        validaDatas();
        StringBuilder filtro = new StringBuilder();

        // Both dates are quoted text from DateUtils.localDateToString, and between includes both
        // ends of the range.
        filtro.append(String.format("WHERE x.dataMovimentacao between '%s' and '%s'",
                DateUtils.localDateToString(dataInicio),
                DateUtils.localDateToString(dataFim)));

        // Numeric ids go in with %d and only when set; with account 5 alone the result is the date
        // range followed by " and x.contaBancaria = 5".
        if (Objects.nonNull(contaBancaria)) {
            filtro.append(addAND(String.format("x.contaBancaria = %d", contaBancaria)));
        }

        if (Objects.nonNull(tipoCadastro)) {
            filtro.append(addAND(String.format("x.tipoCadastro = %d", tipoCadastro)));
        }

        // Text criteria are skipped when null, empty or whitespace-only; otherwise
        // MultiValueFilter.generateFilters builds the condition for the named column.
        if (StringUtils.isNotBlank(cadastroGeral)) {
            filtro.append(addAND(MultiValueFilter.generateFilters(cadastroGeral, "x.cadastroGeral")));
        }

        if (StringUtils.isNotBlank(exercicioDebito)) {
            filtro.append(addAND(MultiValueFilter.generateFilters(exercicioDebito, "x.exercicioDebito")));
        }

        if (StringUtils.isNotBlank(divida)) {
            filtro.append(addAND(MultiValueFilter.generateFilters(divida, "x.divida")));
        }

        if (StringUtils.isNotBlank(subDivida)) {
            filtro.append(addAND(MultiValueFilter.generateFilters(subDivida, "x.subDivida")));
        }


        return filtro.toString();
    }
}
