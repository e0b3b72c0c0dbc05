/*
 * Unchecked exception for barcode problems. The constructors and the static factories all end in
 * the same single-message constructor.
 */
package br.com.ralronex.tributos.service.exception;

public class CodigoBarrasException extends RuntimeException {
    /**
     * The message texts are public, so other code can reuse them or compare them with getMessage.
     */
    public static final String CODIGOBARRAS_NOTFOUND = "Código de barras não informado";
    public static final String CODIGOBARRA_NAOCONFIGURADO = "Código de barras não configurado no modelo de boleto %d";
    public static final String MOEDA_NOTFOUND = "Moeda não configurada no cadastro do código de barras %d";
    public static final String CODIGOBARRAS_NAO_IMPLEMENTADO = "Código de barras ainda não implementado";

    /**
     * Without arguments the exception reports that no barcode was given.
     */
    public CodigoBarrasException() {
        this(CODIGOBARRAS_NOTFOUND);
    }

    public CodigoBarrasException(String message) {
        super(message);
    }

    public static CodigoBarrasException message(String message) {
        return new CodigoBarrasException(message);
    }

    /**
     * The model number fills the %d in the template, and a null model prints "null".
     */
    public static CodigoBarrasException codigoBarrasNaoConfigurado(Long modeloBoleto) {
        return message(String.format(CODIGOBARRA_NAOCONFIGURADO, modeloBoleto));
    }

    /**
     * The barcode record's number fills the %d placeholder in the currency message.
     */
    public static CodigoBarrasException moedaNotfound(Long codigoBarras) {
        return message(String.format(MOEDA_NOTFOUND, codigoBarras));
    }

    public static CodigoBarrasException codigoBarrasNaoImplementado() {
        return message(CODIGOBARRAS_NAO_IMPLEMENTADO);
    }
}
