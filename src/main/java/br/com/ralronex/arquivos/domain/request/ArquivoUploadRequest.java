package br.com.ralronex.arquivos.domain.request;

import br.com.ralronex.arquivos.domain.support.ContentType;
import br.com.ralronex.arquivos.domain.support.Tenant;
import br.com.ralronex.console.dto.Modulo;

import java.util.Objects;
import java.util.Optional;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * Cria uma classe que contém os contratos para iniciar o processo de upload de
 * um arquivo.
 * 
 */
@Getter
@EqualsAndHashCode
@ToString
public class ArquivoUploadRequest {

    private static final Integer TEMPO_EXPIRACAO_PADRAO = 120;

    private final Tenant tenant;
    private final Modulo modulo;
    private final String filePath;
    private final String fileName;
    private final ContentType contentType;
    private final Integer tempoExpiracaoUrl;

    /**
     * Private so instances come only from create, which guarantees a non-null tenant, module and
     * expiration time.
     */
    private ArquivoUploadRequest(Tenant tenant, Modulo modulo, String filePath, String fileName,
            ContentType contentType, Integer tempoExpiracaoUrl) {
        this.tenant = tenant;
        this.modulo = modulo;
        this.filePath = filePath;
        this.fileName = fileName;
        this.contentType = contentType;
        this.tempoExpiracaoUrl = tempoExpiracaoUrl;
    }

    /**
     * Método de fábrica utilizado para criar um {@link ArquivoUploadRequest} a
     * partir dos dados informados.
     * 
     * @param tenant        obrigatório
     * @param modulo        obrigatório
     * @param tempoExpiracao tempo de expiração; se nulo, usa o padrão de 120
     * @return {@link ArquivoUploadRequest}
     * @throws NullPointerException caso o tenant e/ou módulo seja nulo
     */
    public static ArquivoUploadRequest create(Tenant tenant, Modulo modulo, Integer tempoExpiracao) {
        return create(tenant, modulo, null, null, null, tempoExpiracao);
    }

    /**
     * Método de fábrica com o caminho, o nome e o tipo do arquivo que será enviado.
     *
     * @param tenant         obrigatório
     * @param modulo         obrigatório
     * @param filePath       caminho dentro do módulo (opcional, ex.: /docs)
     * @param fileName       nome original do arquivo (opcional)
     * @param contentType    tipo do arquivo (opcional)
     * @param tempoExpiracao tempo de expiração; se nulo, usa o padrão de 120
     * @return {@link ArquivoUploadRequest}
     * @throws NullPointerException caso o tenant e/ou módulo seja nulo
     */
    public static ArquivoUploadRequest create(Tenant tenant, Modulo modulo, String filePath, String fileName,
            ContentType contentType, Integer tempoExpiracao) {
        Objects.requireNonNull(tenant, "O tenant não pode ser nulo na remoção de um arquivo");
        Objects.requireNonNull(modulo, "O módulo não pode ser nulo na remoção de um arquivo");

        // A null time falls back to 120; any other value, including zero or a negative one, is
        // kept unchanged.
        Integer tempoExpiracaoDefinido = Optional.ofNullable(tempoExpiracao).orElse(TEMPO_EXPIRACAO_PADRAO);
        return new ArquivoUploadRequest(tenant, modulo, filePath, fileName, contentType, tempoExpiracaoDefinido);
    }

    /**
     * Método de fábrica utilizado para criar um {@link ArquivoUploadRequest} a
     * partir dos dados informados e tempo de expiração padrão de 120.
     * 
     * @param tenant obrigatório
     * @param modulo obrigatório
     * @return {@link ArquivoUploadRequest}
     * @throws NullPointerException caso o tenant e/ou módulo seja nulo
     */
    public static ArquivoUploadRequest create(Tenant tenant, Modulo modulo) {
        // Delegates so the same null checks run; passing the default gives the same result as
        // passing null.
        return ArquivoUploadRequest.create(tenant, modulo, TEMPO_EXPIRACAO_PADRAO);
    }
}
