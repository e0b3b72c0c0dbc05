package br.com.ralronex.tributos.enums;

import java.util.Arrays;
import java.util.List;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Maps each filter symbol to its SQL operator. Several symbols share characters, so the parsing
 * order matters.
 */
@RequiredArgsConstructor
public enum OperadorFiltro {
    IGUAL("==", "="),
    DIFERENTE("!=", "<>"),
    MAIOR_OU_IGUAL(">=", ">="),
    MENOR_OU_IGUAL("<=", "<="),
    MAIOR(">", ">"),
    MENOR("<", "<"),
    LIKE("like", "LIKE"),
    IN("=in=", "IN"),
    OUT("=out=", "NOT IN");

    @Getter
    private final String simboloFiltro;
    @Getter
    private final String operadorSql;

    /**
     * Retorna a lista de operadores ordenados de forma decrescente pelo tamanho
     * do símbolo - essa ordenação garante que strings maiores (como ">=" ou "<=")
     * sejam testadas antes de sequências menores do conjunto que seriam subsets
     * (como ">", "<")
     *
     * @return Lista de todos os operadores de filtragem ordenados por tamanho do
     * símbolo
     */
    public static List<OperadorFiltro> getOrdenadosPorTamanhoDecrescente() {
        return Arrays.stream(OperadorFiltro.values())
                .sorted((o1, o2) -> Integer.compare(o2.simboloFiltro.length(), o1.simboloFiltro.length()))
                .toList();
    }
}
