package br.com.ralronex.tributos.ws.domain;

import br.com.ralronex.tributos.params.CertidaoQuitacaoITBIParams;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;

@Mapper(componentModel = "spring")
public interface GeraCertidaoQuitacaoITBIEnvioMapper {

    /**
     * Ignored, so every mapped request comes back with a null userKey.
     */
    @Mapping(target = "userKey", ignore = true)
    GeraCertidaoQuitacaoITBIEnvio toGeraCertidaoQuitacaoITBIEnvio(CertidaoQuitacaoITBIParams pParams);
}
