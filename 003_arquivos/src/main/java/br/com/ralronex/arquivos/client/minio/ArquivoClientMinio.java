/*
 * Stores, reads and deletes files in MinIO and issues presigned upload and download URLs, with one
 * bucket per tenant and module pair. Each method first derives the bucket name with
 * buildBucketName and then calls the injected MinioClient. Creation and upload-URL generation use
 * a fresh random UUID as the object key and create the bucket on demand. Removal first looks the
 * object up through buscarArquivo. Checked exceptions from the client escape unchecked through
 * @SneakyThrows.
 */
package br.com.ralronex.arquivos.client.minio;

import br.com.ralronex.arquivos.client.ArquivoClient;
import br.com.ralronex.arquivos.domain.Arquivo;
import br.com.ralronex.arquivos.domain.request.ArquivoFindRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoNovoRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoRemocaoRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoUploadRequest;
import br.com.ralronex.arquivos.domain.response.ArquivoContent;
import br.com.ralronex.arquivos.domain.response.ArquivoUrl;
import br.com.ralronex.arquivos.domain.support.Modulo;
import br.com.ralronex.arquivos.domain.support.Tenant;

import io.minio.MinioClient;
import io.minio.ObjectStat;
import io.minio.errors.ErrorResponseException;

import java.io.InputStream;
import java.time.LocalDateTime;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe responsável por implementar as chamadas para a lib do MINIO
 */
public class ArquivoClientMinio implements ArquivoClient {

    private final Logger LOGGER = LoggerFactory.getLogger(ArquivoClientMinio.class);

    private final MinioClient minioClient;

    public ArquivoClientMinio(MinioClient minioClient) {
        this.minioClient = minioClient;
    }

    @SneakyThrows
    @Override
    public Arquivo criarArquivo(final ArquivoNovoRequest arquivoNovoRequest) {
        final String bucketName = buildBucketName(arquivoNovoRequest.getTenant(), arquivoNovoRequest.getModulo());
        // The object key is this random UUID, not the file name, so callers must keep the returned
        // id to reach the file again.
        final UUID id = UUID.randomUUID();
        // The bucket is created before the put, so the first upload for a new tenant and module
        // pair has a bucket to write into.
        createBucketIfNotExists(bucketName);
        LOGGER.info("Preparando para fazer upload do arquivo {}", arquivoNovoRequest.getNome());
        // The content type's MIME string is stored as object metadata, and buscarArquivo later
        // reads it back through statObject.
        minioClient.putObject(bucketName, id.toString(), arquivoNovoRequest.getContent(), arquivoNovoRequest.getContentType().getType());
        LOGGER.info("Upload realizado com sucesso para o arquivo {}", arquivoNovoRequest.getNome());
        // The timestamp is the local time when the method returns, not a time reported by the
        // server.
        return new Arquivo(id, arquivoNovoRequest.getNome(), LocalDateTime.now());
    }

    @SneakyThrows
    @Override
    public void removerArquivo(final ArquivoRemocaoRequest arquivoRemocaoRequest) {
        final String bucketName = buildBucketName(arquivoRemocaoRequest.getTenant(), arquivoRemocaoRequest.getModulo());
        // The existence check reuses the full lookup, which opens a content stream as a side
        // effect.
        final Optional<ArquivoContent> arquivoExistente = buscarArquivo(ArquivoFindRequest.create(arquivoRemocaoRequest.getTenant(),
            arquivoRemocaoRequest.getModulo(),
            arquivoRemocaoRequest.getId()));
        // A missing bucket or object only logs a warning and returns, so removing an absent file
        // does not fail.
        if(!arquivoExistente.isPresent()) {
            LOGGER.warn("O arquivo {}/{} n\u00e3o existe. N\u00e3o ser\u00e1 poss\u00edvel remov\u00ea-lo", bucketName, arquivoRemocaoRequest.getId());
            return;
        }
        // Only presence was needed, so the stream opened by the lookup is closed here and is not
        // left open.
        arquivoExistente.get().getContent().close();
        LOGGER.debug("Iniciando remo\u00e7\u00e3o do arquivo com id {} ", arquivoRemocaoRequest.getId().toString());
        minioClient.removeObject(bucketName, arquivoRemocaoRequest.getId().toString());
        LOGGER.debug("Finalizando remo\u00e7\u00e3o do arquivo com id {} ", arquivoRemocaoRequest.getId().toString());
    }

