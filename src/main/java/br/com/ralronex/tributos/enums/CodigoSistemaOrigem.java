/*
 * Maps installment-plan source systems to four-digit codes. The codes are stored as strings so the
 * leading zeros survive.
 */
package br.com.ralronex.tributos.enums;

public enum CodigoSistemaOrigem {
    SN_PARCELAMENTO_ORDINARIO("0013"),
    SN_PARCELAMENTO_ESPECIAL("0021"),
    MEI_PARCELAMENTO_ESPECIAL("0024"),
    MEI_PARCELAMENTO_ORDINARIO("0025"),
    SN_PARCELAMENTO_PERT("0029"),
    MEI_PARCELAMENTO_PERT("0030");

    private final String codigo;

    CodigoSistemaOrigem(String codigo) {
        this.codigo = codigo;
    }

    public String getCodigo() {
        return codigo;
    }

    /**
     * Checks each constant with an exact string comparison. Null or an unknown code returns false:
     * "0013" is valid but "13" is not.
     */
    public static boolean isValido(String codigo) {
        for(CodigoSistemaOrigem c : values())
            if(c.codigo.equals(codigo)) return true;
        return false;
    }
}
