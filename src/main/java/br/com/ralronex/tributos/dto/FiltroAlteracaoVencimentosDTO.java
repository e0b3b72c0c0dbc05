/*
 * Carries the criteria for picking debt installments whose due dates are to be changed, and turns
 * them into an SQL condition fragment plus its bind values. buildFiltro adds one AND clause per
 * filled-in field, written against the aliases debitoParcela and tp, so the enclosing query must
 * define both. buildParameters supplies the named values for the date and legal-situation
 * placeholders those clauses use, so the two methods must agree on placeholder names.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.util.MultiValueFilter;

import java.io.Serializable;
import java.sql.Types;
import java.time.LocalDate;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;

@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class FiltroAlteracaoVencimentosDTO implements java.io.Serializable {

    /**
     * These names serve as column suffixes after "debitoParcela." and as named-parameter keys, so
     * a change here changes both the SQL and the bound key.
     */
    private static final String EXERCICIO = "exercicio";
    private static final String TIPO_CADASTRO = "tipoCadastro";
    private static final String CADASTRO_GERAL = "cadastroGeral";
    private static final String SITUACAO_LEGAL = "situacaoLegal";
    private static final String DIVIDA = "divida";
    private static final String SUB_DIVIDA = "subDivida";
    private static final String PARCELA = "parcela";
    private static final String DATA_VENCIMENTO = "dataVencimento";
    private static final String DATA_VENCIMENTO_INICIAL = "dataVencimentoInicial";
    private static final String DATA_VENCIMENTO_FINAL = "dataVencimentoFinal";

    // Situação legal que dispensa o filtro por situação
    private static final Long ALL_SITUACAO_LEGAL = 3L;

    private String tipoCadastro;
    private String cadastroGeral;
    private String parcela;
    private LocalDate dataVencimentoInicial;
    private LocalDate dataVencimentoFinal;
    /**
     * A value of 3 adds no situation clause, but buildParameters still binds it.
     */
    private Long situacaoLegal;
    private String exercicio;
    private String divida;
    private String subDivida;
    private Boolean alterarVencimentoBoletoRegistradoViaWebService;
    private LocalDate dataVencimento;
    private String numeroContrato;
    private String anoContrato;

    /**
     * The leading space lets clauses be joined directly: "x = 1" becomes " AND x = 1".
     */
    private String addAND(String clausula) {
        return " AND " + clausula;
    }

    /**
     * Clause order follows the order of these checks, and a null String and an empty String are
     * treated alike and add nothing.
     */
    public String buildFiltro() {
        StringBuilder where = new StringBuilder();

        if (Objects.nonNull(this.tipoCadastro) && !this.tipoCadastro.isEmpty()) {
            where.append(this.addAND(MultiValueFilter.generateFilters(this.tipoCadastro, "debitoParcela." + TIPO_CADASTRO)));
        }

        if (Objects.nonNull(this.cadastroGeral) && !this.cadastroGeral.isEmpty()) {
            where.append(this.addAND(MultiValueFilter.generateFilters(this.cadastroGeral, "debitoParcela." + CADASTRO_GERAL)));
        }

        if (Objects.nonNull(this.parcela) && !this.parcela.isEmpty()) {
            where.append(this.addAND(MultiValueFilter.generateFilters(this.parcela, "debitoParcela." + PARCELA)));
        }

        // Both bounds are inclusive and each is optional, so setting only one gives an open-ended
        // range.
        if (Objects.nonNull(this.dataVencimentoInicial)) {
            where.append(this.addAND("debitoParcela.datavencimento >= :" + DATA_VENCIMENTO_INICIAL));
        }

        if (Objects.nonNull(this.dataVencimentoFinal)) {
            where.append(this.addAND("debitoParcela.datavencimento <= :" + DATA_VENCIMENTO_FINAL));
        }

        // For example, 3 adds nothing, while 1 adds " AND debitoParcela.situacaolegal =
        // :situacaoLegal".
        if (Objects.nonNull(this.situacaoLegal) && !this.situacaoLegal.equals(ALL_SITUACAO_LEGAL)) {
            where.append(this.addAND("debitoParcela.situacaolegal" + " = :" + SITUACAO_LEGAL));
        }

        if (Objects.nonNull(this.exercicio) && !this.exercicio.isEmpty()) {
            where.append(this.addAND(MultiValueFilter.generateFilters(this.exercicio, "debitoParcela." + EXERCICIO)));
        }

        // divida is matched against the guiarecolhimento column, not a column named after the
        // field.
        if (Objects.nonNull(this.divida) && !this.divida.isEmpty()) {
            where.append(this.addAND(MultiValueFilter.generateFilters(this.divida, "debitoParcela.guiarecolhimento")));
        }

        if (Objects.nonNull(this.subDivida) && !this.subDivida.isEmpty()) {
            where.append(this.addAND(MultiValueFilter.generateFilters(this.subDivida, "debitoParcela.subdivida")));
        }

        // The contract filters use the tp alias instead of debitoParcela.
        if (Objects.nonNull(this.numeroContrato) && !this.numeroContrato.isEmpty()) {
            where.append(this.addAND(MultiValueFilter.generateFilters(this.numeroContrato, "tp.numeroContrato")));
        }

        if (Objects.nonNull(this.anoContrato) && !this.anoContrato.isEmpty()) {
            where.append(this.addAND(MultiValueFilter.generateFilters(this.anoContrato, "tp.anoContrato")));
        }

        // The result is an empty string when no field is set, and otherwise it begins with " AND",
        // so it has to follow an existing condition.
        return where.toString();
    }

    public MapSqlParameterSource buildParameters() {
        MapSqlParameterSource parameters = new MapSqlParameterSource();

        // dataVencimento is bound only when set, because buildFiltro never uses it.
        if (Objects.nonNull(this.getDataVencimento())) {
            parameters.addValue(DATA_VENCIMENTO, this.getDataVencimento(), Types.DATE);
        }

        // These three are always added, even when null, so every placeholder buildFiltro can emit
        // has a value, and the explicit SQL types let a null still bind.
        parameters.addValue(DATA_VENCIMENTO_INICIAL, this.getDataVencimentoInicial(), Types.DATE)
            .addValue(DATA_VENCIMENTO_FINAL, this.getDataVencimentoFinal(), Types.DATE)
            .addValue(SITUACAO_LEGAL, this.getSituacaoLegal(), Types.NUMERIC);

        return parameters;
    }
}
