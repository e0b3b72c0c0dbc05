/*
 * Rewrites an RSQL search string so that four virtual fields (cadastro type, cadastro geral,
 * contributor name and origin) become real conditions on the acertoPagamentoItemList association
 * paths. buildFilter reads each virtual field's entries from the original search and strips those
 * fields from the string, all through RsqlUtils. It then builds one replacement clause per field
 * and ANDs those clauses with the parenthesized remainder. The cadastro and name clauses OR the
 * new-payment, origin-payment and credit paths, so a record matches when any one of those paths
 * matches.
 */
package br.com.ralronex.tributos.service.acertopagameto;

import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.rsql.extractor.AttributeGetterResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class AcertoPagamentoFilterBuilder {

    /**
     * These package-visible names are the virtual fields a caller may put in the search; none of
     * them reaches the query as written, because each is removed and replaced.
     */
    static final String FILTRO_CADASTRO_TIPO = "filtroCadastroTipo";

    static final String FILTRO_CADASTRO_GERAL = "filtroCadastroGeral";

    static final String FILTRO_NOME_CONTRIBUINTE = "nomeContribuinte";

    static final String FILTRO_ORIGEM = "origem";

    private static final String CAMINHO_PAGAMENTO_NOVO_CADASTRO = "acertoPagamentoItemList.pagamentoNovo.pagamentoBoleto.boleto.cadastroGeral";

    private static final String CAMINHO_PAGAMENTO_ORIGEM_CADASTRO = "acertoPagamentoItemList.pagamentoOrigem.pagamentoBoleto.boleto.cadastroGeral";

    private static final String CAMINHO_CREDITO_CADASTRO = "acertoPagamentoItemList.movimentacoes.pagamentoCredito.cadastroGeral";

    private static final String CAMINHO_PAGAMENTO_ORIGEM_NOME = "acertoPagamentoItemList.pagamentoOrigem.pagamentoBoleto.boleto.pessoa.nome";

    private static final String CAMINHO_PAGAMENTO_NOVO_NOME = "acertoPagamentoItemList.pagamentoNovo.pagamentoBoleto.boleto.pessoa.nome";

    private static final String CAMINHO_CREDITO_NOME = "acertoPagamentoItemList.movimentacoes.boletoPago.pessoa.nome";

    private static final String CAMINHO_PAGAMENTO_CREDITO_NOME = "acertoPagamentoItemList.movimentacoes.pagamentoCredito.cadastro.pessoa.nome";

    private static final String CAMINHO_CREDITO_TIPO = "acertoPagamentoItemList.movimentacoes.pagamentoCredito.tipoCadastro";

    /**
     * Origin values are compared with case-sensitive equals, so any other spelling produces no
     * origin clause.
     */
    private static final String ORIGEM_CREDITO = "CREDITO";

    private static final String ORIGEM_PAGAMENTO = "PAGAMENTO";

    private AcertoPagamentoFilterBuilder() {}

    public static String buildFilter(final String search) {
        // A null or blank search is returned unchanged and no clause is built for it.
        if (StringUtils.isBlank(search)) {
            return search;
        }

        // Values are read from the untouched search, before any field is removed.
        List<AttributeGetterResult> tipoCadastroFilters = RsqlUtils.getFieldValues(search, FILTRO_CADASTRO_TIPO);
        List<AttributeGetterResult> cadastroGeralFilters = RsqlUtils.getFieldValues(search, FILTRO_CADASTRO_GERAL);
        List<AttributeGetterResult> nomeContribuinteFilters = RsqlUtils.getFieldValues(search, FILTRO_NOME_CONTRIBUINTE);
        List<AttributeGetterResult> origemFilters = RsqlUtils.getFieldValues(search, FILTRO_ORIGEM);

        // Each removal works on the previous result, so the final string lacks all four virtual
        // fields.
        String searchWithoutTipoCadastro = RsqlUtils.removeField(search, FILTRO_CADASTRO_TIPO);
        String searchWithoutCadastroGeral = RsqlUtils.removeField(searchWithoutTipoCadastro, FILTRO_CADASTRO_GERAL);
        String searchWithoutNomeContribuinte = RsqlUtils.removeField(searchWithoutCadastroGeral, FILTRO_NOME_CONTRIBUINTE);
        String searchWithoutOrigem = RsqlUtils.removeField(searchWithoutNomeContribuinte, FILTRO_ORIGEM);

        String cadastroFilter = buildCadastroFilter(tipoCadastroFilters, cadastroGeralFilters);
        String nomeContribuinteFilter = buildNomeContribuinteFilter(nomeContribuinteFilters);
        String origemFilter = buildOrigemFilter(origemFilters);

        // The parentheses stop an "or" in the remainder from binding across the appended clauses;
        // "a==1 or b==2" with origem==PAGAMENTO becomes "(a==1 or b==2) and
        // acertoPagamentoItemList.movimentacoes==null".
        String remainingSearch = StringUtils.isBlank(searchWithoutOrigem) ? searchWithoutOrigem : "(" + searchWithoutOrigem + ")";
        // Null or blank clauses are skipped, so absent fields add nothing and no stray "and"
        // appears.
        return joinWithAnd(remainingSearch, cadastroFilter, nomeContribuinteFilter, origemFilter);
    }

    private static String buildCadastroFilter(List<AttributeGetterResult> tipoCadastroFilters,
                                              List<AttributeGetterResult> cadastroGeralFilters) {

        // Only the first non-blank value of each field is used; a non-numeric value makes
        // Long.valueOf throw NumberFormatException.
        Optional<Long> tipoCadastro = getLongFilterValue(tipoCadastroFilters);
        Optional<Long> cadastroGeral = getLongFilterValue(cadastroGeralFilters);

        // This guard ensures each sub-builder below gets at least one value, so none of them
        // returns the empty group "()".
        if (tipoCadastro.isEmpty() && cadastroGeral.isEmpty()) {
            return null;
        }

        // With only tipo 2 given, the result is "((<novo path>.tipoCadastro==2) or (<credito tipo
        // path>==2) or (<origem path>.tipoCadastro==2))".
        List<String> filters = new ArrayList<>();
        filters.add(buildPagamentoNovoCadastroFilter(tipoCadastro, cadastroGeral));
        filters.add(buildCreditoCadastroFilter(tipoCadastro, cadastroGeral));
        filters.add(buildPagamentoOrigemCadastroFilter(tipoCadastro, cadastroGeral));
        return filters.stream()
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.joining(" or ", "(", ")"));
    }

    private static String buildPagamentoNovoCadastroFilter(Optional<Long> tipoCadastro,
                                                           Optional<Long> cadastroGeral) {
        List<String> filters = new ArrayList<>();

        // The boleto paths end at cadastroGeral and then add .tipoCadastro or .cadastroGeral,
        // while the credit builder uses separate full paths.
        tipoCadastro.ifPresent(value -> filters.add(String.format("%s.tipoCadastro==%d", CAMINHO_PAGAMENTO_NOVO_CADASTRO, value)));
        cadastroGeral.ifPresent(value -> filters.add(String.format("%s.cadastroGeral==%d", CAMINHO_PAGAMENTO_NOVO_CADASTRO, value)));

        return andConcat(filters);
    }

    private static String buildCreditoCadastroFilter(Optional<Long> tipoCadastro, Optional<Long> cadastroGeral) {
        List<String> filters = new ArrayList<>();

        tipoCadastro.ifPresent(value -> filters.add(String.format("%s==%d", CAMINHO_CREDITO_TIPO, value)));
        cadastroGeral.ifPresent(value -> filters.add(String.format("%s==%d", CAMINHO_CREDITO_CADASTRO, value)));

        return andConcat(filters);
    }

    private static String buildPagamentoOrigemCadastroFilter(Optional<Long> tipoCadastro,
                                                             Optional<Long> cadastroGeral) {
        List<String> filters = new ArrayList<>();

        tipoCadastro.ifPresent(value -> filters.add(String.format("%s.tipoCadastro==%d", CAMINHO_PAGAMENTO_ORIGEM_CADASTRO, value)));
        cadastroGeral.ifPresent(value -> filters.add(String.format("%s.cadastroGeral==%d", CAMINHO_PAGAMENTO_ORIGEM_CADASTRO, value)));

        return andConcat(filters);
    }

    /**
     * Blank values are skipped before parsing, so an empty entry falls through to the next one or
     * to Optional.empty().
     */
    private static Optional<Long> getLongFilterValue(List<AttributeGetterResult> filters) {
        return filters.stream()
                .map(AttributeGetterResult::getValue)
                .filter(StringUtils::isNotBlank)
                .findFirst()
                .map(Long::valueOf);
    }

    /**
     * Only the first entry is used, and it is not checked for blank, unlike the cadastro and
     * origin values.
     */
    private static String buildNomeContribuinteFilter(List<AttributeGetterResult> nomeContribuinteFilters) {
        return nomeContribuinteFilters.stream()
                .findFirst()
                .map(AcertoPagamentoFilterBuilder::patternNomeFilter)
                .orElse(null);
    }

    /**
     * The caller's operator and value are copied onto all four name paths, with the value wrapped
     * in single quotes, so an operator such as a like comparison applies to every path.
     */
    private static String patternNomeFilter(AttributeGetterResult filter) {
        return String.format(
                "(%s%s'%s' or %s%s'%s' or %s%s'%s' or %s%s'%s')",
                CAMINHO_PAGAMENTO_NOVO_NOME, filter.getOperator(), filter.getValue(),
        CAMINHO_CREDITO_NOME, filter.getOperator(), filter.getValue(),
        CAMINHO_PAGAMENTO_ORIGEM_NOME, filter.getOperator(), filter.getValue(),
        CAMINHO_PAGAMENTO_CREDITO_NOME, filter.getOperator(), filter.getValue());

    }

    /**
     * Only the first non-blank value counts, and it must equal one of the two origin constants
     * exactly.
     */
    private static String buildOrigemFilter(List<AttributeGetterResult> origemFilters) {
        String value = origemFilters.stream()
                .map(AttributeGetterResult::getValue)
                .filter(StringUtils::isNotBlank)
                .findFirst()
                .map(String::valueOf)
                .orElse(null);

        // PAGAMENTO selects adjustments whose items have no movimentacoes, and CREDITO selects
        // those that have them.
        if (ORIGEM_PAGAMENTO.equals(value)) {
            return "acertoPagamentoItemList.movimentacoes==null";
        } else if (ORIGEM_CREDITO.equals(value)) {
            return "acertoPagamentoItemList.movimentacoes!=null";
        } else {
            return null;
        }
    }

    /**
     * An empty list yields "()"; the guard in buildCadastroFilter keeps that from happening.
     */
    private static String andConcat(List<String> filters) {
        return filters.stream()
                .collect(Collectors.joining(" and ", "(", ")"));
    }

    /**
     * Null and blank arguments are dropped, so an all-absent call returns an empty string.
     */
    private static String joinWithAnd(String... filters) {
        return Arrays.stream(filters)
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.joining(" and "));
    }
}
