/*
 * Lists the kinds of manually generated notice, each with a display label.
 */
package br.com.ralronex.tributos.enums.comunicado;

public enum TipoComunicadoGeracaoManual {

    CADASTRO_IMOBILIARIO("Cadastro Imobiliário"),
    CONTRIBUINTE("Contribuinte"),
    ROCADA("Roçada"),
    DEFAULT("Default");

    /**
     * Set only by the constructor, so each label is fixed per constant.
     */
    private final String descricao;

    TipoComunicadoGeracaoManual(String descricao) {
        this.descricao = descricao;
    }

    public String getDescricao() {
        return descricao;
    }
}
