/*
 * Status of a boleto, derived from its cancelled, paid and overdue flags.
 */
package br.com.ralronex.tributos.enums.branef;

import br.com.ralronex.tributos.domain.Bloqueto;

public enum SituacaoBoletoBranefEnum {
    ABERTO,
    PAGO,
    VENCIDO,
    CANCELADO;
    
    /**
     * Checks run in priority order, so a boleto both paid and overdue yields PAGO; null flags
     * count as false.
     */
    public static SituacaoBoletoBranefEnum fromBoleto(Bloqueto boleto) {
        if(Boolean.TRUE.equals(boleto.getCancelado())) {
            return CANCELADO;
        }
        if(Boolean.TRUE.equals(boleto.getPago())) {
            return PAGO;
        }
        if(Boolean.TRUE.equals(boleto.getVencido())) {
            return VENCIDO;
        }
        return ABERTO;
    }
    
}
