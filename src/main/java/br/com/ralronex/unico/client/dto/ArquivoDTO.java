package br.com.ralronex.unico.client.dto;

import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.unico.client.domain.TipoArquivoEnum;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.time.LocalDate;
import java.util.Map;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A file kept by the Único file storage: its metadata (name, owner, type, module, folder, media type, path, size) and free-form metadata entries.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class ArquivoDTO {

    private Long id;

    private String nome;

    private UUID usuario;

    private TipoArquivoEnum tipo;

    private Modulo modulo;

    private String diretorio;

    private LocalDate data;

    private String mimeType;

    private String fullPath;

    private Long tamanho;

    private Map<String, String> metadados;

    /**
     * Path of the file as first stored (before a signed copy replaces it); set by the storage.
     */
    private String fullPathOriginal;

    public ArquivoDTO(Long id, String nome, UUID usuario, TipoArquivoEnum tipo, Modulo modulo, String diretorio,
                      LocalDate data, String mimeType, String fullPath, Long tamanho, Map<String, String> metadados) {
        this(id, nome, usuario, tipo, modulo, diretorio, data, mimeType, fullPath, tamanho, metadados, null);
    }
}
