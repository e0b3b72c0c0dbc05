/*
 * Lists two certificate types, each with a numeric id and a display label; of maps an id back to
 * its constant.
 */
package br.com.ralronex.gateway.dto;

import com.fasterxml.jackson.annotation.JsonFormat;

/**
 * Jackson writes each constant as an object of its getter properties (id, descricao) instead of as
 * its name.
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum TipoCertidao {
    CERTIDAOCADASTRO(2, "Certidão de Débitos Cadastro"),
    CERTIDAOCONTRIBUINTE(33, "Certidão de Débitos Contribuinte");

    private final Integer id;
    private final String descricao;

    TipoCertidao(Integer id, String descricao) {
        this.id=id;
        this.descricao= descricao;
    }

    public Integer getId() {
        return id;
    }

    public String getDescricao() {
        return descricao;
    }
    public static TipoCertidao of(Integer id) {
        // Switching unboxes id, so a null argument throws NullPointerException; any id other than
        // 2 or 33 returns null.
        switch (id) {
            case 2:
                return CERTIDAOCADASTRO;
            case 33:
                return CERTIDAOCONTRIBUINTE;
            default:
                return null;
        }
    }
}
