/*
 * Stores and serves tenant files in MinIO, with each tenant getting its own bucket whose name
 * buildBucketName derives from the tenant id. The create, update and presign-upload paths all
 * ensure the bucket exists, build the same upload headers and write or sign an object key; new
 * keys come from buildObjectName and end in a fresh UUID. buscarArquivo stats and opens an object,
 * and removerArquivo reuses it as an existence check before deleting. The wrapped MinioClient and
 * the optional bucket-name template are the only shared state, and both are fixed at construction.
 */
package br.com.ralronex.arquivos.client.minio;

import br.com.ralronex.arquivos.client.ArquivoClient;
import br.com.ralronex.arquivos.domain.Arquivo;
import br.com.ralronex.arquivos.domain.request.ArquivoDownloadRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoFindRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoNovoRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoRemocaoRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoUpdateRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoUploadRequest;
import br.com.ralronex.arquivos.domain.response.ArquivoContent;
import br.com.ralronex.arquivos.domain.response.ArquivoUrl;
import br.com.ralronex.arquivos.domain.support.ContentType;
import br.com.ralronex.arquivos.domain.support.Tenant;
import br.com.ralronex.console.dto.Modulo;

import io.minio.MinioClient;
import io.minio.ObjectStat;
import io.minio.errors.ErrorResponseException;
import io.minio.http.Method;

import java.io.InputStream;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementação do client do MINIO para Arquivos.
 */
public class ArquivoClientMinio implements ArquivoClient {

    /**
     * Object keys always use a forward slash, so keys are the same on every operating system;
     * updateArquivo splits keys on this same separator.
     */
    protected static final String SEPARATOR = "/";
    
    private final Logger logger = LoggerFactory.getLogger(ArquivoClientMinio.class);
    private final MinioClient minioClient;
    /**
     * Optional String.format template with a single %s slot that receives the lowercased tenant
     * id; null or empty selects the default pattern in buildBucketName.
     */
    private final String bucketName;

    /**
     * Passa o cliente do MINIO para fazer as requisições de integração com o mesmo.
     *
     * @param minioClient Client que faz requisições ao MINIO
     */
    public ArquivoClientMinio(MinioClient minioClient, String bucketName) {
        this.minioClient = minioClient;
        this.bucketName = bucketName;
    }

    public ArquivoClientMinio(MinioClient minioClient) {
        // The empty name makes every bucket follow the default per-tenant pattern.
        this(minioClient, "");
    }

    /** {@inheritDoc} */
    @Override
    @SneakyThrows
    public Arquivo updateArquivo(ArquivoUpdateRequest arquivo) {
        final String bucketNameUpdate = buildBucketName(arquivo.getTenant());
        // The id is the text after the last slash of the full path; for "abc/docs/3f2a…" it parses
        // "3f2a…". A path with no slash makes lastIndexOf return -1 and substring throw, and a
        // non-UUID tail makes fromString throw.
        final UUID id = UUID.fromString(
                arquivo.getFileFullPath().substring(arquivo.getFileFullPath().lastIndexOf(SEPARATOR))
                        .replace(SEPARATOR, ""));

        createBucketIfNotExists(bucketNameUpdate);

        final Map<String, String> headerMap = buildHeadersForUpload(
                arquivo.getFileName(),
                arquivo.getContentType()
        );

        logger.info("Preparando para fazer update do arquivo {}", arquivo.getFileName());
        // Writes to the exact key given, overwriting any object already there; the size passed is
        // whatever available() reports on the stream at this moment.
        minioClient.putObject(
                bucketNameUpdate,
                arquivo.getFileFullPath(),
                arquivo.getContent(),
                arquivo.getContent().available(),
                headerMap);

        logger.info("Upload realizado com update para o arquivo {}", arquivo.getFileName());

        // The returned timestamp is the local time of this call, not a value read from the
        // storage.
        return new Arquivo(id, arquivo.getFileName(), arquivo.getFileFullPath(), LocalDateTime.now());
    }

    /** {@inheritDoc} */
    @Override
    @SneakyThrows
    public Arquivo criarArquivo(ArquivoNovoRequest arquivoNovoRequest) {
        final String bucketNameCriar = buildBucketName(arquivoNovoRequest.getTenant());
        final UUID id = UUID.randomUUID();

        createBucketIfNotExists(bucketNameCriar);

        final Map<String, String> headerMap = buildHeadersForUpload(
                arquivoNovoRequest.getFileName(),
                arquivoNovoRequest.getContentType()
        );

        logger.info("Preparando para fazer upload do arquivo {}", arquivoNovoRequest.getFileName());
        // The key is generated here, before the write, so it is the same value returned to the
        // caller as the full path.
        final String fullPath = buildObjectName(arquivoNovoRequest.getModulo(), arquivoNovoRequest.getFilePath(), id);
        minioClient.putObject(
                bucketNameCriar,
                fullPath,
                arquivoNovoRequest.getContent(),
                arquivoNovoRequest.getContent().available(),
                headerMap);

        logger.info("Upload realizado com sucesso para o arquivo {}", arquivoNovoRequest.getFileName());

        return new Arquivo(id, arquivoNovoRequest.getFileName(), fullPath, LocalDateTime.now());
    }

