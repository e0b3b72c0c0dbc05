/*
 * Builds a response object for a street frontage that joins the entity's own fields with a list of
 * answer groups supplied separately. The factory copies the frontage's identity, street
 * references, block side, opposite block, quadricula and logical-deletion flag, then attaches the
 * caller's list; nothing here loads or filters the answers.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.LadoQuadra;
import br.com.ralronex.tributos.domain.Logradouro;
import br.com.ralronex.tributos.domain.LogradouroTestada;
import br.com.ralronex.tributos.domain.Quadricula;
import br.com.ralronex.tributos.domain.SetorQuadra;
import br.com.ralronex.tributos.dto.camposdinamicos.GrupoRespostasDTO;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class LogradouroTestadaRespostaDTO {

    private Long id;

    private Logradouro logradouro;

    private String faceQuadra;

    private SetorQuadra setorQuadra;

    private Logradouro logradouroInicial;

    private Logradouro logradouroFinal;

    private LadoQuadra lado;

    private String quadraOposta;

    /**
     * Starts as FALSE only for constructor-built instances; of() replaces it with the entity's
     * value, which may be null.
     */
    private Boolean exclusaoLogica = Boolean.FALSE;

    private Quadricula quadricula;

    /**
     * Begins as an empty list, but of() swaps in the argument as a whole list instead of adding
     * its items to this one.
     */
    private List<GrupoRespostasDTO> respostasLogradouro = new ArrayList<>();

    /**
     * The answer groups come from the caller, not from the entity, so passing null leaves this
     * field null in place of the empty default.
     */
    public static LogradouroTestadaRespostaDTO of(LogradouroTestada logradouroTestada, List<GrupoRespostasDTO> respostasLogradouro) {
        LogradouroTestadaRespostaDTO dto = new LogradouroTestadaRespostaDTO();
        dto.setId(logradouroTestada.getId());
        dto.setLogradouro(logradouroTestada.getLogradouro());
        dto.setFaceQuadra(logradouroTestada.getFaceQuadra());
        dto.setSetorQuadra(logradouroTestada.getSetorQuadra());
        dto.setLogradouroInicial(logradouroTestada.getLogradouroInicial());
        dto.setLogradouroFinal(logradouroTestada.getLogradouroFinal());
        dto.setLado(logradouroTestada.getLado());
        dto.setQuadraOposta(logradouroTestada.getQuadraOposta());
        dto.setExclusaoLogica(logradouroTestada.getExclusaoLogica());
        dto.setQuadricula(logradouroTestada.getQuadricula());
        dto.setRespostasLogradouro(respostasLogradouro);
        return dto;
    }

}
