package br.com.ralronex.arquivos.domain.response;

import java.io.InputStream;

import lombok.Data;

/**
 * Conteúdo de um arquivo lido do storage, com o seu tipo e caminho completo; quem o recebe deve fechar o content.
 */
@Data
public class ArquivoContent {

    /**
     * Caminho completo (chave do objeto) do arquivo no bucket
     */
    private String fullPath;

    /**
     * Content-Type gravado com o objeto
     */
    private String contentType;

    /**
     * Conteúdo do arquivo
     */
    private InputStream content;
}
