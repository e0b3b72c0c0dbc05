package br.com.ralronex.arquivos.domain.request;

import static java.util.Objects.isNull;
import static java.util.Objects.requireNonNull;

import br.com.ralronex.arquivos.domain.support.ContentType;
import br.com.ralronex.arquivos.domain.support.Modulo;
import br.com.ralronex.arquivos.domain.support.Tenant;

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
    private final String nome;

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
    private ArquivoNovoRequest(final Tenant tenant, final Modulo modulo, final String nome, final InputStream content, final ContentType contentType) {
        this.tenant = tenant;
        this.modulo = modulo;
        this.nome = nome;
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
        private String nome;
        private InputStream content;
        private ContentType contentType;

        private Builder(final Tenant tenant, final Modulo modulo) {
            this.tenant = tenant;
            this.modulo = modulo;
        }

        public ArquivoNovoRequest.Builder nome(final String nome) {
            this.nome = nome;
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
            requireNonNull(nome, "O nome do arquivo n\u00e3o pode ser nulo");
            requireNonNull(content, "O arquivo n\u00e3o pode ser nulo");
            // The type is inferred from the file name only when none was given. The inferred value
            // is stored in the builder, so a later build() reuses it even if nome changed in
            // between.
            if (isNull(contentType)) {
                this.contentType = ContentType.fromExtension(nome);
            }
            return new ArquivoNovoRequest(tenant, modulo, nome, content, contentType);
        }
    }

}
