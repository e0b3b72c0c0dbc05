/*
 * Enumerates document validation states; each constant carries a display label, read through the
 * Lombok-generated getDescricao().
 */
package br.com.ralronex.lib.painel.dto.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum StatusValidacacaoDocumento {
    PENDENTE("Pendente"),
    APROVADO("Aprovado"),
    REJEITADO("Rejeitado"),
    SOLICITADO_REENVIO("Solicitado Reenvio");
    private final String descricao;
}
