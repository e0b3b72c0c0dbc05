/*
 * Copies the id and idArquivoUnico of a Documento into a new Lombok @Data DTO through the static
 * from factory.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Documento;

import java.util.Optional;

import lombok.Data;

@Data
public class DocumentoArquivoUnicoDTO {

    private Long id;

    private Long idArquivoUnico;

    /**
     * A null documento fails on the first getter; null ids are skipped, leaving those fields null.
     */
    public static DocumentoArquivoUnicoDTO from(Documento documento){
        final var documentoArquivoUnicoDTO = new DocumentoArquivoUnicoDTO();
        Optional.ofNullable(documento.getId()).ifPresent(documentoArquivoUnicoDTO::setId);
        Optional.ofNullable(documento.getIdArquivoUnico()).ifPresent(documentoArquivoUnicoDTO::setIdArquivoUnico);
        return documentoArquivoUnicoDTO;
    }

}
