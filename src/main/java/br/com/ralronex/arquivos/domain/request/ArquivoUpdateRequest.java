package br.com.ralronex.arquivos.domain.request;

import static java.util.Objects.isNull;
import static java.util.Objects.requireNonNull;

import br.com.ralronex.arquivos.domain.support.ContentType;
import br.com.ralronex.arquivos.domain.support.Tenant;

import java.io.InputStream;

import lombok.Data;

/**
 * Classe responsável por receber o request de substituição do conteúdo de um arquivo existente.
 */
@Data
public class ArquivoUpdateRequest {

    /**
     * {@link Tenant} do arquivo
     */
    private final Tenant tenant;

    /**
     * Caminho completo (chave) do arquivo; o último segmento é o id do arquivo
     */
    private final String fileFullPath;

    /**
     * Nome do arquivo. Exemplo: test.pdf
     */
    private final String fileName;

    /**
     * Novo content do arquivo
     */
    private final InputStream content;

    /**
     * Tipo do arquivo
     */
    private final ContentType contentType;

    private ArquivoUpdateRequest(final Tenant tenant, final String fileFullPath, final String fileName,
            final InputStream content, final ContentType contentType) {
        this.tenant = tenant;
        this.fileFullPath = fileFullPath;
        this.fileName = fileName;
        this.content = content;
        this.contentType = contentType;
    }

    /**
     * Cria uma instancia de {@link ArquivoUpdateRequest}; sem tipo informado, ele é obtido da extensão do nome.
     *
     * @throws NullPointerException caso o tenant, o caminho, o nome ou o content sejam nulos
     * @return Um {@link ArquivoUpdateRequest}
     */
    public static ArquivoUpdateRequest create(final Tenant tenant, final String fileFullPath, final String fileName,
            final InputStream content, final ContentType contentType) {
        requireNonNull(tenant, "O tenant n\u00e3o pode ser nulo");
        requireNonNull(fileFullPath, "O caminho do arquivo n\u00e3o pode ser nulo");
        requireNonNull(fileName, "O nome do arquivo n\u00e3o pode ser nulo");
        requireNonNull(content, "O arquivo n\u00e3o pode ser nulo");
        return new ArquivoUpdateRequest(tenant, fileFullPath, fileName, content,
                isNull(contentType) ? ContentType.fromExtension(fileName) : contentType);
    }
}
