/*
 * Enumerates the three notification destinations, each tied to a fixed lowercase string.
 */
package br.com.ralronex.gateway.dto;

public enum DestinoNotificacao {
    CIDADAO("cidadao"),
    ITBI_SERVIDOR("itbi_servidor"),
    TRIBUTOS("tributos");

    private final String tipoDestino;

    DestinoNotificacao(String tipoDestino) {
        this.tipoDestino = tipoDestino;
    }

    /**
     * Returns that string; for example, ITBI_SERVIDOR gives "itbi_servidor".
     */
    public String getTipo() {
        return this.tipoDestino;
    }
}