    @SneakyThrows
    @Override
    public Optional<ArquivoContent> buscarArquivo(final ArquivoFindRequest arquivoFindRequest) {
        final String bucketName = buildBucketName(arquivoFindRequest.getTenant(), arquivoFindRequest.getModulo());
        // Checking the bucket first turns a missing bucket into an empty result instead of a
        // server error.
        if(!bucketExists(bucketName)) {
            LOGGER.warn("O bucket {} n\u00e3o existe para pesquisar o arquivo {}", bucketName, arquivoFindRequest.getId().toString());
            return Optional.empty();
        }
        try {
            // statObject runs first to get the content type, and a missing object fails here
            // before getObject opens any stream.
            final ObjectStat objectStat = minioClient.statObject(bucketName, arquivoFindRequest.getId().toString());
            // Ownership of this open stream passes to the caller through ArquivoContent, and the
            // caller must close it.
            final InputStream content = minioClient.getObject(bucketName, arquivoFindRequest.getId().toString());
            final ArquivoContent arquivoContent = new ArquivoContent();
            arquivoContent.setContent(content);
            arquivoContent.setId(arquivoFindRequest.getId());
            arquivoContent.setContentType(objectStat.contentType());
            return Optional.of(arquivoContent);
        } catch (final ErrorResponseException ex) {
            // A missing object ends in an empty Optional; any other error code is rethrown. Other
            // exceptions escape unchecked through @SneakyThrows.
            switch (ex.errorResponse().errorCode()) {
                case NO_SUCH_KEY:
                case NO_SUCH_OBJECT:
                    LOGGER.error("N\u00e3o foi poss\u00edvel encontrar o objeto {} no bucket {}", arquivoFindRequest.getId(), bucketName);
                    break;
                default:
                    LOGGER.error("Erro desconhecido ao pesquisar objeto {}/{}. {}", arquivoFindRequest.getId(), bucketName, ex.getMessage());
                    throw ex;
            }
        }
        // Reached only after the break for a missing key or object.
        return Optional.empty();
    }

    @SneakyThrows
    @Override
    public ArquivoUrl gerarUrlParaUpload(final ArquivoUploadRequest arquivoUploadRequest) {
        final String bucketName = buildBucketName(arquivoUploadRequest.getTenant(), arquivoUploadRequest.getModulo());
        final UUID id = UUID.randomUUID();
        createBucketIfNotExists(bucketName);
        // The object is created only when a client actually PUTs to this URL before the expiry
        // taken from the request.
        final String urlPreassinalada = minioClient.presignedPutObject(bucketName, id.toString(), arquivoUploadRequest.getTempoExpiracao());
        return new ArquivoUrl(id, urlPreassinalada, LocalDateTime.now());
    }

    @SneakyThrows
    @Override
    public ArquivoUrl gerarUrlParaGet(ArquivoFindRequest arquivoFindRequest) {
        final String bucketName = buildBucketName(arquivoFindRequest.getTenant(), arquivoFindRequest.getModulo());
        // The bucket is created even for a download URL, and the object's existence is not
        // checked. The library's default expiry applies because none is passed.
        createBucketIfNotExists(bucketName);
        final String urlPreassinalada = minioClient.presignedGetObject(bucketName, arquivoFindRequest.getId().toString());
        return new ArquivoUrl(arquivoFindRequest.getId(), urlPreassinalada, LocalDateTime.now());
    }

    @SneakyThrows
    protected void createBucketIfNotExists(String bucketName) {
        if (!bucketExists(bucketName)) {
            minioClient.makeBucket(bucketName);
        }
    }

    @SneakyThrows
    protected Boolean bucketExists(final String bucketName) {
        final Boolean bucketExists = minioClient.bucketExists(bucketName);
        LOGGER.debug("O bucket {}, existe ? {}", bucketName, bucketExists);
        return bucketExists;
    }

    /**
     * Example: tenant id "T01" and a module constant EXEMPLO give "oxy-t01-exemplo". Objects are
     * only found again if this mapping stays the same. Lowercasing uses the root locale.
     */
    private String buildBucketName(final Tenant tenant, final Modulo modulo) {
        final Locale locale = Locale.ROOT;
        return String.format("oxy-%s-%s", tenant.getId().toLowerCase(locale), modulo.name().toLowerCase(locale));
    }

}
