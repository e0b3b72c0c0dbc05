/*
 * Packs a print result. The short factories fill only the URL, and optionally the id, leaving the
 * document fields null, while the long one fills every field.
 */
package br.com.ralronex.tributos.dto;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The answer to a print request: the URL the printed file is fetched from and, for documents, the document's
 * id and identification.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ImpressaoDTO {

    private Long id;

    private String url;

    private LocalDate dataEmissao;

    private String codigoValidacao;

    private Long entidade;

    private Long exercicio;

    private Long tipoDocumento;

    private Long documento;

    public static ImpressaoDTO from(String url) {
        ImpressaoDTO dto = new ImpressaoDTO();
        dto.setUrl(url);
        return dto;
    }

    public static ImpressaoDTO from(Long id, String url) {
        ImpressaoDTO dto = from(url);
        dto.setId(id);
        return dto;
    }

    public static ImpressaoDTO from(Long id, String url, LocalDate dataEmissao, String codigoValidacao, Long entidade,
                                    Long exercicio, Long tipoDocumento, Long documento) {
        // Arguments go to the Lombok constructor in field declaration order. Several are Long, so
        // reordering the fields would swap values without a compile error.
        return new ImpressaoDTO(id, url, dataEmissao, codigoValidacao, entidade, exercicio, tipoDocumento, documento);
    }

}
