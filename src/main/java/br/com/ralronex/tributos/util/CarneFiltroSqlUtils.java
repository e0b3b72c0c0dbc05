/*
 * Builds an SQL filter fragment for open debts from a classpath template filled in by
 * String.format.
 */
package br.com.ralronex.tributos.util;

import java.time.LocalDate;

public final class CarneFiltroSqlUtils {

    private static final String TIPO_SITUACAO_PARCELA_BAIXADO = "B";

    private static final String FILTRO_DEBITOS_ABERTOS_CARNE_SQL =
            "br/com/ralronex/tributos/repository/filtro-debitos-abertos-carne.sql";

    private CarneFiltroSqlUtils() {}

    /**
     * The resource is read again on every call. Its first placeholder gets today's formatted date
     * and its second gets the settled-instalment code "B".
     */
    public static String getFilterDebitosAbertos() {
        return String.format(
                br.com.ralronex.core.utils.FileUtils.readResourceAsString(FILTRO_DEBITOS_ABERTOS_CARNE_SQL),
                DateUtils.DATE_TIME_FORMATTER.format(LocalDate.now()),
                TIPO_SITUACAO_PARCELA_BAIXADO);
    }
}
