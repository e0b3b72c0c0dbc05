/*
 * A Spring component that implements the mapper interface by hand. It copies eight fields one for
 * one from CertidaoQuitacaoITBIParams into a new GeraCertidaoQuitacaoITBIEnvio, leaves userKey
 * unset and passes a null input through as null.
 */
package br.com.ralronex.tributos.ws.domain;

import br.com.ralronex.tributos.params.CertidaoQuitacaoITBIParams;

import org.springframework.stereotype.Component;

@Component
public class GeraCertidaoQuitacaoITBIEnvioMapperImpl implements GeraCertidaoQuitacaoITBIEnvioMapper {

    @Override
    public GeraCertidaoQuitacaoITBIEnvio toGeraCertidaoQuitacaoITBIEnvio(CertidaoQuitacaoITBIParams pParams) {
        // A null input gives a null output rather than an exception, so callers must check the
        // result before setting userKey on it.
        if ( pParams == null ) {
            return null;
        }

        // A fresh object is built on every call. userKey stays null because no line below copies
        // it.
        GeraCertidaoQuitacaoITBIEnvio geraCertidaoQuitacaoITBIEnvio = new GeraCertidaoQuitacaoITBIEnvio();

        geraCertidaoQuitacaoITBIEnvio.setExercicioITBI( pParams.getExercicioITBI() );
        geraCertidaoQuitacaoITBIEnvio.setCodigoITBI( pParams.getCodigoITBI() );
        geraCertidaoQuitacaoITBIEnvio.setTipoCadastro( pParams.getTipoCadastro() );
        geraCertidaoQuitacaoITBIEnvio.setCadastroGeral( pParams.getCadastroGeral() );
        geraCertidaoQuitacaoITBIEnvio.setCpfRequerente( pParams.getCpfRequerente() );
        geraCertidaoQuitacaoITBIEnvio.setTipoRequerente( pParams.getTipoRequerente() );
        geraCertidaoQuitacaoITBIEnvio.setRequerente( pParams.getRequerente() );
        geraCertidaoQuitacaoITBIEnvio.setFinalidade( pParams.getFinalidade() );

        return geraCertidaoQuitacaoITBIEnvio;
    }
}
