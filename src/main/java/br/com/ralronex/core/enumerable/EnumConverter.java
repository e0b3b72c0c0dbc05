package br.com.ralronex.core.enumerable;

/**
 * Contract of the coded enums: each constant has a persisted/JSON code ({@link #getValue()}) and a
 * display text ({@link #getDescricao()}).
 *
 * @param <E> the enum itself
 * @param <V> the type of the code (String, Integer, Long...)
 */
public interface EnumConverter<E extends Enum<E> & EnumConverter<E, V>, V> {

    /**
     * The code of the constant, as stored in the database and written in JSON.
     */
    V getValue();

    /**
     * The text shown to the user for the constant.
     */
    String getDescricao();
}
