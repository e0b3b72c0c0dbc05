/*
 * Turns a filter of comparisons joined by the words and/or, with parentheses, into a native SQL
 * WHERE fragment. parseExpressao builds a tree top-down, LogicalNode for and/or groups and
 * ClauseNode for single comparisons, and toSql renders it, replacing each logical field with the
 * table.column from the caller's map. A comparison that cannot be translated yields null and is
 * dropped from its group instead of failing the whole filter.
 */
package br.com.ralronex.tributos.util;

import br.com.ralronex.tributos.enums.OperadorFiltro;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public final class RsqlToNativeSqlParserUtils {

    // --- Literais / strings ---
    private static final String ASPAS_DUPLAS = "\"";
    private static final String ASPAS_SIMPLES = "'";
    private static final String UPPER = "UPPER(";
    private static final String FECHAR_PARENTESE = ")";
    private static final String ABRIR_PARENTESE = "(";
    private static final String VIRGULA = ",";
    private static final String VIRGULA_COM_ESPACO = ", ";
    private static final String ESPACO = " ";
    private static final String EQUALS = " = ";
    private static final String NOT_EQUALS = " <> ";
    private static final String LIKE = " LIKE ";
    private static final String NOT_LIKE = " NOT LIKE ";

    // --- Separadores e símbolos ---
    private static final String PONTO = ".";
    private static final String PONTO_REGEX = "\\.";
    private static final String ASTERISCO = "*";
    private static final String SQL_WILDCARD = "%";

    // --- Operadores lógicos ---
    private static final String LOGICAL_AND = "AND";
    /**
     * splitLogical matches these as lowercase words, case-insensitively; the uppercase forms are
     * what LogicalNode writes into the SQL.
     */
    private static final String LOGICAL_OR = "OR";

    // --- Regex ---
    private static final String REGEX_NUMERICO = "-?\\d+(\\.\\d+)?";

    /**
     * A null filter throws on trim before the try; any exception later is printed and turns into
     * "". The result gets one extra pair of parentheses, and a blank result, such as when every
     * comparison was dropped, becomes "" rather than "()".
     */
    public static String parseRsqlToNativeSqlWhereClause(String rsqlFilter, Map<String, String> rsqlFieldToSqlNativeField) {
        rsqlFilter = rsqlFilter.trim();
        try {
            final Node raiz = parseExpressao(rsqlFilter);
            final String sql = raiz.toSql(rsqlFieldToSqlNativeField);
            return (sql == null || sql.isBlank()) ? "" : ABRIR_PARENTESE + sql + FECHAR_PARENTESE;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * toSql returns the SQL for the subtree, or null or "" when nothing could be translated.
     */
    private static abstract class Node {
        abstract String toSql(Map<String, String> campoParaTabelaColuna);
    }

    private static class LogicalNode extends Node {
        /**
         * operador is "AND" or "OR"; filhos keep source order, which the output preserves.
         */
        String operador;
        List<Node> filhos;

        LogicalNode(String operador) {
            this.operador = operador;
            this.filhos = new ArrayList<>();
        }

        @Override
        String toSql(Map<String, String> campoParaTabelaColuna) {
            final List<String> sqls = new ArrayList<>();
            for (Node filho : filhos) {
                final String sql = filho.toSql(campoParaTabelaColuna);
                // Children that produced nothing are skipped, so a group whose comparisons all
                // failed returns "" and its parent drops it in turn; with one surviving child no
                // operator is written.
                if (sql != null && !sql.isEmpty()) {
                    sqls.add(ABRIR_PARENTESE + sql + FECHAR_PARENTESE);
                }
            }
            return String.join(ESPACO + operador + ESPACO, sqls);
        }
    }

    private static class ClauseNode extends Node {
        String clausula;

        ClauseNode(String clausula) {
            this.clausula = clausula;
        }

        @Override
        String toSql(Map<String, String> campoParaTabelaColuna) {
            return parseClausula(clausula, campoParaTabelaColuna);
        }
    }

    // ------------------------------------------------------
    // Parser principal
    // ------------------------------------------------------

    private static Node parseExpressao(String expr) throws Exception {
        expr = expr.trim();
        // Strips every layer of parentheses enclosing the whole expression, so "((a or b))"
        // becomes "a or b", while "(a) and (b)" is left alone because its first parenthesis closes
        // early.
        while (envolvidoPorParenteses(expr)) {
            expr = expr.substring(1, expr.length() - 1).trim();
        }

        // Splitting on and before or puts and at the top of the tree, so or binds tighter: "a or b
        // and c" becomes AND(a or b, c), rendered as "((a) OR (b)) AND (c)" with each letter
        // standing for its comparison's SQL.
        final List<String> andParts = splitLogical(expr, LOGICAL_AND.toLowerCase());
        if (andParts.size() > 1) {
            var andNode = new LogicalNode(LOGICAL_AND);
            for (String part : andParts) {
                andNode.filhos.add(parseExpressao(part));
            }
            return andNode;
        }

        final List<String> orParts = splitLogical(expr, LOGICAL_OR.toLowerCase());
        if (orParts.size() > 1) {
            var orNode = new LogicalNode(LOGICAL_OR);
            for (String part : orParts) {
                orNode.filhos.add(parseExpressao(part));
            }
            return orNode;
        }

        // Text with no top-level and/or, including an empty string, is treated as one comparison.
        return new ClauseNode(expr);
    }

    /**
     * Splits only where depth is zero, outside parentheses. The word matches only where it is not
     * part of a longer word. With no match, the list has one element. A leading operator
     * adds an empty first part, and an empty trailing part is dropped.
     */
    private static List<String> splitLogical(String expr, String operador) {
        var partes = new ArrayList<String>();
        var nivelParenteses = 0;
        var ultimoIndice = 0;
        final var opLower = operador.toLowerCase();
        final var exprLower = expr.toLowerCase();

        for (var i = 0; i < expr.length(); i++) {
            final var c = expr.charAt(i);
            if (c == ABRIR_PARENTESE.charAt(0)) {
                nivelParenteses++;
            } else if (c == FECHAR_PARENTESE.charAt(0)) {
                nivelParenteses--;
            }

            // Depth is updated before the match test, so an operator right after ")" is seen at
            // the outer depth; the two boundary checks keep "and" inside words such as "banda" or
            // "android" from splitting.
            if (nivelParenteses == 0 && exprLower.startsWith(opLower, i)
                    && (i == 0 || !ehCaractereDePalavra(expr.charAt(i - 1)))
                    && (i + opLower.length() >= expr.length() || !ehCaractereDePalavra(expr.charAt(i + opLower.length())))) {
                final var antes = expr.substring(ultimoIndice, i).trim();
                partes.add(antes);
                // Jumps past the operator; with the loop's i++ the scan resumes on the first
                // character after it, where the next part starts.
                i += opLower.length() - 1;
                ultimoIndice = i + 1;
            }
        }
        final var ultimo = expr.substring(ultimoIndice).trim();
        if (!ultimo.isEmpty()) {
            partes.add(ultimo);
        }
        return partes;
    }

    private static boolean ehCaractereDePalavra(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }

    private static boolean envolvidoPorParenteses(String expr) {
        if (!expr.startsWith(ABRIR_PARENTESE) || !expr.endsWith(FECHAR_PARENTESE)) {
            return false;
        }
        var nivel = 0;
        for (var i = 0; i < expr.length(); i++) {
            final var c = expr.charAt(i);
            if (c == ABRIR_PARENTESE.charAt(0)) {
                nivel++;
            } else if (c == FECHAR_PARENTESE.charAt(0)) {
                nivel--;
            }
            // Depth reaching zero before the last character means the first parenthesis closed
            // early, as in "(a) or (b)" at index 2; only a parenthesis closing at the very end
            // returns true.
            if (nivel == 0 && i < expr.length() - 1) {
                return false;
            }
        }
        return true;
    }

    // ------------------------------------------------------
    // Parse da cláusula
    // ------------------------------------------------------

    private static String parseClausula(String clausula, Map<String, String> campoParaTabelaColuna) {
        //@formatter:off
        for (final var operador : OperadorFiltro.getOrdenadosPorTamanhoDecrescente()) {
            // The first operator in the returned order whose symbol occurs anywhere in the
            // comparison is used, and the method returns on that operator whether or not
            // translation succeeds, so later operators are never tried.
            final var simbolo = operador.getSimboloFiltro();
            if (!clausula.contains(simbolo)) continue;

            // Limit 2 splits only at the first occurrence, so the value may itself contain the
            // symbol.
            final var partes = clausula.split(Pattern.quote(simbolo), 2);
            if (partes.length != 2) return null;

            final var campoLogico = partes[0].trim();
            var valorBruto = partes[1].trim();

            // The field must be a map key whose mapping contains a dot; otherwise the comparison
            // yields null and is dropped by its parent, or makes the whole result "" at top level.
            final var tabelaColuna = campoParaTabelaColuna.get(campoLogico);
            if (tabelaColuna == null || !tabelaColuna.contains(PONTO)) return null;

            // Only the first two dot-separated parts are used, so a mapping "s.t.c" gives "s.t".
            final var partesTC = tabelaColuna.split(PONTO_REGEX);
            final var tabela = partesTC[0];
            final var coluna = partesTC[1];
            final var colunaSql = tabela + PONTO + coluna;

            // One pair of surrounding double quotes is removed; the length check keeps a lone "
            // from counting as both ends.
            if (valorBruto.startsWith(ASPAS_DUPLAS) && valorBruto.endsWith(ASPAS_DUPLAS) && valorBruto.length() > 1) {
                valorBruto = valorBruto.substring(1, valorBruto.length() - 1);
            }

            // Each * becomes %, and its presence switches IGUAL and DIFERENTE to LIKE and NOT
            // LIKE; other operators receive the % but keep their own comparison.
            final var isLikeWildcard = valorBruto.contains(ASTERISCO);
            if (isLikeWildcard) {
                valorBruto = valorBruto.replace(ASTERISCO, SQL_WILDCARD);
            }

            return gerarClausulaSql(operador, colunaSql, valorBruto, isLikeWildcard);
        }
        //@formatter:on
        return null;
    }

    // ------------------------------------------------------
    // Geração de SQL baseada no operador
    // ------------------------------------------------------

    private static String gerarClausulaSql(OperadorFiltro operador, String colunaSql, String valorBruto, boolean isLikeWildcard) {
        //@formatter:off
        return switch (operador) {
            // Example: IGUAL with value "jo*" on p.nome gives "UPPER(p.nome) LIKE UPPER('jo%')",
            // and without * it gives "p.nome = 'jo'".
            case IGUAL -> gerarClausulaIgual(colunaSql, valorBruto, isLikeWildcard);
            case DIFERENTE -> gerarClausulaDiferente(colunaSql, valorBruto, isLikeWildcard);
            case LIKE -> gerarClausulaLike(colunaSql, valorBruto);
            case IN, OUT -> gerarClausulaInOut(colunaSql, valorBruto, operador);
            default -> gerarClausulaDefault(colunaSql, valorBruto, operador);
        };
        //@formatter:on
    }

    private static String gerarClausulaIgual(String colunaSql, String valor, boolean isLike) {

        if (isLike) {
            return UPPER + colunaSql + FECHAR_PARENTESE + LIKE + UPPER + quoteSql(valor) + FECHAR_PARENTESE;
        }

        return colunaSql + EQUALS + quoteSql(valor);
    }

    private static String gerarClausulaDiferente(String colunaSql, String valor, boolean isLike) {

        if (isLike) {
            return UPPER + colunaSql + FECHAR_PARENTESE + NOT_LIKE + UPPER + quoteSql(valor) + FECHAR_PARENTESE;
        }

        return colunaSql + NOT_EQUALS + quoteSql(valor);
    }

    /**
     * Always uses LIKE with UPPER on both sides, whether or not the value holds a wildcard.
     */
    private static String gerarClausulaLike(String colunaSql, String valor) {
        return UPPER + colunaSql + FECHAR_PARENTESE + LIKE + UPPER + quoteSql(valor) + FECHAR_PARENTESE;
    }

    private static String gerarClausulaInOut(String colunaSql, String valorBruto, OperadorFiltro operador) {
        // Outer parentheses are optional; values are split on every comma, then each is trimmed,
        // unquoted and left bare if numeric, so (1,"a",-2.5) yields the list "1, 'a', -2.5".
        if (valorBruto.startsWith(ABRIR_PARENTESE) && valorBruto.endsWith(FECHAR_PARENTESE)) {
            valorBruto = valorBruto.substring(1, valorBruto.length() - 1);
        }
        final var valores = valorBruto.split(VIRGULA);
        var valoresSql = new ArrayList<String>();
        for (var val : valores) {
            valoresSql.add(normalizarValorParaSql(val));
        }
        return colunaSql + ESPACO + operador.getOperadorSql() + ESPACO + ABRIR_PARENTESE
                + String.join(VIRGULA_COM_ESPACO, valoresSql) + FECHAR_PARENTESE;
    }

    private static String gerarClausulaDefault(String colunaSql, String valor, OperadorFiltro operador) {
        // Unlike IN/OUT values, this value is always quoted, so 5 is written as '5'.
        return colunaSql + ESPACO + operador.getOperadorSql() + ESPACO + quoteSql(valor);
    }

    // ------------------------------------------------------
    // Utilitários auxiliares
    // ------------------------------------------------------

    private static String quoteSql(String valor) {
        // Doubles each single quote, so O'Neil becomes 'O''Neil'.
        return ASPAS_SIMPLES + valor.replace(ASPAS_SIMPLES, "''") + ASPAS_SIMPLES;
    }

    private static String normalizarValorParaSql(String valor) {
        valor = valor.trim();
        if (valor.startsWith(ASPAS_DUPLAS) && valor.endsWith(ASPAS_DUPLAS) && valor.length() > 1) {
            valor = valor.substring(1, valor.length() - 1);
        }
        return isNumeric(valor) ? valor : quoteSql(valor);
    }

    private static boolean isNumeric(String str) {
        // Whole-string match of an optional minus, digits and an optional fraction; "+5", ".5" or
        // "1e3" are quoted as text.
        return str.matches(REGEX_NUMERICO);
    }
}
