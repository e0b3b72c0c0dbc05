package br.com.ralronex.arquivos.domain.support;

import java.util.Arrays;
import java.util.Locale;

/**
 * Contém os principais tipos de Content-Type para ser utilizado na leitura de
 * um arquivo.
 * 
 */
public enum ContentType {

    APPLICATION_CSV("application/csv", "csv"),
    APPLICATION_DOC("application/msword", "doc", "docx"),
    APPLICATION_JSON("application/json", "json"),
    APPLICATION_PDF("application/pdf", "pdf"),
    APPLICATION_RAR("application/x-rar-compressed", "rar"),
    APPLICATION_XLS("application/vnd.ms-excel", "xls", "xlsx"),
    APPLICATION_XML("application/xml", "xml"),
    APPLICATION_ZIP("application/zip", "zip"),
    OCTET_STREAM("application/octet-stream", "exe", "jar"),
    TEXT_PLAIN("text/plain", "txt");

    private final String type;
    private final String[] extensions;

    private ContentType(final String type, final String... extensions) {
        this.type = type;
        this.extensions = extensions;
    }

    /**
     * Obtém o tipo do conteúdo à partir da sua extensão de arquivo.
     * 
     * @param nomeArquivo nome do arquivo a ser analisado
     * @return tipo de conteúdo à partir da sua extensão de arquivo
     */
    public static ContentType fromExtension(final String nomeArquivo) {
        // Matching follows declaration order and the first hit wins, so reordering the constants
        // can change the result for overlapping extensions.
        for (final ContentType type : ContentType.values()) {
            if (Arrays.asList(type.extensions).stream()
                    .anyMatch(ex -> nomeArquivo.toLowerCase(Locale.ROOT).endsWith(ex))) {
                return type;
            }
        }

        // Names with no known extension fall back to this type.
        return ContentType.OCTET_STREAM;
    }

    /**
     * Obtém o tipo do conteúdo à partir da sua tipagem de arquivo.
     * 
     * @param inputType tipo de entrada a ser analisado
     * @return tipo de conteúdo à partir da sua tipagem de arquivo
     */
    public static ContentType fromType(final String inputType) {
        for (final ContentType type : ContentType.values()) {
            // Exact, case-sensitive match. A null input matches nothing and yields OCTET_STREAM.
            if (type.type.equals(inputType)) {
                return type;
            }
        }

        return ContentType.OCTET_STREAM;
    }

    public String getType() {
        return this.type;
    }
}
