/*
 * Holds the search criteria for boletos, checks that they are coherent, and turns them into a
 * chain of query clauses. Callers are expected to run valida, and validaFiltroBuscaCotaUnicaPaga
 * when it applies, before buildFiltro, because buildFiltro appends whatever is set without
 * checking it. The clauses use paths under boleto and debitoParcela, and precisaJoinDebito reports
 * when any debitoParcela path is involved. The named parameters nossoNumero, dataVencimentoInicial
 * and dataVencimentoFinal appear in the clauses and have to be bound by the caller.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.dto.paginatedselect.impl.PaginatedSelectImpl;
import br.com.ralronex.tributos.util.MultiValueFilter;

import java.time.LocalDate;
import java.util.Objects;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * Lombok generates the getters, setters, equals, hashCode and toString for every field.
 */
@Data
public class FiltroBoletoDTO {

    private String boleto;

    private String exercicioBoleto;

    private Long tipoCadastro;

    private String cadastroGeral;

    private String exercicioDebito;

    private String divida;

    private String subDivida;

    private String parcela;

    /**
     * Matched against the nosso número, the barcode, or the joined campo1 to campo5 through the
     * nossoNumero parameter.
     */
    private String nossoNumeroCodBarrasLinhaDigitavel;

    private Boolean apenasEmAberto;

    private Long pessoaId;

    private Boolean cotaUnicaPaga;

    private LocalDate dataVencimentoInicial;

    private LocalDate dataVencimentoFinal;

    /**
     * Adds a clause on boleto.id only when it reports an indicated item.
     */
    private PaginatedSelectImpl<Long> selecionados;

    /**
     * True exactly when a field whose clause references debitoParcela is set, so callers know the
     * debt join is needed.
     */
    public boolean precisaJoinDebito() {

        return Objects.nonNull(tipoCadastro) || StringUtils.isNotBlank(cadastroGeral) || StringUtils.isNotBlank(exercicioDebito)
            || StringUtils.isNotBlank(divida) || StringUtils.isNotBlank(subDivida) || StringUtils.isNotBlank(parcela);

    }

    /**
     * With cotaUnicaPaga TRUE, only the boleto year and the date range are checked. With null or
     * false, the general rules apply.
     */
    public void valida() {

        if (Boolean.TRUE.equals(cotaUnicaPaga)) {
            validaCotaUnicaPaga();
        } else {
            validaGeral();
        }

    }

    private void validaCotaUnicaPaga() {

        if (StringUtils.isBlank(exercicioBoleto)) {
            throw new EloValidationException("Informe o ano do boleto para filtrar por cota única paga.");
        }

        validaIntervaloVencimento();

    }

    /**
     * valida does not call this check. It requires both due dates when cotaUnicaPaga is combined
     * with any debt criterion.
     */
    public void validaFiltroBuscaCotaUnicaPaga() {

        if (Boolean.TRUE.equals(cotaUnicaPaga) && precisaJoinDebito()) {

            if (Objects.isNull(dataVencimentoInicial) || Objects.isNull(dataVencimentoFinal)) {
                throw new EloValidationException("Informe o intervalo de data de vencimento (inicial e final) ao filtrar por dados do débito.");
            }

        }

    }

    private void validaGeral() {

        // cotaUnicaPaga and selecionados are not counted here, so a filter holding only selected
        // ids is rejected.
        if (StringUtils.isBlank(boleto) && StringUtils.isBlank(exercicioBoleto) && Objects.isNull(tipoCadastro) && StringUtils.isBlank(cadastroGeral)
            && StringUtils.isBlank(exercicioDebito) && StringUtils.isBlank(divida) && StringUtils.isBlank(subDivida) && StringUtils.isBlank(parcela)
            && StringUtils.isBlank(nossoNumeroCodBarrasLinhaDigitavel) && Objects.isNull(apenasEmAberto) && Objects.isNull(pessoaId)
            && Objects.isNull(dataVencimentoInicial) && Objects.isNull(dataVencimentoFinal)) {
            throw new EloValidationException("É necessário informar ao menos um filtro.");
        }

        validaCadastro();
        validaBoleto();
        validaDebito();
        validaIntervaloVencimento();

    }

    private void validaCadastro() {

        // tipoCadastro and cadastroGeral must be set together or left empty together.
        if ((Objects.isNull(tipoCadastro) && StringUtils.isNotBlank(cadastroGeral)) || (Objects.nonNull(tipoCadastro) && StringUtils.isBlank(cadastroGeral))) {
            throw new EloValidationException("Filtro do cadastro está inválido.");
        }

    }

    private void validaBoleto() {
        // A year without a boleto number is rejected, but a number without a year is accepted.
        if (StringUtils.isBlank(boleto) && StringUtils.isNotBlank(exercicioBoleto)) {
            throw new EloValidationException("Informe o número do boleto.");
        }

    }

