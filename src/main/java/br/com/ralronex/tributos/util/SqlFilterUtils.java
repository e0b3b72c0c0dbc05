/*
 * Inserts a filter condition into SQL text and handles $[name] placeholders. applyFilter places
 * the condition before the trailing GROUP BY or ORDER BY. It joins with AND when a WHERE already
 * exists at that level and with WHERE otherwise. For UNION statements it splits the branches,
 * filters each one and rejoins them with their own separators. All slicing goes through pos,
 * reversePos and copy, which use 1-based positions with 0 meaning not found. The last three
 * methods list, read and replace placeholders by regex.
 */
package br.com.ralronex.tributos.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SqlFilterUtils {

    private static final String cGroupBy = "GROUP BY";
    private static final String cOrderBy = "ORDER BY";
    private static final String const_SQLUnion = " UNION ";
    private static final String const_SQLWhereAndReturn = " AND ";
    private static final String const_SQLWhere = " WHERE ";
    private static final String SeparatorStringList = "\r\n";

    /**
     * Returns sql unchanged when filtro is null or blank. A statement with no " UNION ", or any
     * statement containing "FROM (", takes the single-statement path. Only the other UNION
     * statements are split into branches.
     */
    public static String applyFilter(String sql, String filtro) {
        String result = sql;
        if (filtro == null || filtro.trim().isEmpty()) return result;

        // CRLF pairs become spaces before any search, so a keyword broken across lines, such as
        // "GROUP\r\nBY", still matches "GROUP BY"; a lone \n is not replaced.
        sql = sql.replace(SeparatorStringList, " ");
        filtro = filtro.replace(SeparatorStringList, " ");

        boolean vSQLSemUnion = pos(const_SQLUnion, sql.toUpperCase()) == 0;
        boolean vSQLTabelaVirtual = pos("FROM (", sql.toUpperCase()) > 0;

        if (vSQLSemUnion || vSQLTabelaVirtual) {
            String vFechaTabelaVirtual = "";
            int vPosGroupBy;
            int vPosOrderBy;
            int vReversePosWhere = reversePos("WHERE", sql.toUpperCase());
            // With a derived table, the five characters that start eight before the last WHERE are
            // kept and trimmed. Further down, that WHERE counts as the one to extend with AND only
            // if it comes after the last occurrence of this text.
            if (vSQLTabelaVirtual && vReversePosWhere > 0) {
                vFechaTabelaVirtual = copy(sql, vReversePosWhere - 8, 5).trim();
            }

            vPosGroupBy = reversePos("GROUP BY", sql.toUpperCase());
            // A GROUP BY that comes before the last WHERE lies inside the derived table, so it is
            // ignored and the filter goes at the end of the statement instead.
            if (vPosGroupBy > 0 && vSQLTabelaVirtual && vPosGroupBy < vReversePosWhere) {
                vPosGroupBy = 0;
            }

            vPosOrderBy = reversePos("ORDER BY", sql.toUpperCase());
            if (vPosOrderBy > 0 && vSQLTabelaVirtual && vPosOrderBy < vReversePosWhere) {
                vPosOrderBy = 0;
            }

            String aux;
            // The text before the clause is kept, and GROUP BY wins over ORDER BY. Both positions
            // are last occurrences, so an ORDER BY that follows the GROUP BY stays in the tail
            // copied back below.
            if (vPosGroupBy > 0) {
                aux = copy(sql, 1, vPosGroupBy - 1);
            } else {
                if (vPosOrderBy > 0) {
                    aux = copy(sql, 1, vPosOrderBy - 1);
                } else {
                    aux = sql;
                }
            }

            // Example: "SELECT a FROM t WHERE x=1 ORDER BY a" with filter "y=2". The last WHERE
            // comes after the last FROM, so the result is "SELECT a FROM t WHERE x=1  AND y=2
            // ORDER BY a".
            if ((vSQLSemUnion && vReversePosWhere > reversePos("FROM", sql.toUpperCase())) || (vSQLTabelaVirtual && vReversePosWhere > reversePos(vFechaTabelaVirtual, sql.toUpperCase()))) {
                aux += const_SQLWhereAndReturn.concat(filtro); //"WHERE" ja existe
            } else {
                aux += const_SQLWhere.concat(filtro);
            }

            if (vPosGroupBy > 0) {
                // A count of 10000 copies from the clause to the end of the statement, up to that
                // many characters.
                aux = aux + " " + copy(sql, vPosGroupBy, 1000 * 10);
            } else if (vPosOrderBy > 0) {
                aux = aux + " " + copy(sql, vPosOrderBy, 1000 * 10);
            }
            result = aux;
        } else {
            int i, pUnionAll;
            String aux, auxUnion, resultUnion = "", originalAux = sql;

            Map<String, String> sqlUnion = new HashMap<>();
            Map<String, String> filtroUnion = new HashMap<>();
            Map<String, String> sepUnion = new HashMap<>();
            i = 1;
            // Splits on each " UNION " into branches keyed "1", "2" and so on. The separator after
            // a branch is UNION ALL only when the first " UNION ALL " starts where the first "
            // UNION " does. The remainder is cut from the separator's last character, so it keeps
            // a leading space.
            while (pos(const_SQLUnion, originalAux.toUpperCase()) > 0) {
                int pUnion = pos(const_SQLUnion, originalAux.toUpperCase());
                sqlUnion.put(String.valueOf(i), copy(originalAux, 1, pUnion - 1));
                pUnionAll = pos(" UNION ALL ", originalAux.toUpperCase());
                sepUnion.put(String.valueOf(i), pUnionAll == pUnion ? " UNION ALL " : const_SQLUnion);
                if (pUnionAll == pUnion) {
                    originalAux = copy(originalAux, pUnionAll + 10, 1000 * 10);
                } else {
                    originalAux = copy(originalAux, pUnion + 6, 1000 * 10);
                }
                i++;
            }
            sqlUnion.put(String.valueOf(i), originalAux);

            String filtroAux = filtro;
            int idx;
            // The filter is read as tagged parts UNION<n>{condition}, where the "UNION" match is
            // case-sensitive. The text between the tag and the first '{' must parse as an integer,
            // or NumberFormatException is thrown. Example: "UNION1{a=1}UNION2{b=2}UNION1{c=3}"
            // gives branch 1 "a=1 AND c=3" and branch 2 "b=2".
            while (pos("UNION", filtroAux) > 0) {
                int pU = pos("UNION", filtroAux);
                int pChaveAbre = pos("{", filtroAux);
                String strI = copy(filtroAux, pU + 5, pChaveAbre - (pU + 5));
                idx = Integer.parseInt(strI);
                String idxStr = String.valueOf(idx);
                int pChaveFecha = pos("}", filtroAux);
                String conteudoFiltro = copy(filtroAux, pChaveAbre + 1, pChaveFecha - (pChaveAbre + 1));
                auxUnion = filtroUnion.getOrDefault(idxStr, "");
                if (auxUnion.trim().isEmpty()) {
                    filtroUnion.put(idxStr, auxUnion + conteudoFiltro);
                } else {
                    filtroUnion.put(idxStr, auxUnion + const_SQLWhereAndReturn + conteudoFiltro);
                }
                filtroAux = copy(filtroAux, pChaveFecha + 1, 1000 * 10);
            }

            // Unlike the single-statement path, each branch cuts at its first GROUP BY or ORDER
            // BY. It chooses AND when a WHERE appears anywhere in the branch, even inside a
            // subquery.
            for (int x = 1; x <= sqlUnion.size(); x++) {
                String xStr = String.valueOf(x);
                String sqlCurrent = sqlUnion.getOrDefault(xStr, "");
                i = pos(cGroupBy, sqlCurrent.toUpperCase());
                if (i > 0) {
                    aux = copy(sqlCurrent, 1, i - 1);
                } else {
                    i = pos(cOrderBy, sqlCurrent.toUpperCase());
                    if (i > 0) {
                        aux = copy(sqlCurrent, 1, i - 1);
                    } else {
                        aux = sqlCurrent;
                    }
                }

                // With no tagged parts, the whole filter goes to every branch. With tags, a branch
                // that has no tag is left unfiltered.
                auxUnion = filtroUnion.isEmpty() ? filtro : filtroUnion.getOrDefault(xStr, "");
                if (!auxUnion.trim().isEmpty()) {
                    i = pos("WHERE", sqlCurrent.toUpperCase());
                    if (i > 0) {
                        aux = aux.concat(const_SQLWhereAndReturn + auxUnion);
                    } else {
                        aux = aux.concat(const_SQLWhere + auxUnion);
                    }
                }

                i = pos(cGroupBy, sqlCurrent.toUpperCase());
                if (i > 0) {
                    aux += " " + copy(sqlCurrent, i, 1000 * 10);
                } else {
                    i = pos(cOrderBy, sqlCurrent.toUpperCase());
                    if (i > 0) {
                        aux = aux.concat(" " + copy(sqlCurrent, i, 1000 * 10));
                    }
                }

                if (resultUnion.trim().isEmpty()) {
                    resultUnion = aux;
                } else {
                    // Branch x is joined with the separator recorded after branch x-1.
                    resultUnion = resultUnion.concat(sepUnion.getOrDefault(String.valueOf(x - 1), " UNION ALL ")).concat(aux);
                }
            }
            result = resultUnion;

        }
        return result;
    }

    /**
     * Gives the 1-based index of the first occurrence (indexOf + 1), so 0 means the text is
     * absent; it also returns 0 when either argument is null.
     */
    private static int pos(String sub, String s) {
        if (s == null || sub == null) {
            return 0;
        }
        return s.indexOf(sub) + 1;
    }

    /**
     * Same as pos, but for the last occurrence.
     */
    private static int reversePos(String sub, String s) {
        if (s == null || sub == null) {
            return 0;
        }
        return s.lastIndexOf(sub) + 1;
    }

    /**
     * Takes up to count characters from a 1-based index, clamped to the end of the string. It
     * returns "" for null, an index below 1, a count below 1 or a start past the end. Example:
     * copy("ABCDE", 4, 10) gives "DE".
     */
    private static String copy(String s, int index, int count) {
        if (s == null || index < 1 || count < 1) {
            return "";
        }
        int start = index - 1;
        if (start >= s.length()) {
            return "";
        }
        int end = Math.min(start + count, s.length());
        return s.substring(start, end);
    }

    /**
     * Returns every whole $[name] token in order, duplicates included. The name may contain only
     * word characters, so $[a-b] is not matched.
     */
    public static List<String> extrairVariaveisDoSql(String sql) {
        List<String> resultados = new ArrayList<>();

        // Expressão regular para capturar todas as ocorrências do padrão $[variavel]
        String regex = "\\$\\[\\w+\\]";
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(sql);

        while (matcher.find()) {
            resultados.add(matcher.group());
        }

        return resultados;
    }

    /**
     * Returns only the name inside the first $[name], or null when the text has none.
     */
    public static String extrairVariavel(String texto) {
        String regex = "\\$\\[(\\w+)\\]";
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(texto);

        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }

    /**
     * Substitui todas as ocorrências da variável especificada no SQL pela nova string.
     *
     * @param sql      A string SQL original
     * @param variavel O nome da variável a ser substituída (ex: PREFIX_ID para $[PREFIX_ID])
     * @param valor    O valor que substituirá a variável
     * @return SQL com a variável substituída
     */
    public static String substituirVariavelEspecifica(String sql, String variavel, String valor) {
        // Pattern.quote makes the name match literally, and the match ignores case.
        // quoteReplacement stops $ and \ in valor from being read as group references.
        String regex = "(?i)\\$\\[" + Pattern.quote(variavel) + "\\]";
        return sql.replaceAll(regex, Matcher.quoteReplacement(valor));
    }

}
