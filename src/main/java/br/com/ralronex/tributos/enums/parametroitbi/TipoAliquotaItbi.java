package br.com.ralronex.tributos.enums.parametroitbi;

/**
 * Selects the ITBI rate by payment mode; each constant is described below.
 */
public enum TipoAliquotaItbi {
    /**
     * Alíquota utilizada para cálculo normal.
     */
    NORMAL,
    /**
     * Alíquota utilizada para cálculo de um parcelamento a vista.
     */
    FINANCIADO_A_VISTA,
    /**
     * Alíquota utilizada para cálculo de um parcelamento normal.
     */
    FINANCIADO
}
