package br.com.ralronex.tributos.dto.documento.cda;

import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.dto.dividaativa.LivroDTO;
import br.com.ralronex.tributos.util.MultiValueFilter;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Objects;

import javax.validation.constraints.NotNull;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * The filter of a CDA (dívida ativa certificate) lot simulation: which cadastros, dívidas, book, taxpayer and due
 * dates are taken, the minimum value of a certificate, whether every owner is included and whether a debt may be in
 * more than one CDA. filterWithValues renders it as SQL text over the debt query (aliases tdpr, tdp and cg, as in
 * GeracaoLoteNegativacaoDTO), with the values written in.
 */
@Data
public class GeracaoLoteCdaDTO {

    private static final String START_AND_FILTER = " and (";

    @NotNull
    private TipoCadastro tipoCadastro;

    private String cadastroGeral;

    private String anoDivida;

    private String divida;

    private String subDivida;

    private LivroDTO livro;

    private Pessoa pessoa;

    private LocalDate vencimentoInicial;

    private LocalDate vencimentoFinal;

    private BigDecimal valorMinimoCertidao = BigDecimal.ZERO;

    private Boolean incluiTodosProprietarios = Boolean.FALSE;

    private Boolean permiteDebitoMaisDeUmaCda = Boolean.FALSE;

    public String filterWithValues() {
        StringBuilder filtro = new StringBuilder();
        if (Objects.nonNull(tipoCadastro)) {
            filtro.append(String.format(" and (tdpr.tipocadastro = %d) ", tipoCadastro.getValue()));
        }
        appendMultiValue(filtro, cadastroGeral, "tdpr.cadastrogeral");
        appendMultiValue(filtro, divida, "tdpr.guiarecolhimento");
        appendMultiValue(filtro, anoDivida, "tdpr.exercicio");
        appendMultiValue(filtro, subDivida, "tdpr.subdivida");
        if (Objects.nonNull(livro) && Objects.nonNull(livro.getLivro()) && Objects.nonNull(livro.getExercicio())) {
            filtro.append(String.format(" and (tdp.livro = %d and tdp.exerciciolivro = %d)", livro.getLivro(), livro.getExercicio()));
        }
        if (Objects.nonNull(pessoa) && Objects.nonNull(pessoa.getId())) {
            filtro.append(String.format(" and (cg.pessoa = %d)", pessoa.getId()));
        }
        if (Objects.nonNull(vencimentoInicial)) {
            filtro.append(String.format(" and (tdp.datavencimento >= '%s')", vencimentoInicial));
        }
        if (Objects.nonNull(vencimentoFinal)) {
            filtro.append(String.format(" and (tdp.datavencimento <= '%s')", vencimentoFinal));
        }
        return filtro.toString();
    }

    private static void appendMultiValue(StringBuilder filtro, String valores, String coluna) {
        if (StringUtils.isNotBlank(valores)) {
            filtro.append(START_AND_FILTER).append(MultiValueFilter.generateFilters(valores, coluna)).append(")");
        }
    }

}
