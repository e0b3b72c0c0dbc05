/*
 * Builds the text of SQL conditions that select tax debts and their parcels, from filter values
 * held in this Lombok bean. getFiltro first runs validaFiltro, which throws EloValidationException
 * on the first rule broken, and then appends each active condition with a leading " AND ". The
 * conditions refer to the aliases td and tdp, which the outer query has to supply. The
 * inscricaoPorParcela argument picks the mode: per-parcel mode tests tdp.datavencimento directly,
 * while debt mode uses subqueries on TRIBDEBITOPARCELA that are matched to td on six key columns.
 */
package br.com.ralronex.tributos.dto.dividaativa;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.enums.livrodividaativa.TipoVencimentoDebitoEnglobado;
import br.com.ralronex.tributos.util.MultiValueFilter;

import java.time.LocalDate;
import java.util.Objects;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.validator.constraints.Length;

@NoArgsConstructor
@Data
public class FiltroGeraLivroDTO {

    private Long entidade;
    private Long exercicio;
    private Long tipoCadastro;

    @Length(max = 100, message = "Permitido no máximo 100 caracteres para o cadastro geral.")
    private String cadastroGeral;

    @Length(max = 100, message = "Permitido no máximo 100 caracteres para o ano débito.")
    private String exercicioDebito;

    @Length(max = 100, message = "Permitido no máximo 100 caracteres para a dívida.")
    private String divida;
    private String subDivida;

    private LocalDate parcelasVencidasAte;
    private LocalDate dataVencimentoInicial;
    private LocalDate dataVencimentoFinal;
    /**
     * Starts as the current day when the object is built. validaFiltro throws if it is later set
     * to null.
     */
    private LocalDate dataInscricao = LocalDate.now();

    /**
     * Only the exact strings "S" or "N" add a condition. Null, blank, lowercase or any other value
     * leaves the column unfiltered.
     */
    private String parcelados; //S,N ou null
    private String reparcelados; //S,N ou null

    /**
     * With these defaults the fragment selects debts with situacaolegal 0 and leaves out debts
     * under an active contest.
     */
    private Boolean debitosEmDividaAtiva = Boolean.FALSE;
    private Boolean debitosContestados = Boolean.FALSE;
    /**
     * While this stays true, livro may be null. Setting it to false makes validaFiltro require a
     * livro.
     */
    private Boolean novoLivro = Boolean.TRUE;
    private LivroDTO livro;
    private Boolean englobaParcelas = Boolean.FALSE;
    private String usuario;
    private Long numeroFolhaManual;
    private Long numeroInscricaoManual;
    private TipoVencimentoDebitoEnglobado tipoVencimentoDebitoEnglobado = TipoVencimentoDebitoEnglobado.PRIMEIRA_PARCELA;
    private LocalDate dataVencimentoDebitoEnglobado;

    /**
     * Every fragment starts with " AND ", so the joined result can only be appended after a
     * condition that already exists in the outer WHERE.
     */
    private String addAND(String clausula) {
        return " AND " + clausula;
    }

    /**
     * The blank-filter check runs first. After it the else-if chain reports only the first failing
     * rule. For example, in debt mode with both due dates set and parcelasVencidasAte null, the
     * 'Parcelas Vencidas até' message is thrown.
     */
    private void validaFiltro(Boolean inscricaoPorParcela) {

        // Only the fields listed here count as a filter. dataInscricao, the Boolean flags, usuario
        // and the manual numbers do not.
        if ((Objects.isNull(entidade))
                && (Objects.isNull(exercicio))
                && (Objects.isNull(tipoCadastro))
                && (StringUtils.isBlank(cadastroGeral))
                && (StringUtils.isBlank(exercicioDebito))
                && (StringUtils.isBlank(divida))
                && (StringUtils.isBlank(subDivida))
                && (Objects.isNull(parcelasVencidasAte))
                && (Objects.isNull(dataVencimentoInicial))
                && (Objects.isNull(dataVencimentoFinal))
                && (StringUtils.isBlank(parcelados))
                && (StringUtils.isBlank(reparcelados))
                && (Objects.isNull(livro))) {

            throw new EloValidationException("É necessário informar ao menos um filtro.");
        }

        if (Objects.isNull(dataInscricao)) {
            throw new EloValidationException("A data de Inscrição é obrigatória.");
        } else if (Objects.isNull(dataVencimentoInicial)) {
            throw new EloValidationException("A data de vencimento inicial é obrigatória.");
        } else if (Objects.isNull(dataVencimentoFinal)) {
            throw new EloValidationException("A data de vencimento final é obrigatória.");
        } else if (!novoLivro && Objects.isNull(livro)) {
            throw new EloValidationException("O livro é obrigatório.");
        } else if (!inscricaoPorParcela && Objects.isNull(parcelasVencidasAte)) {
            throw new EloValidationException("É necessário preencher o campo 'Parcelas Vencidas até'.");
        } else if (englobaParcelas) {
            if (inscricaoPorParcela) {
                throw new EloValidationException("Não é permitido Englobar as parcelas do débito com a Inscrição por Parcela.");
            } else {
                throw new EloValidationException("Englobar débito não foi implementado!");
            }
        }
    }

