/*
 * Maps two modules to fixed integer codes, such as APP_CIDADAO to 64.
 */
package br.com.ralronex.gateway.dto;

public enum Modulo {

    OXY_CIDADAO_ITBI(63),
    APP_CIDADAO(64);

    private Integer codigo;

    Modulo(Integer codigo) {
        this.codigo = codigo;
    }

    public Integer getCodigo() {
        return this.codigo;
    }

}
