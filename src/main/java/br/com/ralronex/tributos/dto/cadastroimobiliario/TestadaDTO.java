/*
 * Carries one frontage of a property record between the CadastroImobiliarioTestada entity and
 * callers, copying each field one to one in both directions. from builds a new DTO from an entity
 * and converts the street reference through LogradouroTestadaResumoDTO.from. toEntity builds a new
 * entity the same way and converts the street back through that DTO's own toEntity.
 */
package br.com.ralronex.tributos.dto.cadastroimobiliario;

import br.com.ralronex.tributos.domain.Eixo;
import br.com.ralronex.tributos.domain.Zoneamento;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioTestada;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class TestadaDTO {

    private Long id;
    private LogradouroTestadaResumoDTO logradouroTestada;
    /**
     * The FALSE and ZERO defaults hold only for a DTO created empty. from overwrites them with
     * whatever the entity returns, null included, because Lombok setters assign the value as
     * given.
     */
    private Boolean principal = Boolean.FALSE;
    private Boolean utilizaParaCalculo = Boolean.FALSE;
    private BigDecimal tamanhoTestada = BigDecimal.ZERO;
    private BigDecimal tamanhoAdicional = BigDecimal.ZERO;
    private String numero;
    private Eixo eixo;
    private Zoneamento zoneamento;

    public static TestadaDTO from(CadastroImobiliarioTestada entity) {
        TestadaDTO dto = new TestadaDTO();
        dto.setId(entity.getId());
        dto.setLogradouroTestada(LogradouroTestadaResumoDTO.from(entity.getLogradouroTestada()));
        dto.setPrincipal(entity.getPrincipal());
        dto.setUtilizaParaCalculo(entity.getUtilizaParaCalculo());
        dto.setTamanhoTestada(entity.getTamanhoTestada());
        dto.setNumero(entity.getNumero());
        dto.setTamanhoAdicional(entity.getTamanhoAdicional());
        dto.setEixo(entity.getEixo());
        dto.setZoneamento(entity.getZoneamento());
        return dto;
    }

    public CadastroImobiliarioTestada toEntity() {
        CadastroImobiliarioTestada entity = new CadastroImobiliarioTestada();
        entity.setId(this.getId());
        // logradouroTestada must be set here, since a null value throws NullPointerException
        // before any entity is returned.
        entity.setLogradouroTestada(this.getLogradouroTestada().toEntity());
        entity.setPrincipal(this.getPrincipal());
        entity.setUtilizaParaCalculo(this.getUtilizaParaCalculo());
        entity.setTamanhoTestada(this.getTamanhoTestada());
        entity.setNumero(this.getNumero());
        entity.setTamanhoAdicional(this.getTamanhoAdicional());
        entity.setEixo(this.getEixo());
        entity.setZoneamento(this.getZoneamento());

        return entity;
    }
}
