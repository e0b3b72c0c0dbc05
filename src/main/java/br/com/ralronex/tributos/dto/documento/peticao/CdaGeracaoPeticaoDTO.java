/*
 * Lombok-generated data holder pairing a document id with a pessoa value.
 */
package br.com.ralronex.tributos.dto.documento.peticao;

import lombok.Data;

@Data
public class CdaGeracaoPeticaoDTO {

    private Long idDocumento;
    private Long pessoa;
}
