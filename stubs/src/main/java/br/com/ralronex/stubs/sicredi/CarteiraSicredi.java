package br.com.ralronex.stubs.sicredi;

import java.time.LocalDate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sicredi's book of titles (carteira de cobrança), which both of its APIs reach: the ecomm API registers titles and
 * changes their due dates ({@link SicrediStandIn}), the API de Cobrança writes them off
 * ({@link SicrediCobrancaStandIn}). A title is known by cooperativa (agência, 4 digits), posto, beneficiário (código
 * do cedente) and nosso número.
 */
final class CarteiraSicredi {

    /** Registered titles to their due date. */
    static final Map<String, LocalDate> TITULOS = new ConcurrentHashMap<>();

    /** Titles written off (baixados), to the day of the write-off. */
    static final Map<String, LocalDate> BAIXADOS = new ConcurrentHashMap<>();

    private CarteiraSicredi() {
    }

    static String chave(String cooperativa, String posto, String beneficiario, String nossoNumero) {
        String agencia = cooperativa.replaceAll("\\D", "");
        agencia = agencia.length() > 4 ? agencia.substring(0, 4) : "0".repeat(4 - agencia.length()) + agencia;
        return String.join("/", agencia, posto, beneficiario, nossoNumero);
    }
}
