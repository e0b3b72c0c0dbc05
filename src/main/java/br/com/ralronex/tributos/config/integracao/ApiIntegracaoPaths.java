/*
 * Constant base paths for the integration endpoints, one per integrated system plus an
 * authentication path. The private constructor keeps the class from being instantiated.
 */
package br.com.ralronex.tributos.config.integracao;

public final class ApiIntegracaoPaths {

    public static final String GEO = "/api/elogeo";
    public static final String PROCURADORIA = "/api/integracaoprocuradoria";
    public static final String DEBITOS = "/api/integracao-imply";
    public static final String WEBISS = "/api/webiss";
    public static final String PARCELAMENTOS = "/api/integracao/parcelamentos";
    public static final String REQUERIMENTO_INTEGRADO = "/api/requerimento-integrado";
    public static final String APROVA = "/api/integracao-aprova";
    public static final String BRANEF = "/api/integracao-branef";
    public static final String ECITY = "/api/integracaofintelsgo";
    /**
     * Unlike every other path here, this one has no /api prefix.
     */
    public static final String AUTENTICACAO = "/auth";

    private ApiIntegracaoPaths() {}
}
