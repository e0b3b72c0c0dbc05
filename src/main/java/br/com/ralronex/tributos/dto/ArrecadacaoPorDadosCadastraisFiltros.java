/*
 * Holds the optional filters of a collection report by registration data and turns them into SQL
 * text. validaDatas rejects inverted payment or credit date ranges. getWhereClausesWithValues
 * renders each non-null filter as one predicate over table aliases such as tp, tcg and tr, which
 * the surrounding query has to define. The two methods are independent, so a caller that wants the
 * range checks must call validaDatas before building the clauses.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.core.exception.EloValidationException;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Dto dos filtros de Arrecadação por Dados Cadastrais.
 *
 */
@Data
@NoArgsConstructor
public class ArrecadacaoPorDadosCadastraisFiltros {

    /**
     * Each date pair forms an inclusive range, and either bound may be null, which leaves that
     * side open.
     */
    private LocalDate dataPagamentoInicial;
    private LocalDate dataPagamentoFinal;
    private LocalDate dataCreditoInicial;
    private LocalDate dataCreditoFinal;
    private Long lotePagamento;
    private Long tipoTributo;
    private Long tributo;
    private Long divida;
    private Long banco;
    private Long contribuinte;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private String setor;
    private String quadra;
    private String lote;
    private Long logradouro;
    private Long bairro;

    /**
     * Throws only when both bounds of a pair are present and the start is strictly later than the
     * end. Equal dates pass, and a single bound is never checked.
     */
    public void validaDatas() {
        if (Objects.nonNull(dataPagamentoInicial) && Objects.nonNull(dataPagamentoFinal)
                && dataPagamentoInicial.isAfter(dataPagamentoFinal)) {
            throw new EloValidationException("Intervalo de datas de pagamento inválido, favor corrija para prosseguir.");
        }

        if (Objects.nonNull(dataCreditoInicial) && Objects.nonNull(dataCreditoFinal)
                && dataCreditoInicial.isAfter(dataCreditoFinal)) {
            throw new EloValidationException("Intervalo de datas de Crédito inválido, favor corrija para prosseguir.");
        }
    }

    /**
     * Returns the predicates joined by a newline and AND, with no leading WHERE, and returns an
     * empty string when every filter is null. Clauses follow the order of the statements below,
     * not the field order; for example, lotePagamento 5 and banco 3 give "tp.lote = 5 \n AND
     * cb.banco = 3".
     */
    public String getWhereClausesWithValues() {
        List<String> whereClauses = new ArrayList<>();

        // LocalDate.toString yields ISO year-month-day text, which is placed inside single quotes.
        Optional.ofNullable(this.dataPagamentoInicial)
            .ifPresent(dataPagamentoInicial -> whereClauses.add(String.format("tp.datapagamento >= '%s'", dataPagamentoInicial)));

        Optional.ofNullable(this.dataPagamentoFinal)
            .ifPresent(dataPagamentoFinal -> whereClauses.add(String.format("tp.datapagamento <= '%s'", dataPagamentoFinal)));

        Optional.ofNullable(this.dataCreditoInicial)
            .ifPresent(dataCreditoInicial -> whereClauses.add(String.format("tp.datalancamento >= '%s'", dataCreditoInicial)));

        Optional.ofNullable(this.dataCreditoFinal)
            .ifPresent(dataCreditoFinal -> whereClauses.add(String.format("tp.datalancamento <= '%s'", dataCreditoFinal)));

        // Long filters are inserted unquoted, as decimal numbers.
        Optional.ofNullable(this.lotePagamento)
            .ifPresent(lotePagamento -> whereClauses.add(String.format("tp.lote = %s", lotePagamento)));

        Optional.ofNullable(this.cadastroGeral)
            .ifPresent(cadastroGeral -> whereClauses.add(String.format("tcg.cadastrogeral = %s", cadastroGeral)));

        Optional.ofNullable(this.contribuinte)
            .ifPresent(contribuinte -> whereClauses.add(String.format("pessoa.pessoa = %s", contribuinte)));

        Optional.ofNullable(this.tipoCadastro)
            .ifPresent(tipoCadastro -> whereClauses.add(String.format("tcg.tipocadastro = %s", tipoCadastro)));

        Optional.ofNullable(this.tipoTributo)
            .ifPresent(tipoTributo -> whereClauses.add(String.format("tr.tiporeceita = %s", tipoTributo)));

        Optional.ofNullable(this.logradouro)
            .ifPresent(logradouro -> whereClauses.add(String.format("tcg.logradouro = %s", logradouro)));

        Optional.ofNullable(this.tributo)
            .ifPresent(tributo -> whereClauses.add(String.format("tr.id = %s", tributo)));

        Optional.ofNullable(this.bairro)
            .ifPresent(bairro -> whereClauses.add(String.format("bairro.bairro = %s", bairro)));

        // The divida filter matches tdpr.guiarecolhimento rather than a column named after it.
        Optional.ofNullable(this.divida)
            .ifPresent(divida -> whereClauses.add(String.format("tdpr.guiarecolhimento = %s", divida)));

        // aspas simples duplicadas para não encerrar o literal SQL
        Optional.ofNullable(this.quadra)
            .ifPresent(quadra -> whereClauses.add(String.format("tribsetorquadra.quadra = '%s'", quadra.replace("'", "''"))));

        Optional.ofNullable(this.banco)
            .ifPresent(banco -> whereClauses.add(String.format("cb.banco = %s", banco)));

        // As with quadra, a value such as A'B becomes 'A''B' inside the predicate.
        Optional.ofNullable(this.setor)
            .ifPresent(setor -> whereClauses.add(String.format("tribsetor.setor = '%s'", setor.replace("'", "''"))));

        Optional.ofNullable(this.lote)
            .ifPresent(lote -> whereClauses.add(String.format("tci.lote_inscricaocadastral = '%s'", lote.replace("'", "''"))));

        return String.join(" \n AND ", whereClauses);
    }
}
