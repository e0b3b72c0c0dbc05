/*
 * Maps each bank to its credential groups, each group listing the general parameters that hold its
 * API credentials, with a display label. Each group also carries a rule on a Convenio that decides
 * whether its credentials are required. The static lookups pick the groups whose bank code equals
 * the given one, in declaration order, and can flatten them into one parameter list.
 */
package br.com.ralronex.tributos.domain;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

public enum GrupoCredencialConvenio {

    /**
     * The rule always returns true, so these three credentials are required for every Banco do
     * Brasil agreement.
     */
    BB(Banco.CODIGO_BANCO_BRASIL, "Banco do Brasil",
            List.of(
                    new ItemCredencial(ParametroGeralEnum.BOLETO_BB_OAUTH_CLIENTID, "Client ID (client_id)"),
                    new ItemCredencial(ParametroGeralEnum.BOLETO_BB_OAUTH_CLIENTSECRET, "Client Secret (client_secret)"),
                    new ItemCredencial(ParametroGeralEnum.BOLETO_BB_API_DEV_APP_KEY, "Chave Desenvolvedor (gw-dev-app-key)")
            ),
            convenio -> true),

    /**
     * The three Sicredi groups each require their credentials only when one agreement flag is
     * exactly Boolean.TRUE; a null or false flag makes the group optional.
     */
    SICREDI_BOLETO(Banco.CODIGO_SICREDI, "Boleto Registrado com pix",
            List.of(
                    new ItemCredencial(ParametroGeralEnum.BOLETO_SICREDI_TOKEN, "Token (x-api-key)"),
                    new ItemCredencial(ParametroGeralEnum.BOLETO_CODIGO_ACESSO_SICREDI, "Código de Acesso (password)")
            ),
            convenio -> Boolean.TRUE.equals(convenio.getBoletoHibridoComPix())),

    SICREDI_PIX(Banco.CODIGO_SICREDI, "PIX Sicredi",
            List.of(
                    new ItemCredencial(ParametroGeralEnum.PIX_SICREDI_CLIENT_ID, "Pix Client ID (client_id)"),
                    new ItemCredencial(ParametroGeralEnum.PIX_SICREDI_CLIENT_SECRET, "Pix Client Secret (client_secret)")
            ),
            convenio -> Boolean.TRUE.equals(convenio.getUtilizaPix())),

    SICREDI_CHAVE_MASTER(Banco.CODIGO_SICREDI, "Boleto Registrado",
            List.of(
                    new ItemCredencial(ParametroGeralEnum.CHAVE_MASTER_SICREDI, "Chave Master (header token)")
            ),
            convenio -> Boolean.TRUE.equals(convenio.getRegistraBoletoOnline()));

    private final Long banco;
    private final String label;
    private final List<ItemCredencial> itens;
    /**
     * Decides, for a given agreement, whether this group's credentials are mandatory.
     */
    private final Predicate<Convenio> obrigatorio;

    GrupoCredencialConvenio(Long banco, String label, List<ItemCredencial> itens, Predicate<Convenio> obrigatorio) {
        this.banco = banco;
        this.label = label;
        this.itens = itens;
        this.obrigatorio = obrigatorio;
    }

    public Long getBanco() { return banco; }

    public String getLabel() { return label; }

    public List<ItemCredencial> getItens() { return itens; }

    /**
     * Keeps the order of the items, so callers get parameters in the order they are listed above.
     */
    public List<ParametroGeralEnum> getParametros() {
        return itens.stream().map(ItemCredencial::parametro).toList();
    }

    public boolean isObrigatorioPara(Convenio convenio) {
        return obrigatorio.test(convenio);
    }

    /**
     * Compares with equals, so a null or unknown bank code matches nothing and yields an empty
     * list.
     */
    public static List<GrupoCredencialConvenio> gruposDoBanco(Long banco) {
        return Arrays.stream(values()).filter(g -> g.banco.equals(banco)).toList();
    }

    /**
     * For Sicredi this yields five parameters: token, access code, pix client id, pix secret, then
     * master key.
     */
    public static List<ParametroGeralEnum> todosParametrosDoBanco(Long banco) {
        return gruposDoBanco(banco).stream()
                .flatMap(g -> g.getParametros().stream())
                .toList();
    }

    public record ItemCredencial(ParametroGeralEnum parametro, String label) {}
}
