/*
 * Converts Previnity result text of the form code, hyphen, message into an enum constant, and
 * writes a constant back out in that same form, so Jackson reads and writes the enum as that text.
 * A static map is filled once when the class loads and keys each constant by its normalized code
 * plus message. Input that is blank, malformed or unmatched returns DESCONHECIDO instead of
 * failing.
 */
package br.com.ralronex.tributos.enums.integracaonegativacao.Previnity;

import br.com.ralronex.tributos.util.StringUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;

@Getter
public enum ResultadoIntegracaoPrevinity {

    /**
     * INCLUSAO and EXCLUSAO share code 00, so the code alone cannot tell them apart; this is why
     * the lookup key also includes the message.
     */
    INCLUSAO("00", "INCLUSAO"),
    EXCLUSAO("00", "EXCLUSAO"),
    MENOR_DE_IDADE("03", "MENOR DE 18 ANOS NA VEN"),
    CPF_INVALIDO("07", "CPF INVALIDO"),
    CONTRATO_EM_DUPLICIDADE("22", "CONTRATO EM DUPLICIDADE"),
    VENCIMENTO_INVALIDO("24", "VENCIMENTO INVALIDO"),
    CNPJ_INVALIDO("31", "CNPJ INVALIDO"),
    EXCLUSAO_NAO_ENCONTRADA("44", "EXCLUSAO NAO ENCONTRADA"),
    OBITO("53", "CONSTA OBITO"),
    PRESCRITO("54", "PRESCRITO"),
    DESCONHECIDO("", "");

    private final String codigo;
    private final String mensagem;

    private static final Map<String, ResultadoIntegracaoPrevinity> LOOKUP = new HashMap<>();

    static {
        for (ResultadoIntegracaoPrevinity r : values()) {
            // DESCONHECIDO is left out of the map; it is reached only through the early returns
            // and the getOrDefault fallback in fromDescricao.
            if (r != DESCONHECIDO) {
                LOOKUP.put(buildKey(r.codigo, r.mensagem), r);
            }
        }
    }

    ResultadoIntegracaoPrevinity(String codigo, String mensagem) {
        this.codigo = codigo;
        this.mensagem = mensagem;
    }

    private static String buildKey(String codigo, String mensagem) {
        // Both halves go through StringUtils.retiraAcentos, both when the map is built and when it
        // is searched, so stored and incoming keys are normalized the same way.
        return StringUtils.retiraAcentos(codigo) + "|" + StringUtils.retiraAcentos(mensagem);
    }

    @JsonCreator
    public static ResultadoIntegracaoPrevinity fromDescricao(String value) {
        if (value == null || value.isBlank()) {
            return DESCONHECIDO;
        }

        // Formato esperado: "<codigo> - <mensagem>"
        String[] partes = value.split("\\s*-\\s*", 2);
        // The split above stops at the first hyphen and its surrounding spaces and keeps at most
        // two parts, so any later hyphens stay in the message; input with no hyphen gives one
        // part.
        if (partes.length < 2) {
            return DESCONHECIDO;
        }

        String codigo = partes[0].trim();
        String mensagem = partes[1].trim();

        // Example: 07 - CPF INVALIDO splits into 07 and CPF INVALIDO, builds key 07|CPF INVALIDO
        // and returns CPF_INVALIDO; a known code with an unknown message still gives DESCONHECIDO.
        return LOOKUP.getOrDefault(buildKey(codigo, mensagem), DESCONHECIDO);
    }

    @JsonValue
    public String toJson() {
        return getDescricao();
    }

    public String getDescricao() {
        return codigo + " - " + mensagem;
    }
}
