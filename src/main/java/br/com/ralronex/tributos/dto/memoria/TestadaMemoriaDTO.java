/*
 * Converts a testada memory record between its persisted form and a flat transfer object. from()
 * splits the entity's composite key into id, tipoCadastro, cadastroGeral and logradouroTestada and
 * copies the remaining attributes. toEntity() rebuilds a fresh key and entity from those same
 * fields. A field added to one direction must be added to the other, or it is lost on a round
 * trip.
 */
package br.com.ralronex.tributos.dto.memoria;

import br.com.ralronex.tributos.domain.Eixo;
import br.com.ralronex.tributos.domain.Zoneamento;
import br.com.ralronex.tributos.domain.memoria.ImobiliarioTestadaMemoria;
import br.com.ralronex.tributos.domain.memoria.ImobiliarioTestadaMemoriaId;
import br.com.ralronex.tributos.dto.cadastroimobiliario.LogradouroTestadaResumoDTO;

import java.math.BigDecimal;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class TestadaMemoriaDTO {
    /**
     * Holds the idMemoriaCadastro part of the composite key, not a standalone identifier.
     */
    private Long id;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private LogradouroTestadaResumoDTO logradouroTestada;
    /**
     * These FALSE and ZERO defaults apply only to a DTO built empty; from() overwrites them with
     * whatever the entity holds.
     */
    private Boolean principal = Boolean.FALSE;
    private Boolean utilizaParaCalculo = Boolean.FALSE;
    private BigDecimal tamanhoTestada = BigDecimal.ZERO;
    private BigDecimal tamanhoAdicional = BigDecimal.ZERO;
    private String numero;
    private Eixo eixo;
    private Zoneamento zoneamento;

    /**
     * Reads every key part through entity.getId(), so the entity must already carry its composite
     * key or a NullPointerException is thrown.
     */
    public static TestadaMemoriaDTO from(ImobiliarioTestadaMemoria entity) {
        TestadaMemoriaDTO dto = new TestadaMemoriaDTO();
        dto.setId(entity.getId().getIdMemoriaCadastro());
        dto.setTipoCadastro(entity.getId().getTipoCadastro());
        dto.setCadastroGeral(entity.getId().getCadastroGeral());

        // The street reference lives inside the key, so it is converted through its summary DTO
        // rather than copied as a plain value.
        dto.setLogradouroTestada(LogradouroTestadaResumoDTO.from(entity.getId().getLogradouroTestada()));

        dto.setPrincipal(entity.getPrincipal());
        dto.setUtilizaParaCalculo(entity.getUtilizaParaCalculo());
        dto.setTamanhoTestada(entity.getTamanhoTestada());
        dto.setNumero(entity.getNumero());
        dto.setTamanhoAdicional(entity.getTamanhoAdicional());
        dto.setEixo(entity.getEixo());
        dto.setZoneamento(entity.getZoneamento());
        return dto;
    }

    /**
     * Always creates a new key and entity instead of updating an existing one, so the result's
     * identity comes entirely from this DTO's key fields.
     */
    public ImobiliarioTestadaMemoria toEntity() {
        ImobiliarioTestadaMemoriaId imobiliarioTestadaMemoriaId = new ImobiliarioTestadaMemoriaId();
        imobiliarioTestadaMemoriaId.setIdMemoriaCadastro(getId());
        imobiliarioTestadaMemoriaId.setTipoCadastro(getTipoCadastro());
        imobiliarioTestadaMemoriaId.setCadastroGeral(getCadastroGeral());

        // logradouroTestada must be set before this call, because a null here throws a
        // NullPointerException while building the key.
        imobiliarioTestadaMemoriaId.setLogradouroTestada(getLogradouroTestada().toEntity());

        ImobiliarioTestadaMemoria entity = new ImobiliarioTestadaMemoria();
        entity.setId(imobiliarioTestadaMemoriaId);
        entity.setPrincipal(getPrincipal());
        entity.setUtilizaParaCalculo(getUtilizaParaCalculo());
        entity.setTamanhoTestada(getTamanhoTestada());
        entity.setNumero(getNumero());
        entity.setTamanhoAdicional(getTamanhoAdicional());
        entity.setEixo(getEixo());
        entity.setZoneamento(getZoneamento());
        return entity;
    }
}
