package br.com.ralronex.arquivos.domain.request;

import static java.util.Objects.requireNonNull;

import br.com.ralronex.arquivos.domain.support.ContentDisposition;
import br.com.ralronex.arquivos.domain.support.Tenant;

import java.util.Optional;

import lombok.Data;

/**
 * Classe responsável por receber o request de geração de uma URL de download de um arquivo.
 */
@Data
public class ArquivoDownloadRequest {

    /**
     * Default URL expiry in seconds (120 s = 2 min).
     */
    private static final Integer TEMPO_EXPIRACAO_PADRAO = 120;

    /**
     * Tenant do arquivo
     */
    private final Tenant tenant;

    /**
     * Caminho completo (chave) do arquivo no storage
     */
    private final String fullPath;

    /**
     * Tempo de expiração da URL em segundos
     */
    private final Integer tempoExpiracaoUrl;

    /**
     * Disposição do download (inline ou attachment); nula mantém a gravada no objeto
     */
    private final ContentDisposition contentDisposition;

    /**
     * Nome com que o arquivo será baixado; nulo mantém o gravado no objeto
     */
    private final String fileName;

    private ArquivoDownloadRequest(final Tenant tenant, final String fullPath, final Integer tempoExpiracaoUrl,
            final ContentDisposition contentDisposition, final String fileName) {
        this.tenant = tenant;
        this.fullPath = fullPath;
        this.tempoExpiracaoUrl = tempoExpiracaoUrl;
        this.contentDisposition = contentDisposition;
        this.fileName = fileName;
    }

    /**
     * Cria uma instancia de {@link ArquivoDownloadRequest}.
     *
     * @param tenant             {@link Tenant}
     * @param fullPath           caminho completo do arquivo no storage
     * @param tempoExpiracaoUrl  tempo de expiração da URL em segundos; se nulo, usa o padrão de 120
     * @param contentDisposition disposição do download (opcional)
     * @param fileName           nome do arquivo no download (opcional)
     * @return Uma {@link ArquivoDownloadRequest}
     * @throws NullPointerException caso o tenant ou o fullPath sejam nulos
     */
    public static ArquivoDownloadRequest create(final Tenant tenant, final String fullPath, final Integer tempoExpiracaoUrl,
            final ContentDisposition contentDisposition, final String fileName) {
        requireNonNull(tenant, "O tenant n\u00e3o pode ser nulo para o download de um arquivo");
        requireNonNull(fullPath, "O caminho n\u00e3o pode ser nulo para o download de um arquivo");
        return new ArquivoDownloadRequest(tenant, fullPath,
                Optional.ofNullable(tempoExpiracaoUrl).orElse(TEMPO_EXPIRACAO_PADRAO), contentDisposition, fileName);
    }

    /**
     * Cria uma instancia de {@link ArquivoDownloadRequest} com o tempo de expiração padrão de 120 segundos.
     *
     * @param tenant   {@link Tenant}
     * @param fullPath caminho completo do arquivo no storage
     * @return Uma {@link ArquivoDownloadRequest}
     * @throws NullPointerException caso o tenant ou o fullPath sejam nulos
     */
    public static ArquivoDownloadRequest create(final Tenant tenant, final String fullPath) {
        return create(tenant, fullPath, null, null, null);
    }
}
