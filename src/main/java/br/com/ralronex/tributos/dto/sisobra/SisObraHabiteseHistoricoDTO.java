/*
 * Carries one habite-se send-history record out to JSON clients. The static factory copies values
 * from the domain entity into a new Lombok bean, which has getters and setters for every field.
 * Jackson then serializes that bean but leaves out the raw return XML and the internal error text.
 */
package br.com.ralronex.tributos.dto.sisobra;

import br.com.ralronex.tributos.domain.sisobra.SisObraHabiteseHistorico;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.LocalDate;

import lombok.Data;

@Data
public class SisObraHabiteseHistoricoDTO {

    private Long id;
    private Long sequencia;
    private String statusEnvio;
    private String usuarioEnvio;
    private LocalDate dataEnvio;
    private String mensagemRetorno;
    @JsonIgnore
    private byte[] xmlRetorno;
    @JsonIgnore
    private String erroInterno;

    /**
     * Builds a fresh DTO by calling the entity's getters one by one. A null argument throws
     * NullPointerException at the first getter call.
     */
    public static SisObraHabiteseHistoricoDTO from(SisObraHabiteseHistorico sisObraHabiteseHistorico) {
        SisObraHabiteseHistoricoDTO sisObraHabiteseHistoricoDTO = new SisObraHabiteseHistoricoDTO();
        sisObraHabiteseHistoricoDTO.setId(sisObraHabiteseHistorico.getId());
        sisObraHabiteseHistoricoDTO.setSequencia(sisObraHabiteseHistorico.getSequencia());
        sisObraHabiteseHistoricoDTO.setStatusEnvio(sisObraHabiteseHistorico.getStatusEnvio());
        sisObraHabiteseHistoricoDTO.setUsuarioEnvio(sisObraHabiteseHistorico.getUsuarioEnvio());
        sisObraHabiteseHistoricoDTO.setDataEnvio(sisObraHabiteseHistorico.getDataEnvio());
        sisObraHabiteseHistoricoDTO.setXmlRetorno(sisObraHabiteseHistorico.getXmlRetorno());
        sisObraHabiteseHistoricoDTO.setErroInterno(sisObraHabiteseHistorico.getErroInterno());
        return sisObraHabiteseHistoricoDTO;
    }
}
