/*
 * Unchecked exception with preset message texts. The no-arg constructor uses the not-found text,
 * and areaVerdeNotFound fills a property number into its template.
 */
package br.com.ralronex.tributos.exception;

public class CadastroImobiliarioException extends RuntimeException {

    public static final String CADASTROIMOBILIARIO_NOTFOUND = "Cadastro Imobiliário não encontrado";
    public static final String CADASTROIMOBILIARIOAREAVERDE_NOTFOUND = "Cadastro de área verde não localizado para o cadastro imobiliário %d";

    public CadastroImobiliarioException() {
        this(CADASTROIMOBILIARIO_NOTFOUND);
    }

    public CadastroImobiliarioException(String message) {
        super(message);
    }

    public static CadastroImobiliarioException message(String message) {
        return new CadastroImobiliarioException(message);
    }

    /**
     * Formats with %d, so 42L gives "...para o cadastro imobiliário 42" and a null id prints
     * "null".
     */
    public static CadastroImobiliarioException areaVerdeNotFound(Long cadastro) {
        return message(String.format(CADASTROIMOBILIARIOAREAVERDE_NOTFOUND, cadastro));
    }

}
