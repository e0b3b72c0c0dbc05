/*
 * Holds per-field counts of taxpayer records whose CPF/CNPJ or address data failed validation, and
 * turns them into a Portuguese summary. Lombok generates the accessors and the toString that
 * isValid scans, so the verdict rests on that generated text. getInvalidMessage first checks
 * isValid, then joins one phrase per non-null counter in a fixed order and closes the sentence.
 */
package br.com.ralronex.tributos.domain.documento.cda;

import java.util.Objects;

import lombok.Data;

@Data
public class ValidacaoDadosContribuintesDTO {

    private Long qtdeCpfCnpjInvalido;
    private Long qtdeEnderecoPrincipalInvalido;
    private Long qtdeNumeroEnderecoInvalido;
    private Long qtdeLogradouroInvalido;
    private Long qtdeBairroInvalido;
    private Long qtdeCepInvalido;
    private Long qtdeCidadeInvalida;
    private Long qtdeUnidadeFederacaoInvalida;

    // Invalid when any counter in toString() starts with a non-zero digit
    public boolean isValid() {
        return !this.toString().matches("(.*)=[1-9](.*)");
    }

    /**
     * Returns null for a valid object, so callers must check the result before using the text.
     */
    public String getInvalidMessage() {
        if (isValid()) {
            return null;
        }
        final var msg = new StringBuilder()
                .append(this.messageQtdeCpfCnpjInvalido())
                .append(this.messageQtdeEnderecoPrincipalInvalido())
                .append(this.messageQtdeNumeroEnderecoInvalido())
                .append(this.messageQtdeLogradouroInvalido())
                .append(this.messageQtdeBairroInvalido())
                .append(this.messageQtdeCepInvalido())
                .append(this.messageQtdeCidadeInvalida())
                .append(this.messageQtdeUnidadeFederacaoInvalida());

        // Each non-null phrase ends with a comma and a space; these two characters are dropped and
        // a period is added. Reaching here means isValid found a non-zero counter, so at least one
        // phrase exists and the string is long enough to cut. Example: CPF/CNPJ 1, CEP 3, others
        // null gives 1 CPF/CNPJ inválido, 3 CEPs inválidos.
        return msg.substring(0, msg.length() - 2) + ".";
    }

    /**
     * Every helper below follows one pattern: empty for null, otherwise the count, a space, and
     * the singular phrase when the count is exactly 1 or the plural for any other value.
     */
    private String messageQtdeCpfCnpjInvalido() {
        if (Objects.isNull(qtdeCpfCnpjInvalido)) {
            return "";
        }
        return qtdeCpfCnpjInvalido +
                " " +
                (qtdeCpfCnpjInvalido == 1L ? "CPF/CNPJ inválido, " : "CPFs/CNPJs inválidos, ");
    }

    private String messageQtdeEnderecoPrincipalInvalido() {
        if (Objects.isNull(qtdeEnderecoPrincipalInvalido)) {
            return "";
        }
        return qtdeEnderecoPrincipalInvalido +
                " " +
                (qtdeEnderecoPrincipalInvalido == 1L ? "responsável sem endereço, " : "responsáveis sem endereço, ");
    }

    private String messageQtdeNumeroEnderecoInvalido() {
        if (Objects.isNull(qtdeNumeroEnderecoInvalido)) {
            return "";
        }
        return qtdeNumeroEnderecoInvalido +
                " " +
                (qtdeNumeroEnderecoInvalido == 1L ? "número de endereço inválido, " : "números de endereços inválidos, ");
    }

    private String messageQtdeLogradouroInvalido() {
        if (Objects.isNull(qtdeLogradouroInvalido)) {
            return "";
        }
        return qtdeLogradouroInvalido +
                " " +
                (qtdeLogradouroInvalido == 1L ? "logradouro inválido, " : "logradouros inválidos, ");
    }

    private String messageQtdeBairroInvalido() {
        if (Objects.isNull(qtdeBairroInvalido)) {
            return "";
        }
        return qtdeBairroInvalido +
                " " +
                (qtdeBairroInvalido == 1L ? "bairro inválido, " : "bairros inválidos, ");
    }

    private String messageQtdeCepInvalido() {
        if (Objects.isNull(qtdeCepInvalido)) {
            return "";
        }
        return qtdeCepInvalido +
                " " +
                (qtdeCepInvalido == 1L ? "CEP inválido, " : "CEPs inválidos, ");
    }

    private String messageQtdeCidadeInvalida() {
        if (Objects.isNull(qtdeCidadeInvalida)) {
            return "";
        }
        return qtdeCidadeInvalida +
                " " +
                (qtdeCidadeInvalida == 1L ? "cidade inválida, " : "cidades inválidas, ");
    }

    /**
     * Last phrase in the order, so its trailing separator is usually the one getInvalidMessage
     * removes.
     */
    private String messageQtdeUnidadeFederacaoInvalida() {
        if (Objects.isNull(qtdeUnidadeFederacaoInvalida)) {
            return "";
        }
        return qtdeUnidadeFederacaoInvalida +
                " " +
                (qtdeUnidadeFederacaoInvalida == 1L ? "responsável sem UF, " : "responsáveis sem UF, ");
    }

}