    /**
     * Matches a debt when at least one of its parcels falls due within the range, bounds included.
     * The dates are inserted through LocalDate.toString, which gives ISO year-month-day text.
     */
    private String getDataVencimentoInicialAndFinal() {
        return String.format("""
                                 EXISTS (SELECT 1
                                  FROM TRIBDEBITOPARCELA X
                                  WHERE TD.ENTIDADE = X.ENTIDADE
                                  AND TD.EXERCICIO = X.EXERCICIO
                                  AND TD.TIPOCADASTRO = X.TIPOCADASTRO
                                  AND TD.CADASTROGERAL = X.CADASTROGERAL
                                  AND TD.GUIARECOLHIMENTO = X.GUIARECOLHIMENTO
                                  AND TD.SUBDIVIDA = X.SUBDIVIDA
                                  AND X.DATAVENCIMENTO BETWEEN '%s' AND '%s')
                                 """, dataVencimentoInicial, dataVencimentoFinal);
    }

    /**
     * Compares the latest parcel due date of the debt with the cutoff. If a debt has parcels due
     * in January and March and the cutoff is in February, March exceeds it and the debt is left
     * out.
     */
    private String getParcelasVencidasSql() {
        return String.format("""
                                 (SELECT MAX(X.DATAVENCIMENTO) FROM TRIBDEBITOPARCELA X
                                  WHERE TD.ENTIDADE = X.ENTIDADE
                                  AND TD.EXERCICIO = X.EXERCICIO
                                  AND TD.TIPOCADASTRO = X.TIPOCADASTRO
                                  AND TD.CADASTROGERAL = X.CADASTROGERAL
                                  AND TD.GUIARECOLHIMENTO = X.GUIARECOLHIMENTO
                                  AND TD.SUBDIVIDA = X.SUBDIVIDA) <= '%s'
                                 """, parcelasVencidasAte);
    }

    /**
     * Leaves out a debt when TRIBCONTENCIOSODEBITO has a row with SITUACAO 'A' that has the same
     * six key values.
     */
    private String getDebitosNaoContestadosSql() {
        return """
                NOT EXISTS (SELECT 1
                 FROM TRIBCONTENCIOSODEBITO TCD
                 WHERE TCD.SITUACAO = 'A'
                 AND TCD.ENTIDADE = TD.ENTIDADE
                 AND TCD.EXERCICIO = TD.EXERCICIO
                 AND TCD.TIPOCADASTRO = TD.TIPOCADASTRO
                 AND TCD.CADASTROGERAL = TD.CADASTROGERAL
                 AND TCD.GUIARECOLHIMENTO = TD.GUIARECOLHIMENTO
                 AND TCD.SUBDIVIDA = TD.SUBDIVIDA)
                """;
    }

    /**
     * Validation happens before any text is built, so an invalid filter never returns a partial
     * fragment.
     */
    public String getFiltro(Boolean inscricaoPorParcela) {

        validaFiltro(inscricaoPorParcela);

        var filtro = new StringBuilder();

        // This condition is always added, so the result is never empty. The flag becomes 1 or 0
        // for the %d placeholder.
        filtro.append(addAND(String.format("tdp.situacaolegal=%d", debitosEmDividaAtiva ? 1 : 0)));

        if (!debitosContestados) {
            filtro.append(addAND(getDebitosNaoContestadosSql()));
        }
        if (Objects.nonNull(tipoCadastro)) {
            filtro.append(addAND(String.format("td.tipocadastro=%d", tipoCadastro)));
        }
        if (StringUtils.isNotBlank(cadastroGeral)) {
            filtro.append(addAND(MultiValueFilter.generateFilters(cadastroGeral, "td.cadastrogeral")));
        }
        if (StringUtils.isNotBlank(exercicioDebito)) {
            filtro.append(addAND(MultiValueFilter.generateFilters(exercicioDebito, "td.exercicio")));
        }
        if (StringUtils.isNotBlank(divida)) {
            filtro.append(addAND(MultiValueFilter.generateFilters(divida, "td.guiarecolhimento")));
        }
        if (StringUtils.isNotBlank(subDivida)) {
            filtro.append(addAND(MultiValueFilter.generateFilters(subDivida, "td.subdivida")));
        }
        // Per-parcel mode filters each tdp row by its own due date. Debt mode keeps or drops the
        // whole debt through the subqueries.
        if (inscricaoPorParcela) {
            filtro.append(addAND(String.format("tdp.datavencimento between '%s' and '%s'", dataVencimentoInicial, dataVencimentoFinal)));
        } else {
            filtro.append(addAND(getDataVencimentoInicialAndFinal()));
            // In this branch validaFiltro has already required parcelasVencidasAte.
            if (Objects.nonNull(parcelasVencidasAte)) {
                filtro.append(addAND(getParcelasVencidasSql()));
            }
        }
        if ("S".equals(parcelados) || "N".equals(parcelados)) {
            // coalesce counts a null td.parcelado as 'N', so "N" also matches debts that have no
            // value.
            filtro.append(addAND(String.format("coalesce(td.parcelado,'N')='%s'", parcelados)));
        }
        if ("S".equals(reparcelados) || "N".equals(reparcelados)) {
            filtro.append(addAND(String.format("coalesce(td.reparcelado,'N')='%s'", reparcelados)));
        }

        return filtro.toString();
    }

}
