package br.com.ralronex.arquivos.domain.request;

import static java.util.Objects.isNull;
import static java.util.Objects.requireNonNull;

import br.com.ralronex.arquivos.domain.support.ContentType;
import br.com.ralronex.arquivos.domain.support.Tenant;
import br.com.ralronex.console.dto.Modulo;

import java.io.InputStream;

import lombok.Data;

/**
 * Classe responsável por receber o requisição para a criação de um arquivo.
 */
@Data
public class ArquivoNovoRequest {

    /**
     * {@link Tenant} em que o arquivo será criado
     */
    private final Tenant tenant;

    /**
     * {@link Modulo} em que o arquivo será criado
     */
    private final Modulo modulo;

    /**
     * Nome do arquivo. Exemplo: test.pdf
     */
    private final String fileName;

    /**
     * Caminho do arquivo dentro do módulo (concatenado ao nome do módulo). Exemplo: /docs
     */
    private final String filePath;

    /**
     * Content do arquivo
     */
    private final InputStream content;

    /**
     * Tipo do arquivo
     */
    private final ContentType contentType;

    /**
     * Private, so instances come only from Builder.build(), which enforces the null checks.
     */
    private ArquivoNovoRequest(final Tenant tenant, final Modulo modulo, final String fileName, final String filePath, final InputStream content, final ContentType contentType) {
        this.tenant = tenant;
        this.modulo = modulo;
        this.fileName = fileName;
        this.filePath = filePath;
        this.content = content;
        this.contentType = contentType;
    }

    /**
     * Cria uma instancia de {@link ArquivoNovoRequest.Builder}
     *
     * @param tenant {@link Tenant}
     * @param modulo {@link Modulo}
     * @return um {@link ArquivoNovoRequest.Builder}
     */
    public static ArquivoNovoRequest.Builder builder(final Tenant tenant, final Modulo modulo) {
        return new ArquivoNovoRequest.Builder(tenant, modulo);
    }

    /**
     * Tenant and modulo are fixed when the builder is created. The other fields are set by chained
     * calls, and a later call replaces an earlier value.
     */
    public static class Builder {

        private final Tenant tenant;
        private final Modulo modulo;
        private String fileName;
        private String filePath;
        private InputStream content;
        private ContentType contentType;

        private Builder(final Tenant tenant, final Modulo modulo) {
            this.tenant = tenant;
            this.modulo = modulo;
        }

        public ArquivoNovoRequest.Builder fileName(final String fileName) {
            this.fileName = fileName;
            return this;
        }

        public ArquivoNovoRequest.Builder filePath(final String filePath) {
            this.filePath = filePath;
            return this;
        }

        public ArquivoNovoRequest.Builder content(final InputStream content) {
            this.content = content;
            return this;
        }

        public ArquivoNovoRequest.Builder contentType(final ContentType contentType) {
            this.contentType = contentType;
            return this;
        }

        /**
         * Cria uma instancia de {@link ArquivoNovoRequest}.
         *
         * @throws NullPointerException caso o tenant, modulo, nome ou content sejam nulos
         * @return Um {@link ArquivoNovoRequest}
         */
        public ArquivoNovoRequest build() {
            // builder() does not validate, so the null checks for tenant and modulo happen only
            // here. The content stream is held, not read; it is consumed later by the upload.
            requireNonNull(tenant, "O tenant n\u00e3o pode ser nulo");
            requireNonNull(modulo, "O m\u00f3dulo n\u00e3o pode ser nulo");
            requireNonNull(fileName, "O nome do arquivo n\u00e3o pode ser nulo");
            requireNonNull(content, "O arquivo n\u00e3o pode ser nulo");
            // The type is inferred from the file name only when none was given. The inferred value
            // is stored in the builder, so a later build() reuses it even if fileName changed in
            // between.
            if (isNull(contentType)) {
                this.contentType = ContentType.fromExtension(fileName);
            }
            return new ArquivoNovoRequest(tenant, modulo, fileName, filePath, content, contentType);
        }
    }

}
