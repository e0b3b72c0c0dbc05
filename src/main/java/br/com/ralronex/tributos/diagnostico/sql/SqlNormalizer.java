package br.com.ralronex.tributos.diagnostico.sql;

import java.util.Locale;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reduces SQL statements to their shape, so that statements differing only in literal values or
 * in the length of IN lists are counted together, and finds the root table a statement works on.
 */
final class SqlNormalizer {

    private static final Pattern LITERAL_TEXTO = Pattern.compile("'(?:[^']|'')*'");

    private static final Pattern LITERAL_NUMERO = Pattern.compile("(?<![\\w.$])-?\\d+(?:\\.\\d+)?(?![\\w.])");

    private static final Pattern LISTA_PARAMETROS = Pattern.compile("\\(\\s*\\?(?:\\s*,\\s*\\?)+\\s*\\)");

    private static final Pattern ESPACOS = Pattern.compile("\\s+");

    private static final Pattern TABELA_RAIZ = Pattern.compile(
            "\\b(?:from|into|update)\\s+([\\w.$\"]+)", Pattern.CASE_INSENSITIVE);

    private SqlNormalizer() {
    }

    /**
     * The statement's shape: text and number literals become "?", lists of parameters such as
     * "in (?, ?, ?)" become "(?)", runs of white space become one space and the text is lower
     * case. Null gives an empty text.
     */
    static String normalizar(String sql) {
        if (sql == null) {
            return "";
        }
        String normalizado = LITERAL_TEXTO.matcher(sql).replaceAll("?");
        normalizado = LITERAL_NUMERO.matcher(normalizado).replaceAll("?");
        normalizado = ESPACOS.matcher(normalizado).replaceAll(" ").trim();
        normalizado = LISTA_PARAMETROS.matcher(normalizado).replaceAll("(?)");
        return normalizado.toLowerCase(Locale.ROOT);
    }

    /**
     * The first table after FROM (select, delete), INTO (insert) or UPDATE, in lower case and
     * without quotes; empty when the statement names none (e.g. "select nextval(...)").
     */
    static Optional<String> tabelaRaiz(String sql) {
        if (sql == null) {
            return Optional.empty();
        }
        Matcher matcher = TABELA_RAIZ.matcher(sql);
        while (matcher.find()) {
            String tabela = matcher.group(1).replace("\"", "");
            // "from (select ...)" has no table name right after the keyword; the next match is tried.
            if (!tabela.isEmpty()) {
                return Optional.of(tabela.toLowerCase(Locale.ROOT));
            }
        }
        return Optional.empty();
    }
}
