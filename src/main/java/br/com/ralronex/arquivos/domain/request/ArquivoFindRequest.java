package br.com.ralronex.arquivos.domain.request;

import static java.util.Objects.requireNonNull;

import br.com.ralronex.arquivos.domain.support.Tenant;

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
     * Caminho completo (chave) que referencia o content do arquivo no storage
     */
    private final String fullPath;

    /**
     * Tempo de expiração para a url em segundos.
     */
    private final Integer tempoExpiracao;

    /**
     * This constructor does no checks. Only the create factories reject a null tenant or fullPath.
     */
    public ArquivoFindRequest(final Tenant tenant, final String fullPath, final Integer tempoExpiracao) {
        this.tenant = tenant;
        this.fullPath = fullPath;
        this.tempoExpiracao = tempoExpiracao;
    }

    /**
     * Cria uma instancia de {@link ArquivoFindRequest}.
     *
     * @param tenant         {@link Tenant}
     * @param fullPath       caminho completo do arquivo no storage
     * @param tempoExpiracao O tempo de expiração da URL em segundos
     * @return Uma {@link ArquivoFindRequest}
     * @throws java.lang.NullPointerException caso o tenant ou o fullPath sejam nulos
     */
    public static ArquivoFindRequest create(final Tenant tenant, final String fullPath, final Integer tempoExpiracao) {
        // Tenant forms the bucket name and fullPath the object key, so both are required.
        // tempoExpiracao is not checked and may be null.
        requireNonNull(tenant, "O tenant n\u00e3o pode ser nulo para pesquisar um arquivo");
        requireNonNull(fullPath, "O caminho n\u00e3o pode ser nulo para pesquisar um arquivo");
        return new ArquivoFindRequest(tenant, fullPath, tempoExpiracao);
    }

    /**
     * Cria uma instancia de {@link ArquivoFindRequest}, com o tempo de expiração padrão de {@link #TEMPO_EXPIRACAO_PADRAO}
     *
     * @param tenant   {@link Tenant}
     * @param fullPath caminho completo do arquivo no storage
     * @return Uma {@link ArquivoFindRequest}
     * @throws java.lang.NullPointerException caso o tenant ou o fullPath sejam nulos
     * @see #create(Tenant, String, Integer)
     */
    public static ArquivoFindRequest create(final Tenant tenant, final String fullPath) {
        // Removal builds its lookup through this overload, so it always carries the 120 s default.
        return create(tenant, fullPath, TEMPO_EXPIRACAO_PADRAO);
    }
}