    /**
     * Each debt level requires the level above it, and validaCadastro has already tied
     * cadastroGeral to tipoCadastro. For example, a parcela of "3" with a blank subDivida fails at
     * the last check. Because the checks chain, a divida also needs an exercicioDebito and a
     * cadastroGeral.
     */
    private void validaDebito() {

        if (StringUtils.isBlank(cadastroGeral) && StringUtils.isNotBlank(exercicioDebito)) {
            throw new EloValidationException("Informe o tipo cadastro e cadastro do débito.");
        }

        if (StringUtils.isBlank(exercicioDebito) && StringUtils.isNotBlank(divida)) {
            throw new EloValidationException("Informe o tipo cadastro, cadastro e exercício do débito.");
        }

        if (StringUtils.isBlank(divida) && StringUtils.isNotBlank(subDivida)) {
            throw new EloValidationException("Informe o tipo cadastro, cadastro, exercício e divida do débito.");
        }

        if (StringUtils.isBlank(subDivida) && StringUtils.isNotBlank(parcela)) {
            throw new EloValidationException("Informe a tipo cadastro, cadastro, exercício e divida, sub dívida e parcela do débito.");
        }

    }

    private void validaIntervaloVencimento() {
        // Equal dates pass, and a single date on its own is never rejected here.
        if (dataVencimentoInicial != null && dataVencimentoFinal != null && dataVencimentoInicial.isAfter(dataVencimentoFinal)) {
            throw new EloValidationException("Data de vencimento inicial não pode ser maior que a data final.");
        }
    }

    /**
     * Each clause gets a leading " and ", so the result can be appended after an existing
     * condition.
     */
    private String addAND(String clausula) {
        return " and " + clausula;
    }

    public String buildFiltro() {

        final var filtro = new StringBuilder();

        if (StringUtils.isNotBlank(boleto)) {
            // Text fields go through MultiValueFilter with their target path, while tipoCadastro
            // and pessoaId are formatted directly as numbers.
            filtro.append(addAND(MultiValueFilter.generateFilters(boleto, "boleto.bloqueto")));
        }

        if (StringUtils.isNotBlank(exercicioBoleto)) {
            filtro.append(addAND(MultiValueFilter.generateFilters(exercicioBoleto, "boleto.exercicioBloqueto")));
        }

        if (Objects.nonNull(tipoCadastro)) {
            filtro.append(addAND(String.format("debitoParcela.id.tipoCadastro=%s", tipoCadastro)));
        }

        if (StringUtils.isNotBlank(cadastroGeral)) {
            filtro.append(addAND(MultiValueFilter.generateFilters(cadastroGeral, "debitoParcela.id.cadastroGeral")));
        }

        if (StringUtils.isNotBlank(exercicioDebito)) {
            filtro.append(addAND(MultiValueFilter.generateFilters(exercicioDebito, "debitoParcela.id.exercicio")));
        }

        if (StringUtils.isNotBlank(divida)) {
            filtro.append(addAND(MultiValueFilter.generateFilters(divida, "debitoParcela.id.divida")));
        }

        if (StringUtils.isNotBlank(subDivida)) {
            filtro.append(addAND(MultiValueFilter.generateFilters(subDivida, "debitoParcela.id.subDivida")));
        }

        if (StringUtils.isNotBlank(parcela)) {
            filtro.append(addAND(MultiValueFilter.generateFilters(parcela, "debitoParcela.id.parcela")));
        }

        // Only TRUE adds the unpaid condition. False and null add nothing.
        if (Objects.nonNull(apenasEmAberto) && apenasEmAberto) {
            filtro.append(addAND(String.format("boleto.pago=%s", false)));
        }

        // The three alternatives are wrapped in parentheses so their ors stay inside the
        // surrounding and chain. campo5 is coalesced to an empty string so a null value does not
        // null the whole concatenation.
        if (StringUtils.isNotBlank(nossoNumeroCodBarrasLinhaDigitavel)) {
            filtro.append(
                addAND("(boleto.nossoNumero = :nossoNumero or boleto.codigoBarras = :nossoNumero" +
                    " or concat(boleto.campo1, boleto.campo2, boleto.campo3, boleto.campo4, coalesce(boleto.campo5,'')) = :nossoNumero)")
            );
        }

        if (Objects.nonNull(pessoaId)) {
            filtro.append(addAND(String.format("boleto.pessoa.id=%s", pessoaId)));
        }

        // The bounds are inclusive. The caller binds them under the same parameter names.
        if (Objects.nonNull(dataVencimentoInicial)) {
            filtro.append(addAND("boleto.dataVencimento >= :dataVencimentoInicial"));
        }

        if (Objects.nonNull(dataVencimentoFinal)) {
            filtro.append(addAND("boleto.dataVencimento <= :dataVencimentoFinal"));
        }

        if (Objects.nonNull(selecionados) && selecionados.hasIndicatedItem()) {
            // The alias is set before parseFilter so that the generated clause targets boleto.id.
            selecionados.useAliasForReference("boleto.id");
            filtro.append(addAND(selecionados.parseFilter()));
        }

        // Returns an empty string when no criterion is set.
        return filtro.toString();

    }

}
