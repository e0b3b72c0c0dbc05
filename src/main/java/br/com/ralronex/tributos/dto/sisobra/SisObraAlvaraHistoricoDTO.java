/*
 * Carries one send-history record for JSON output, built from the domain entity by the static from
 * factory, while the raw return bytes and the internal error text stay out of the serialized form.
 */
package br.com.ralronex.tributos.dto.sisobra;

import br.com.ralronex.tributos.domain.sisobra.SisObraAlvaraHistorico;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.LocalDate;

import lombok.Data;

@Data
public class SisObraAlvaraHistoricoDTO {

    private Long id;
    private Long sequencia;
    private String statusEnvio;
    private String usuarioEnvio;
    private LocalDate dataEnvio;
    private String mensagemRetorno;

    /**
     * Jackson ignores this property in both directions, so the stored bytes never travel in a
     * response body.
     */
    @JsonIgnore
    private byte[] xmlRetorno;

    @JsonIgnore
    private String erroInterno;

    /**
     * Maps field by field through the entity getters; a null argument throws NullPointerException
     * at the first getter call.
     */
    public static SisObraAlvaraHistoricoDTO from(SisObraAlvaraHistorico sisObraAlvaraHistorico) {
        SisObraAlvaraHistoricoDTO sisObraAlvaraHistoricoDTO = new SisObraAlvaraHistoricoDTO();
        sisObraAlvaraHistoricoDTO.setId(sisObraAlvaraHistorico.getId());
        sisObraAlvaraHistoricoDTO.setSequencia(sisObraAlvaraHistorico.getSequencia());
        sisObraAlvaraHistoricoDTO.setStatusEnvio(sisObraAlvaraHistorico.getStatusEnvio());
        sisObraAlvaraHistoricoDTO.setUsuarioEnvio(sisObraAlvaraHistorico.getUsuarioEnvio());
        sisObraAlvaraHistoricoDTO.setDataEnvio(sisObraAlvaraHistorico.getDataEnvio());
        sisObraAlvaraHistoricoDTO.setXmlRetorno(sisObraAlvaraHistorico.getXmlRetorno());
        sisObraAlvaraHistoricoDTO.setErroInterno(sisObraAlvaraHistorico.getErroInterno());
        return sisObraAlvaraHistoricoDTO;
    }
}
