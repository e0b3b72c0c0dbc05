package br.com.ralronex.arquivos.domain;

import java.time.LocalDateTime;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Informações de um arquivo gravado no storage: id, nome original, caminho completo (chave) e data da criação.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Arquivo {

    /**
     * Id do arquivo, último segmento do caminho completo
     */
    private UUID id;

    /**
     * Nome original do arquivo. Exemplo: test.pdf
     */
    private String fileName;

    /**
     * Caminho completo (chave do objeto) do arquivo no bucket
     */
    private String fullPath;

    /**
     * Data em que o arquivo foi gravado
     */
    private LocalDateTime dataCriacao;
}
