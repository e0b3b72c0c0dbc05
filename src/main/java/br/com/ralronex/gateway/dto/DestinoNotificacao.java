/*
 * Enumerates notification destinations, each tied to a fixed lowercase string code.
 */
package br.com.ralronex.gateway.dto;

public enum DestinoNotificacao {
    CIDADAO("cidadao"),
    ITBI_SERVIDOR("itbi_servidor"),
    TRIBUTOS("tributos"),
    FISCALIZACAO("fiscalizacao"),
    ISS_ADMIN("iss_admin");

    private final String tipoDestino;

    DestinoNotificacao(final String tipoDestino) {
        this.tipoDestino = tipoDestino;
    }

    /**
     * Returns that lowercase code, not the constant name that name() gives.
     */
    public String getTipo() {
        return this.tipoDestino;
    }

}
