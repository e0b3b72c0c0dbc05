package br.com.ralronex.tributos.calculo.domain;

/**
 * Type of a value table column, named as the OpenL rules declare it (the description goes into
 * the generated table signature, e.g. "Double nome(Double arg1)") and with the Java class its cell
 * text is converted to. Stored by constant name.
 */
public enum TipoCampo {
    STRING("String", String.class),
    INTEGER("Integer", Integer.class),
    DOUBLE("Double", Double.class);

    private final String descricao;

    private final Class<?> classe;

    TipoCampo(String descricao, Class<?> classe) {
        this.descricao = descricao;
        this.classe = classe;
    }

    public String getDescricao() {
        return descricao;
    }

    public Class<?> getClasse() {
        return classe;
    }
}
