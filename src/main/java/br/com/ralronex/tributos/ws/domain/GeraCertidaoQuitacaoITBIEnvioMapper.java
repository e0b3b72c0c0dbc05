package br.com.ralronex.tributos.ws.domain;

import br.com.ralronex.tributos.params.CertidaoQuitacaoITBIParams;

import org.mapstruct.Mapping;

// Implemented by the ...Impl class beside it (a @Component); not run through MapStruct, whose
// generated implementation of the same name would clash with it.
public interface GeraCertidaoQuitacaoITBIEnvioMapper {

    /**
     * Ignored, so every mapped request comes back with a null userKey.
     */
    @Mapping(target = "userKey", ignore = true)
    GeraCertidaoQuitacaoITBIEnvio toGeraCertidaoQuitacaoITBIEnvio(CertidaoQuitacaoITBIParams pParams);
}
