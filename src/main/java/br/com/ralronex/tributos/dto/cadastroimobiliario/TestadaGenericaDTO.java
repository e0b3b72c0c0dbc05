/*
 * Carries one generic frontage entry of a property record between the
 * CadastroImobiliarioTestadaGenerica entity and callers, copying fields one to one. The street is
 * converted through LogradouroDTO in both directions. from reads an entity into a new DTO, and
 * toEntity builds a new entity from the DTO's current values.
 */
package br.com.ralronex.tributos.dto.cadastroimobiliario;

import br.com.ralronex.tributos.domain.Eixo;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioTestadaGenerica;
import br.com.ralronex.tributos.dto.LogradouroDTO;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class TestadaGenericaDTO {

    private Long id;
    private Long codigoTestadaGenerica;
    private LogradouroDTO logradouro;
    private String numero;
    /**
     * The ZERO and FALSE defaults apply only to a DTO built empty. from replaces them with the
     * entity's values, null included.
     */
    private BigDecimal tamanho = BigDecimal.ZERO;
    private BigDecimal profundidade = BigDecimal.ZERO;
    private String face;
    private BigDecimal valorM2 = BigDecimal.ZERO;
    private Eixo eixo;
    private Boolean principal = Boolean.FALSE;

    public static TestadaGenericaDTO from(CadastroImobiliarioTestadaGenerica entity) {
        TestadaGenericaDTO dto = new TestadaGenericaDTO();
        dto.setId(entity.getId());
        dto.setCodigoTestadaGenerica(entity.getCodigoTestadaGenerica());
        dto.setLogradouro(LogradouroDTO.from(entity.getLogradouro()));
        dto.setNumero(entity.getNumero());
        dto.setTamanho(entity.getTamanho());
        dto.setProfundidade(entity.getProfundidade());
        dto.setFace(entity.getFace());
        // valorM2 is read through getValorM2ByExercicio rather than a plain getter, while toEntity
        // writes it back with setValorM2.
        dto.setValorM2(entity.getValorM2ByExercicio());
        dto.setEixo(entity.getEixo());
        dto.setPrincipal(entity.getPrincipal());

        return dto;
    }

    public CadastroImobiliarioTestadaGenerica toEntity() {
        CadastroImobiliarioTestadaGenerica entity = new CadastroImobiliarioTestadaGenerica();
        entity.setId(this.getId());
        entity.setCodigoTestadaGenerica(this.getCodigoTestadaGenerica());
        entity.setFace(this.getFace());
        entity.setTamanho(this.getTamanho());
        // A null logradouro throws NullPointerException here, so the DTO must carry a street
        // before it is converted.
        entity.setLogradouro(this.getLogradouro().toEntity());
        entity.setProfundidade(this.getProfundidade());
        entity.setValorM2(this.getValorM2());
        entity.setNumero(this.getNumero());
        entity.setEixo(this.getEixo());
        entity.setPrincipal(this.getPrincipal());

        return entity;
    }
}
