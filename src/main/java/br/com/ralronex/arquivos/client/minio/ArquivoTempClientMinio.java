package br.com.ralronex.arquivos.client.minio;

import br.com.ralronex.arquivos.client.ArquivoTempClient;
import br.com.ralronex.arquivos.domain.Arquivo;
import br.com.ralronex.arquivos.domain.request.ArquivoDownloadRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoNovoRequest;
import br.com.ralronex.arquivos.domain.response.ArquivoUrl;

import io.minio.MinioClient;

/**
 * Client MINIO dos arquivos temporários: as mesmas operações do {@link ArquivoClientMinio}, no bucket temporário.
 * Não é um {@code ArquivoClient}, para não concorrer com o client principal na injeção.
 */
public class ArquivoTempClientMinio implements ArquivoTempClient {

    private final ArquivoClientMinio delegate;

    /**
     * @param minioClient    cliente do MINIO
     * @param bucketTempName padrão do nome do bucket temporário, recebendo o id do tenant
     */
    public ArquivoTempClientMinio(final MinioClient minioClient, final String bucketTempName) {
        this.delegate = new ArquivoClientMinio(minioClient, bucketTempName);
    }

    @Override
    public Arquivo criarArquivo(final ArquivoNovoRequest arquivoNovoRequest) {
        return delegate.criarArquivo(arquivoNovoRequest);
    }

    @Override
    public ArquivoUrl gerarUrlParaGet(final ArquivoDownloadRequest arquivoDownloadRequest) {
        return delegate.gerarUrlParaGet(arquivoDownloadRequest);
    }
}