    /** {@inheritDoc} */
    @Override
    @SneakyThrows
    public void removerArquivo(ArquivoRemocaoRequest arquivoRemocaoRequest) {
        final String bucketNameRemove = buildBucketName(arquivoRemocaoRequest.getTenant());
        // Lookup opens a download stream; it serves only as an existence check here.
        final Optional<ArquivoContent> arquivoExistente = buscarArquivo(ArquivoFindRequest
                .create(arquivoRemocaoRequest.getTenant(), arquivoRemocaoRequest.getFullPath()));

        // A missing bucket or object ends the call with a warning rather than an exception.
        if (!arquivoExistente.isPresent()) {
            logger.warn("O arquivo {}/{} não existe. Não será possível removê-lo",
                    bucketNameRemove, arquivoRemocaoRequest.getFullPath());
            return;
        }

        // Closes the stream opened by the lookup so its connection is released before deleting.
        arquivoExistente.get().getContent().close();

        logger.debug("Iniciando remoção do arquivo {} ", arquivoRemocaoRequest.getFullPath());
        minioClient.removeObject(bucketNameRemove, arquivoRemocaoRequest.getFullPath());
        logger.debug("Finalizando remoção do arquivo {} ", arquivoRemocaoRequest.getFullPath());

    }

    /** {@inheritDoc} */
    @Override
    @SneakyThrows
    public Optional<ArquivoContent> buscarArquivo(ArquivoFindRequest arquivoFindRequest) {
        final String bucketNameBuscar = buildBucketName(arquivoFindRequest.getTenant());

        if (!bucketExists(bucketNameBuscar)) {
            logger.warn("O bucket {} não existe para pesquisar o arquivo {}", bucketNameBuscar, arquivoFindRequest.getFullPath());
            return Optional.empty();
        }

        try {
            // statObject supplies the content type and raises the not-found error before any
            // stream is opened.
            final ObjectStat objectStat = minioClient.statObject(bucketNameBuscar, arquivoFindRequest.getFullPath());
            // The returned stream is open and owned by the caller, who must close it.
            final InputStream content = minioClient.getObject(bucketNameBuscar, arquivoFindRequest.getFullPath());

            final ArquivoContent arquivoContent = new ArquivoContent();
            arquivoContent.setContent(content);
            arquivoContent.setContentType(objectStat.contentType());
            arquivoContent.setFullPath(arquivoFindRequest.getFullPath());

            return Optional.of(arquivoContent);
        } catch (ErrorResponseException ex) {
            // A missing object becomes an empty result; any other error response, and any other
            // exception, propagates unchecked through @SneakyThrows.
            switch (ex.errorResponse().errorCode()) {
            case NO_SUCH_KEY:
            case NO_SUCH_OBJECT:
                logger.error("Não foi possível encontrar o objeto {} no bucket {}", arquivoFindRequest.getFullPath(), bucketNameBuscar);
                break;
            default:
                logger.error("Erro desconhecido ao pesquisar objeto {} no bucket {}. {}", arquivoFindRequest.getFullPath(), bucketNameBuscar, ex.getMessage());
                throw ex;
            }
        }

        return Optional.empty();
    }

    /** {@inheritDoc} */
    @Override
    @SneakyThrows
    public ArquivoUrl gerarUrlParaUpload(ArquivoUploadRequest arquivoUploadRequest) {
        final String bucketNameUpload = buildBucketName(arquivoUploadRequest.getTenant());
        final UUID id = UUID.randomUUID();
        // The key is fixed before signing and returned in ArquivoUrl so the caller knows where the
        // uploaded file will land.
        final String objectName = buildObjectName(arquivoUploadRequest.getModulo(), arquivoUploadRequest.getFilePath(), id);

        createBucketIfNotExists(bucketNameUpload);

        final Map<String, String> reqParams = buildHeadersForUpload(
                arquivoUploadRequest.getFileName(),
                arquivoUploadRequest.getContentType());

        // The upload headers are passed as the request parameters of the signed PUT URL, which
        // expires after the requested time.
        final String urlPreassinalada = minioClient.getPresignedObjectUrl(
                Method.PUT,
                bucketNameUpload,
                objectName,
                arquivoUploadRequest.getTempoExpiracaoUrl(),
                reqParams);

        return new ArquivoUrl(urlPreassinalada, objectName, LocalDateTime.now());
    }

