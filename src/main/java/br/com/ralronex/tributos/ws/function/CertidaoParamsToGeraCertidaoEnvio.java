/*
 * Converts certidão request parameters into a new GeraCertidaoEnvio for the web service on each
 * call, with no shared state. It copies the requester, purpose sequence, fiscal year, document
 * type and document, and reduces CPF/CNPJ strings to digits. Registration type and number are
 * copied only when the purpose's document type is not the contributor-certificate code.
 */
package br.com.ralronex.tributos.ws.function;

import br.com.ralronex.tributos.domain.TipoDocumentoEnum;
import br.com.ralronex.tributos.params.CertidaoParams;
import br.com.ralronex.tributos.ws.domain.GeraCertidaoEnvio;

import java.util.function.Function;

public class CertidaoParamsToGeraCertidaoEnvio implements Function<CertidaoParams, GeraCertidaoEnvio> {

    /**
     * Regex for runs of non-digits; replaceAll with "" turns "123.456.789-01" into "12345678901".
     */
    private static final String SOMENTE_DIGITOS = "\\D+";
    private static final String PESSOA_FISICA = "F";
    private static final String PESSOA_JURIDICA = "J";

    @Override
    public GeraCertidaoEnvio apply(CertidaoParams params) {
        GeraCertidaoEnvio wsParams = new GeraCertidaoEnvio();

        // The document type is widened with longValue before the comparison, so a null finalidade
        // or tipo documento throws NullPointerException here. For contributor certificates, both
        // registration fields are left unset.
        if (!TipoDocumentoEnum.CERTIDAO_CONTRIBUINTE.getCodigo().equals(params.getFinalidade().getTipoDocumento().longValue())) {
            wsParams.setTipoCadastro(params.getTipoCadastro());
            wsParams.setCadastroGeral(params.getCadastroGeral());
        }
        setCnpjCpf(params, wsParams);
        setCpfRequerente(params, wsParams);
        wsParams.setTipoRequerente(params.getTipoPessoaRequerente());
        wsParams.setRequerente(params.getNomeRequerente());
        wsParams.setFinalidade(params.getFinalidade().getSequencia());
        wsParams.setFinalidadeOutros(params.getFinalidadeOutros());
        wsParams.setExercicio(params.getFinalidade().getExercicio());
        wsParams.setTipoDocumento(params.getFinalidade().getTipoDocumento());
        wsParams.setDocumento(params.getDocumento());
        return wsParams;
    }

    /**
     * If the requester type is neither F nor J, the requester document is left unset. There is no
     * null check here, unlike setCnpjCpf, so a null CPF or CNPJ for the matching type throws.
     */
    private void setCpfRequerente(CertidaoParams params, GeraCertidaoEnvio wsParams) {
        if (PESSOA_FISICA.equals(params.getTipoPessoaRequerente())) {
            wsParams.setCpfRequerente(params.getCpfRequerente().replaceAll(SOMENTE_DIGITOS, ""));
        }else if(PESSOA_JURIDICA.equals(params.getTipoPessoaRequerente())){
            wsParams.setCpfRequerente(params.getCnpjRequerente().replaceAll(SOMENTE_DIGITOS, ""));
        }

    }

    private void setCnpjCpf(CertidaoParams params, GeraCertidaoEnvio wsParams) {
        if (PESSOA_FISICA.equals(params.getTipoPessoa()) && params.getCpf() != null) {
            wsParams.setCnpjCpf(params.getCpf().replaceAll(SOMENTE_DIGITOS, ""));
        } else if (PESSOA_JURIDICA.equals(params.getTipoPessoa()) && params.getCnpj() != null) {
            wsParams.setCnpjCpf(params.getCnpj().replaceAll(SOMENTE_DIGITOS, ""));
        } else {
            // Used for an unknown person type or a missing number: the field gets a single space,
            // not null or an empty string.
            wsParams.setCnpjCpf(" ");
        }
    }
}
