/*
 * Immutable holder for the endpoint URL, login, password and webhook retry limit.
 */
package br.com.ralronex.tributos.dto.integracaobranef;

public record BranefCredenciaisDTO(
        String urlBase,
        String login,
        String senha,
        int maxTentativasWebhook) {
}
