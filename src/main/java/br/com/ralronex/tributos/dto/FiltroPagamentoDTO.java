/*
 * Turns the payments grid's filter fields into a string of " and ..." conditions that the caller
 * appends to its payments query. Text and number filters are written into the string itself. Each
 * non-null date becomes a condition on a named parameter, and getFiltroDatas returns those same
 * names and values. The caller must therefore bind every entry of that map after appending
 * buildFiltro's output, or the query is left with an unbound parameter.
 */
package br.com.ralronex.tributos.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

/**
 * Filter of the payments grid. It renders the conditions appended to the payments JPQL (aliases pagamento,
 * pagamentoBoleto, boleto, pessoa, lote, tributo and debitoParcela); dates are bound as the named parameters that
 * getFiltroDatas returns, and numeric filters are written only when they hold digits.
 */
@Data
@NoArgsConstructor
public class FiltroPagamentoDTO {

    private String tipoCadastro;

    private String cadastroGeral;

    private String exercicio;

    private String lote;

    private String cpfCnpj;

    private LocalDate dataPagamentoInicial;

    private LocalDate dataPagamentoFinal;

    private LocalDate dataCreditoInicial;

    private LocalDate dataCreditoFinal;

    private LocalDate dataMovimentoInicial;

    private LocalDate dataMovimentoFinal;

    /**
     * Only payments of an installment that another payment also paid.
     */
    private Boolean somenteDuplicados = Boolean.FALSE;

    public String buildFiltro() {
        StringBuilder filtro = new StringBuilder();
        // isNumeric is false for null, empty and signed input, so such values add no condition.
        if (StringUtils.isNumeric(tipoCadastro)) {
            filtro.append(String.format(" and debitoParcela.id.tipoCadastro = %s ", tipoCadastro));
        }
        if (StringUtils.isNumeric(cadastroGeral)) {
            filtro.append(String.format(" and debitoParcela.id.cadastroGeral = %s ", cadastroGeral));
        }
        if (StringUtils.isNumeric(exercicio)) {
            filtro.append(String.format(" and pagamento.id.exercicioPagamento = %s ", exercicio));
        }
        if (StringUtils.isNumeric(lote)) {
            filtro.append(String.format(" and lote.lote = %s ", lote));
        }
        if (StringUtils.isNotBlank(cpfCnpj)) {
            // Keeps only letters and digits, e.g. "123.456.789-09" becomes "12345678909", the form
            // compared with pessoa.cnpjCpf.
            String documento = cpfCnpj.replaceAll("[^0-9A-Za-z]", "");
            filtro.append(String.format(" and pessoa.cnpjCpf = '%s' ", documento));
        }
        // Each date key yields its own condition, which keeps this loop in step with the map the
        // caller binds.
        getFiltroDatas().keySet().forEach(parametro -> filtro.append(condicaoData(parametro)));
        if (Boolean.TRUE.equals(somenteDuplicados)) {
            // The subquery walks another Pagamento through its boleto and debit links to a tributo
            // of the same installment. It relies on the outer aliases pagamento and debitoParcela.
            filtro.append(" and exists (select 1 from Pagamento pagamentoDuplicado "
                    + " join pagamentoDuplicado.pagamentoBoleto pagamentoBoletoDuplicado "
                    + " join pagamentoBoletoDuplicado.pagamentosDebito pagamentosDebitoDuplicado "
                    + " join pagamentosDebitoDuplicado.id.debitoParcelaTributo tributoDuplicado "
                    + " where tributoDuplicado.debitoParcela = debitoParcela and pagamentoDuplicado <> pagamento) ");
        }
        return filtro.toString();
    }

    /**
     * The date parameters in use, by parameter name.
     */
    @JsonIgnore
    public Map<String, LocalDate> getFiltroDatas() {
        // A LinkedHashMap keeps the conditions in the fixed order of the puts below.
        Map<String, LocalDate> datas = new LinkedHashMap<>();
        putIfNotNull(datas, "dataPagamentoInicial", dataPagamentoInicial);
        putIfNotNull(datas, "dataPagamentoFinal", dataPagamentoFinal);
        putIfNotNull(datas, "dataCreditoInicial", dataCreditoInicial);
        putIfNotNull(datas, "dataCreditoFinal", dataCreditoFinal);
        putIfNotNull(datas, "dataMovimentoInicial", dataMovimentoInicial);
        putIfNotNull(datas, "dataMovimentoFinal", dataMovimentoFinal);
        return datas;
    }

    private static void putIfNotNull(Map<String, LocalDate> datas, String nome, LocalDate data) {
        if (Objects.nonNull(data)) {
            datas.put(nome, data);
        }
    }

    /**
     * The parameter name doubles as the property path: "dataPagamentoInicial" gives " and
     * pagamento.dataPagamento >= :dataPagamentoInicial ", and "dataCreditoFinal" gives "<=" on
     * pagamento.dataCredito. Renaming a key therefore changes both the path and the binding.
     */
    private static String condicaoData(String parametro) {
        String campo = parametro.replace("Inicial", "").replace("Final", "");
        String operador = parametro.endsWith("Inicial") ? ">=" : "<=";
        return String.format(" and pagamento.%s %s :%s ", campo, operador, parametro);
    }

}
