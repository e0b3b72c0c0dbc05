package br.com.ralronex.tributos.util.tuple;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits the text form of a PostgreSQL composite value (row), such as
 * {@code (1,42,"Comércio, varejo",,S)}, into its fields.
 */
public final class TupleUtils {

    private TupleUtils() {
    }

    /**
     * The fields in order. An empty unquoted field is NULL and gives null; a quoted field keeps its
     * text, with "" and backslash-escaped characters unescaped (so {@code ""} gives an empty
     * text). The surrounding parentheses are optional; null gives an empty list.
     */
    public static List<String> parse(String tuple) {
        List<String> campos = new ArrayList<>();
        if (tuple == null) {
            return campos;
        }
        String texto = tuple.trim();
        int inicio = 0;
        int fim = texto.length();
        if (fim >= 2 && texto.charAt(0) == '(' && texto.charAt(fim - 1) == ')') {
            inicio = 1;
            fim--;
        }

        StringBuilder atual = new StringBuilder();
        boolean entreAspas = false;
        boolean citado = false;
        for (int i = inicio; i < fim; i++) {
            char c = texto.charAt(i);
            if (entreAspas) {
                if (c == '\\' && i + 1 < fim) {
                    atual.append(texto.charAt(++i));
                } else if (c == '"') {
                    if (i + 1 < fim && texto.charAt(i + 1) == '"') {
                        atual.append('"');
                        i++;
                    } else {
                        entreAspas = false;
                    }
                } else {
                    atual.append(c);
                }
            } else if (c == '"') {
                entreAspas = true;
                citado = true;
            } else if (c == ',') {
                campos.add(campo(atual, citado));
                atual.setLength(0);
                citado = false;
            } else if (c == '\\' && i + 1 < fim) {
                atual.append(texto.charAt(++i));
            } else {
                atual.append(c);
            }
        }
        campos.add(campo(atual, citado));
        return campos;
    }

    private static String campo(StringBuilder texto, boolean citado) {
        return texto.length() == 0 && !citado ? null : texto.toString();
    }
}
