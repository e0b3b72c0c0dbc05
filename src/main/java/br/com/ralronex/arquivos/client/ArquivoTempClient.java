package br.com.ralronex.arquivos.client;

import br.com.ralronex.arquivos.domain.Arquivo;
import br.com.ralronex.arquivos.domain.request.ArquivoDownloadRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoNovoRequest;
import br.com.ralronex.arquivos.domain.response.ArquivoUrl;

/**
 * Client dos arquivos temporários (bucket próprio, separado do {@link ArquivoClient}).
 */
public interface ArquivoTempClient {

    /**
     * Grava um arquivo temporário.
     *
     * @param arquivoNovoRequest tenant, módulo, caminho, nome, content e tipo do arquivo
     * @return o {@link Arquivo} gravado
     */
    Arquivo criarArquivo(ArquivoNovoRequest arquivoNovoRequest);

    /**
     * Gera uma URL pré-assinada para download de um arquivo temporário.
     *
     * @param arquivoDownloadRequest tenant e caminho completo do arquivo
     * @return a {@link ArquivoUrl} gerada
     */
    ArquivoUrl gerarUrlParaGet(ArquivoDownloadRequest arquivoDownloadRequest);
}
