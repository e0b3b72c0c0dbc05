package br.com.ralronex.arquivos.domain.request;

import static java.util.Objects.requireNonNull;

import br.com.ralronex.arquivos.domain.support.Modulo;
import br.com.ralronex.arquivos.domain.support.Tenant;

import java.util.UUID;

import lombok.Data;

/**
 * Classe responsável por receber os parâmetros iniciais para a pesquisa de um arquivo
 */
@Data
public class ArquivoFindRequest {

    /**
     * Default URL expiry in seconds (120 s = 2 min), used by the three-argument create.
     */
    private static final Integer TEMPO_EXPIRACAO_PADRAO = 120;

    /**
     * {@link Tenant}
     */
    private final Tenant tenant;

    /**
     * Módulo que requisitou ou deseja o arquivo
     */
    private final Modulo modulo;

    /**
     * Id que referencia o content do arquivo no storage
     */
    private final UUID id;

    /**
     * Tempo de expiração para a url em segundos.
     */
    private final Integer tempoExpiracao;

    /**
     * This constructor does no checks. Only the create factories reject a null tenant, modulo or
     * id.
     */
    public ArquivoFindRequest(final Tenant tenant, final Modulo modulo, final UUID id, final Integer tempoExpiracao) {
        this.tenant = tenant;
        this.modulo = modulo;
        this.id = id;
        this.tempoExpiracao = tempoExpiracao;
    }

    /**
     * Cria uma instancia de {@link ArquivoFindRequest}.
     *
     * @param tenant         {@link Tenant}
     * @param modulo         {@link Modulo}
     * @param id             {@link UUID}
     * @param tempoExpiracao O tempo de expiração da URL em segundos
     * @return Uma {@link ArquivoFindRequest}
     * @throws java.lang.NullPointerException caso o tenant, modulo ou id sejam nulos
     */
    public static ArquivoFindRequest create(final Tenant tenant, final Modulo modulo, final UUID id, final Integer tempoExpiracao) {
        // Tenant and modulo form the bucket name and id forms the object key, so all three are
        // required. tempoExpiracao is not checked and may be null.
        requireNonNull(tenant, "O tenant n\u00e3o pode ser nulo para pesquisar um arquivo");
        requireNonNull(modulo, "O m\u00f3dulo n\u00e3o pode ser nulo para pesquisar um arquivo");
        requireNonNull(id, "O id n\u00e3o pode ser nulo para pesquisar um arquivo");
        return new ArquivoFindRequest(tenant, modulo, id, tempoExpiracao);
    }

    /**
     * Cria uma instancia de {@link ArquivoFindRequest}, com o tempo de expiração padrão de {@link #TEMPO_EXPIRACAO_PADRAO}
     *
     * @param tenant {@link Tenant}
     * @param modulo {@link Modulo}
     * @param id     {@link UUID}
     * @return Uma {@link ArquivoFindRequest}
     * @throws java.lang.NullPointerException caso o tenant, modulo ou id sejam nulos
     * @see #create(Tenant, Modulo, UUID, Integer)
     */
    public static ArquivoFindRequest create(final Tenant tenant, final Modulo modulo, final UUID id) {
        // Removal builds its lookup through this overload, so it always carries the 120 s default.
        return create(tenant, modulo, id, TEMPO_EXPIRACAO_PADRAO);
    }
}
