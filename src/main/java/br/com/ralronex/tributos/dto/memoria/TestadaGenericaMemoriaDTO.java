/*
 * Maps a memory-stored testada record between its entity and a transfer object, field by field in
 * each direction. Both conversions copy the same eleven fields, with the logradouro converted
 * through LogradouroDTO rather than assigned as-is.
 */
package br.com.ralronex.tributos.dto.memoria;

import br.com.ralronex.tributos.domain.Eixo;
import br.com.ralronex.tributos.domain.memoria.ImobiliarioTestadaGenericaMemoria;
import br.com.ralronex.tributos.dto.LogradouroDTO;

import java.math.BigDecimal;

import lombok.Data;
import lombok.NoArgsConstructor;

import static java.lang.Boolean.FALSE;

@NoArgsConstructor
@Data
public class TestadaGenericaMemoriaDTO {
    private Long id;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private LogradouroDTO logradouro;
    private String numero;
    /**
     * Zero measures and a false principal are defaults only for DTOs built directly; from replaces
     * them with the entity's values, null included.
     */
    private BigDecimal tamanho = BigDecimal.ZERO;
    private BigDecimal profundidade = BigDecimal.ZERO;
    private String face;
    private BigDecimal valorM2 = BigDecimal.ZERO;
    private Eixo eixo;
    private Boolean principal = FALSE;

    public static TestadaGenericaMemoriaDTO from(ImobiliarioTestadaGenericaMemoria entity) {
        final var dto = new TestadaGenericaMemoriaDTO();
        dto.setId(entity.getId());
        dto.setTipoCadastro(entity.getTipoCadastro());
        dto.setCadastroGeral(entity.getCadastroGeral());
        dto.setLogradouro(LogradouroDTO.from(entity.getLogradouro()));
        dto.setNumero(entity.getNumero());
        dto.setTamanho(entity.getTamanho());
        dto.setProfundidade(entity.getProfundidade());
        dto.setFace(entity.getFace());
        dto.setValorM2(entity.getValorM2());
        dto.setEixo(entity.getEixo());
        dto.setPrincipal(entity.getPrincipal());
        return dto;
    }

    /**
     * Unlike the segment conversion, there is no composite key or nested collection here; the
     * single id is copied straight across.
     */
    public ImobiliarioTestadaGenericaMemoria toEntity() {
        final var entity = new ImobiliarioTestadaGenericaMemoria();
        entity.setId(this.getId());
        entity.setTipoCadastro(this.getTipoCadastro());
        entity.setCadastroGeral(this.getCadastroGeral());
        entity.setFace(this.getFace());
        entity.setTamanho(this.getTamanho());
        // logradouro must be set before calling toEntity, since its own toEntity is invoked on it
        // directly without a null check.
        entity.setLogradouro(this.getLogradouro().toEntity());
        entity.setProfundidade(this.getProfundidade());
        entity.setValorM2(this.getValorM2());
        entity.setNumero(this.getNumero());
        entity.setEixo(this.getEixo());
        entity.setPrincipal(this.getPrincipal());
        return entity;
    }
}
