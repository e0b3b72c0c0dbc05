/*
 * Delivery states for a record being sent, with no attached data.
 */
package br.com.ralronex.tributos.enums.branef;

public enum StatusEnvioBranefEnum {

    PENDENTE,
    ENVIADO,
    ERRO,
    DESCARTADO

}
