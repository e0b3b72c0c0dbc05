package br.com.ralronex.arquivos.domain.response;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * URL pré-assinada de acesso a um arquivo do storage, com o caminho do arquivo e a data em que foi gerada.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ArquivoUrl {

    /**
     * URL pré-assinada
     */
    private String urlAssinada;

    /**
     * Caminho completo (chave do objeto) do arquivo no bucket
     */
    private String fullPath;

    /**
     * Data em que a URL foi gerada
     */
    private LocalDateTime dataCriacao;
}
