package br.com.ralronex.arquivos.client;

import br.com.ralronex.arquivos.domain.Arquivo;
import br.com.ralronex.arquivos.domain.request.ArquivoDownloadRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoFindRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoNovoRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoRemocaoRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoUpdateRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoUploadRequest;
import br.com.ralronex.arquivos.domain.response.ArquivoContent;
import br.com.ralronex.arquivos.domain.response.ArquivoUrl;

import java.util.Optional;

/**
 * Interface que o client precisa implementar
 */
public interface ArquivoClient {

    /**
     * Substitui o conteúdo de um arquivo existente, mantendo o seu caminho
     * @param arquivo Um {@link ArquivoUpdateRequest} contendo o tenant, o caminho completo, o nome, o content e o tipo do arquivo
     * @return Retorna um {@link Arquivo} contendo informaçoes do objeto atualizado no bucket
     */
    Arquivo updateArquivo(ArquivoUpdateRequest arquivo);

    /**
     * Cria um arquivo baseado no request
     * @param arquivoNovoRequest Um {@link ArquivoNovoRequest} contendo o {@link Tenant}, {@link Modulo}, o nome do arquivo, content e o {@link ContentType} do arquivo
     * @return Retorna um {@link Arquivo} contendo informaçoes do objeto criado no bucket
     */
    Arquivo criarArquivo(ArquivoNovoRequest arquivoNovoRequest);

    /**
     * Remove um arquivo baseado no request
     * @param arquivoRemocaoRequest Um {@link ArquivoRemocaoRequest} contendo o tenant e o caminho completo do arquivo
     */
    void removerArquivo(final ArquivoRemocaoRequest arquivoRemocaoRequest);

    /**
     * Busca um arquivo
     * @param arquivoFindRequest Um {@link ArquivoFindRequest} contendo o tenant, o caminho completo e o tempo de expiração do recurso em segundos
     * @return Um {@link Optional} de {@link ArquivoContent}, vazio caso não encontre, contendo as meta-informaçoes do arquivo encontrado e o content do arquivo
     */
    Optional<ArquivoContent> buscarArquivo(ArquivoFindRequest arquivoFindRequest);

    /**
     * Gera uma URL pré-assinalada com um periodo de expiração definido para upload do arquivo pelo frontend
     * @param arquivoUploadRequest Um {@link ArquivoUploadRequest} contendo o tenant, modulo, nome do arquivo e o tempo de expiração da URL em segundos
     * @return Um {@link ArquivoUrl} contendo a url pré-assinalada, o caminho do arquivo que será criado e a data da criação
     */
    ArquivoUrl gerarUrlParaUpload(final ArquivoUploadRequest arquivoUploadRequest);

    /**
     * Gera uma URL pré-assinalada para download do arquivo pelo frontend
     * @param arquivoDownloadRequest Um {@link ArquivoDownloadRequest} contendo o tenant, o caminho completo do arquivo e, opcionalmente, o nome e a disposição do download
     * @return Um {@link ArquivoUrl} contendo a url pré-assinalada, o caminho do arquivo e a data da criação da URL
     */
    ArquivoUrl gerarUrlParaGet(final ArquivoDownloadRequest arquivoDownloadRequest);
}
