/*
 * Classifies tax types by a numeric code, a display description and a taxable flag, and maps
 * stored codes back to constants. The category predicates test the code number, not the constant,
 * so codes 1 to 3 count as impostos and codes 4 and 7 as contribuições.
 */
package br.com.ralronex.tributos.dto;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;
import static java.lang.String.format;
import static java.util.Arrays.asList;
import static java.util.Objects.isNull;

import java.util.Objects;
import java.util.stream.Stream;

public enum ClassificacaoTipoTributo {

    IPTU(1, "Imposto - I.P.T.U.", TRUE),
    ITBI(2, "Imposto I.T.B.I", TRUE),
    ISS(3, "Imposto - I.S.S.", TRUE),
    CONTRIBUICAO(4, "Contribuição", TRUE),
    TAXAS(5, "Taxas - Prestação de Serviços", TRUE),
    OUTRAS_RECEITAS_TRIBUTAVEIS(6, "Outras Receitas Tributáveis", TRUE),
    COSIP(7, "COSIP", FALSE),
    IMPUGNACOES_IMPOSICOES(8, "Impugnações/Imposições", FALSE),
    OUTRAS_RECEITAS_NAO_TRIBUTAVEIS(9, "Outras Receitas Não Tributáveis", FALSE),
    TAXA_PODER_POLICIA(10, "Taxas - Poder de Polícia ", TRUE);

    /**
     * Numeric code that fromValue and the category predicates match on, so each constant's code
     * must stay distinct.
     */
    private final int value;
    private final String descricao;
    /**
     * Boxed flag fixed per constant, which isTributavel returns as is.
     */
    private final Boolean tributavel;

    ClassificacaoTipoTributo(int value, String descricao, Boolean tributavel) {
        this.value = value;
        this.descricao = descricao;
        this.tributavel = tributavel;
    }

    public Boolean isImposto() {
        return asList(1, 2, 3).contains(value);
    }

    public Boolean isTaxa() {
        return 5 == value;
    }

    public Boolean isContribuicao() {
        return asList(4, 7).contains(value);
    }

    public Boolean isReceitaNaoTributavel() {
        return 9 == value;
    }

    public int getValue() {
        return value;
    }

    public String getDescricao() {
        return descricao;
    }

    public Boolean isTributavel() {
        return tributavel;
    }

    /**
     * Returns null for a null code, otherwise the first constant whose code matches. For example,
     * 7 gives COSIP, while a code with no constant, such as 11, throws IllegalArgumentException
     * with that code in the message.
     */
    public static ClassificacaoTipoTributo fromValue(final Integer value) {
        if (isNull(value)) {
            return null;
        }

        return Stream.of(ClassificacaoTipoTributo.values())
                .filter(t -> Objects.equals(t.getValue(), value))
                .findFirst()
                .orElseThrow(
                        () -> new IllegalArgumentException(
                                format("Classificação do tipo de tributo inválida com valor '%d'.", value)));
    }
}