    /** {@inheritDoc} */
    @Override
    @SneakyThrows
    public ArquivoUrl gerarUrlParaGet(ArquivoDownloadRequest arquivoDownloadRequest) {

        final String bucketNameDownload = buildBucketName(arquivoDownloadRequest.getTenant());

        // The bucket is created even for a download; the object itself is not checked, so a URL
        // can be issued for a key that does not exist.
        createBucketIfNotExists(bucketNameDownload);

        final Map<String, String> reqParams = buildHeadersForDownload(arquivoDownloadRequest);

        final String urlPreassinalada = minioClient.presignedGetObject(
                bucketNameDownload,
                arquivoDownloadRequest.getFullPath(),
                arquivoDownloadRequest.getTempoExpiracaoUrl(),
                reqParams);

        return new ArquivoUrl(urlPreassinalada, arquivoDownloadRequest.getFullPath(), LocalDateTime.now());
    }

    /**
     * Builds the response-content-disposition override for the signed GET. Returns null when
     * neither the file name nor the disposition is set; with type attachment and name a.pdf the
     * value is attachment; filename="a.pdf", with only the type it is attachment, and with only
     * the name it is filename="a.pdf".
     */
    private Map<String, String> buildHeadersForDownload(ArquivoDownloadRequest arquivoDownloadRequest) {
        boolean hasFilename = Objects.nonNull(arquivoDownloadRequest.getFileName());
        boolean hasContentDisposition = Objects.nonNull(arquivoDownloadRequest.getContentDisposition());

        if (!hasFilename && !hasContentDisposition)
            return null;

        String value = "";
        if (hasFilename && hasContentDisposition)
            value = String.format("%s; filename=\"%s\"",
                    arquivoDownloadRequest.getContentDisposition().getType(),
                    arquivoDownloadRequest.getFileName());
        else if (hasContentDisposition)
            value = String.format("%s",
                    arquivoDownloadRequest.getContentDisposition().getType());
        else
            value = String.format("filename=\"%s\"",
                    arquivoDownloadRequest.getFileName());

        final Map<String, String> reqParams = new HashMap<>();
        reqParams.put("response-content-disposition", value);
        return reqParams;
    }

    /**
     * Returns an empty map when both arguments are null; the file name is stored as user metadata
     * (x-amz-meta-original-name) and the content type as the Content-Type header.
     */
    private Map<String, String> buildHeadersForUpload(
            String fileName,
            ContentType contentType) {

        final Map<String, String> headerMap = new HashMap<>();
        Optional.ofNullable(fileName).ifPresent(fn -> {
            headerMap.put("x-amz-meta-original-name", fn);
        });

        Optional.ofNullable(contentType).ifPresent(ct -> {
            headerMap.put("Content-Type", ct.getType());
        });

        return headerMap;
    }

    /**
     * Cria o bucket caso ele não exista.
     *
     * @param bucketName Nome do bucket.
     */
    @SneakyThrows
    protected void createBucketIfNotExists(String bucketName) {
        // Check and create are two separate calls to the server.
        if (!bucketExists(bucketName))
            minioClient.makeBucket(bucketName);
    }

    /**
     * Verifica se um determinado bucket já existe ou não.
     *
     * @param bucketName Nome a ser verificado do bucket.
     * @return Se o bucket existe ou não.
     */
    @SneakyThrows
    protected Boolean bucketExists(String bucketName) {
        // The boxed result from the client is logged and returned as is.
        final Boolean bucketExists = minioClient.bucketExists(bucketName);
        logger.debug("O bucket {} existe? {}", bucketName, bucketExists);
        return bucketExists;
    }

    private String buildBucketName(Tenant tenant) {
        // With a template such as files-%s, tenant ACME gives files-acme; without one, the same
        // tenant gives oxy-acme-s3.
        if (Objects.nonNull(bucketName) && !bucketName.isEmpty())
            return String.format(bucketName, tenant.getId().toLowerCase(Locale.ROOT));
        else
            return String.format("oxy-%s-s3", tenant.getId().toLowerCase(Locale.ROOT));
    }

    /**
     * Joins the lowercased module name, filePath as given and the id: module ABC with filePath
     * "/docs" gives "abc/docs/<id>", and a null filePath gives "abc/<id>"; filePath needs its own
     * leading slash to form a separate segment.
     */
    private String buildObjectName(Modulo modulo, String filePath, UUID id) {
        return
            modulo.name().toLowerCase(Locale.ROOT)
            + Optional.ofNullable(filePath).orElse("")
            + SEPARATOR
            + id.toString();
    }

}
