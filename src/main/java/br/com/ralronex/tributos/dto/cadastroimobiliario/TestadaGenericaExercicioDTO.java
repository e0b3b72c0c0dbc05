/*
 * Converts between a CadastroImobiliarioTestadaGenerica entity and a flat transfer object. from
 * copies each entity field, turning the logradouro into a LogradouroDTO. toEntity builds a new
 * entity from the DTO's fields, including the logradouro.
 */
package br.com.ralronex.tributos.dto.cadastroimobiliario;

import br.com.ralronex.tributos.domain.Eixo;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioTestadaGenerica;
import br.com.ralronex.tributos.dto.LogradouroDTO;

import java.math.BigDecimal;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@NoArgsConstructor(access = AccessLevel.PUBLIC)
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class TestadaGenericaExercicioDTO {
    private Long id;
    private Long codigoTestadaGenerica;
    private LogradouroDTO logradouro;
    private String numero;
    /**
     * These zero and false defaults only hold for a DTO built with the no-arg constructor; from
     * overwrites them with whatever the entity returns, null included.
     */
    private BigDecimal tamanho = BigDecimal.ZERO;
    private BigDecimal profundidade = BigDecimal.ZERO;
    private String face;
    private BigDecimal valorM2 = BigDecimal.ZERO;
    private Eixo eixo;
    private Boolean principal = Boolean.FALSE;
    
    public static TestadaGenericaExercicioDTO from(CadastroImobiliarioTestadaGenerica entity) {
    	TestadaGenericaExercicioDTO dto = new TestadaGenericaExercicioDTO();
        dto.setId(entity.getId());
        dto.setCodigoTestadaGenerica(entity.getCodigoTestadaGenerica());
        dto.setLogradouro(LogradouroDTO.from(entity.getLogradouro()));
        dto.setNumero(entity.getNumero());
        dto.setTamanho(entity.getTamanho());
        dto.setProfundidade(entity.getProfundidade());
        dto.setFace(entity.getFace());
        // The per-exercise square-metre value is read here, while toEntity writes it back through
        // the plain setValorM2.
        dto.setValorM2(entity.getValorM2ByExercicio());
        dto.setEixo(entity.getEixo());
        dto.setPrincipal(entity.getPrincipal());

        return dto;
    }
    
    public CadastroImobiliarioTestadaGenerica toEntity() {
    	CadastroImobiliarioTestadaGenerica entity = new CadastroImobiliarioTestadaGenerica();
        entity.setId(getId());
        entity.setCodigoTestadaGenerica(getCodigoTestadaGenerica());
        entity.setFace(getFace());
        entity.setTamanho(getTamanho());
        // logradouro must be set before calling toEntity, because its toEntity is invoked on it
        // directly.
        entity.setLogradouro(getLogradouro().toEntity());
        entity.setProfundidade(getProfundidade());
        entity.setValorM2(getValorM2());
        entity.setNumero(getNumero());
        entity.setEixo(getEixo());
        entity.setPrincipal(getPrincipal());

        return entity;
    }
}
