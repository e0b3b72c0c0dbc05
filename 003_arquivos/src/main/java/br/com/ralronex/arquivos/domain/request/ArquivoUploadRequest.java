package br.com.ralronex.arquivos.domain.request;

import br.com.ralronex.arquivos.domain.support.Modulo;
import br.com.ralronex.arquivos.domain.support.Tenant;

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
    private final Integer tempoExpiracao;

    /**
     * Private so instances come only from create, which guarantees a non-null tenant, module and
     * expiration time.
     */
    private ArquivoUploadRequest(Tenant tenant, Modulo modulo, Integer tempoExpiracao) {
        this.tenant = tenant;
        this.modulo = modulo;
        this.tempoExpiracao = tempoExpiracao;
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
        Objects.requireNonNull(tenant, "O tenant não pode ser nulo na remoção de um arquivo");
        Objects.requireNonNull(modulo, "O módulo não pode ser nulo na remoção de um arquivo");

        // A null time falls back to 120; any other value, including zero or a negative one, is
        // kept unchanged.
        Integer tempoExpiracaoDefinido = Optional.ofNullable(tempoExpiracao).orElse(TEMPO_EXPIRACAO_PADRAO);
        return new ArquivoUploadRequest(tenant, modulo, tempoExpiracaoDefinido);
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
