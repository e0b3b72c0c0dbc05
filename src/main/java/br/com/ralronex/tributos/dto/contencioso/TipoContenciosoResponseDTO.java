/*
 * Turns a TipoContencioso entity into a flat response object through the static factory `of`,
 * which copies each flag and text field one by one. The nested document type and subject are
 * converted by their own DTO factories. Lombok generates the no-argument constructor, getters,
 * setters, equals, hashCode and toString, and makes every field private.
 */
package br.com.ralronex.tributos.dto.contencioso;

import br.com.ralronex.tributos.domain.TipoContencioso;
import br.com.ralronex.tributos.dto.DocumentoTipoDTO;

import javax.validation.constraints.NotNull;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE)
@NoArgsConstructor
@Data
public class TipoContenciosoResponseDTO {
    /**
     * `of` fills this from the entity's id, the same source as `id`, so the two always hold equal
     * values after conversion.
     */
    Long tipo;

    Long id;

    /**
     * The constraint is checked only when a Bean Validation validator runs on the object; `of`
     * copies a null description without complaint.
     */
    @NotNull(message = "Descrição é obrigatória")
    String descricao;

    /**
     * `of` fills this from the entity's `getAtivo` flag.
     */
    Boolean situacao;

    Boolean emiteDocumento;

    Boolean geraProtocolo;

    Boolean cancelamentoParcial;

    Boolean cancelamentoAutomatico;

    Boolean cancelamentoParcialRecAdm;

    Boolean habilitaDeferimentoContenciosoParcial;

    /**
     * Starts as an empty instance; `of` replaces it with whatever `DocumentoTipoDTO.of` returns.
     */
    DocumentoTipoDTO tipoDocumento = new DocumentoTipoDTO();

    AssuntoTipoContenciosoDTO assunto = new AssuntoTipoContenciosoDTO();

    public static TipoContenciosoResponseDTO of(TipoContencioso tipoContencioso) {
        final TipoContenciosoResponseDTO tipoContenciosoResponseDTO = new TipoContenciosoResponseDTO();

        tipoContenciosoResponseDTO.setTipo(tipoContencioso.getId());
        tipoContenciosoResponseDTO.setId(tipoContencioso.getId());
        tipoContenciosoResponseDTO.setDescricao(tipoContencioso.getDescricao());
        tipoContenciosoResponseDTO.setSituacao(tipoContencioso.getAtivo());
        tipoContenciosoResponseDTO.setEmiteDocumento(tipoContencioso.getEmiteDocumento());
        tipoContenciosoResponseDTO.setGeraProtocolo(tipoContencioso.getGeraProtocolo());
        tipoContenciosoResponseDTO.setCancelamentoParcial(tipoContencioso.getCancelamentoParcial());
        tipoContenciosoResponseDTO.setCancelamentoAutomatico(tipoContencioso.getCancelamentoAutomatico());
        tipoContenciosoResponseDTO.setCancelamentoParcialRecAdm(tipoContencioso.getCancelamentoParcialRecAdm());
        tipoContenciosoResponseDTO.setHabilitaDeferimentoContenciosoParcial(tipoContencioso.getHabilitaDeferimentoContenciosoParcial());
        tipoContenciosoResponseDTO.setTipoDocumento(DocumentoTipoDTO.of(tipoContencioso.getTipoDocumento()));
        // The subject is taken from the entity's `getAssuntoProtocolo`.
        tipoContenciosoResponseDTO.setAssunto(AssuntoTipoContenciosoDTO.of(tipoContencioso.getAssuntoProtocolo()));

        return tipoContenciosoResponseDTO;
    }
}
