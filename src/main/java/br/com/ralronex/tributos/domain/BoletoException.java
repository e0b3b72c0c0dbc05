/*
 * Unchecked boleto error whose message is one of the Portuguese constants below, or any text
 * passed in. Each static factory delegates to message(), which builds a new instance, so callers
 * can write throw BoletoException.valorBoletoNotFound(). The no-argument constructor falls back to
 * the boleto-not-found text.
 */
package br.com.ralronex.tributos.domain;

/**
 * Being a RuntimeException, it can be thrown without a throws clause on the calling methods.
 */
public class BoletoException extends RuntimeException {

    public static final String BOLETO_NOTFOUND = "Boleto não encontrado";
    public static final String DATAVENCIMENTO_NOTFOUND = "Data de vencimento do boleto não foi definido";
    public static final String VALORBOLETO_NOTFOUND = "Valor do boleto não foi informado";
    public static final String VALORBOLETOZERADO = "Valor do boleto deverá ser maior que zero";
    public static final String DEBITOBOLETO_NOTFOUND = "Não foram encontrados os débitos para a geração do boleto";

    public BoletoException() {
        this(BOLETO_NOTFOUND);
    }

    public BoletoException(String message) {
        super(message);
    }

    /**
     * Shared builder for the factories below; it returns the exception rather than throwing it.
     */
    public static BoletoException message(String message) {
        return new BoletoException(message);
    }

    public static BoletoException dataVencimentoNotFound() {
        return message(DATAVENCIMENTO_NOTFOUND);
    }

    public static BoletoException valorBoletoNotFound() {
        return message(VALORBOLETO_NOTFOUND);
    }

    public static BoletoException valorBoletoDeveSerMaiorZero() {
        return message(VALORBOLETOZERADO);
    }

    public static BoletoException debitoBoletoNotFound() {
        return message(DEBITOBOLETO_NOTFOUND);
    }
}
