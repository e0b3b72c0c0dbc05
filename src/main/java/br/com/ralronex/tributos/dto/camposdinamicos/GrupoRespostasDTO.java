/*
 * Collects the answers (Resposta) of one field group under the group's id and description, always
 * ordered by each field's ordem. One builder creates a blank answer per field of the group.
 * Another keeps the answers carried by RespostaDTOs and fills gaps with blanks. fromEntidade wraps
 * an existing answer list, and agruparRespostasPorGrupoCampo splits a flat answer list by group
 * and calls fromEntidade once per group.
 */
package br.com.ralronex.tributos.dto.camposdinamicos;

import br.com.ralronex.tributos.domain.camposdinamicos.GrupoCampo;
import br.com.ralronex.tributos.domain.camposdinamicos.Resposta;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class GrupoRespostasDTO {

    private Long id;
    private String descricao;
    private List<Resposta> respostas = new ArrayList<>();

    /**
     * JsonIgnore keeps this derived list out of the JSON. An answer counts as filled when it has
     * an id, a non-blank valor or an alternativa. For example, a blank Resposta made by
     * from(GrupoCampo), holding only its campo, is left out.
     */
    @JsonIgnore
    public List<Resposta> getRespostasPreenchidas() {
        return this.respostas.stream()
                .filter(resposta -> Objects.nonNull(resposta.getId()) || StringUtils.isNotBlank(resposta.getValor()) || Objects.nonNull(resposta.getAlternativa()))
                .collect(Collectors.toList());
    }

    public static GrupoRespostasDTO from(GrupoCampo grupoCampo) {
        GrupoRespostasDTO grupoRespostasDTO = new GrupoRespostasDTO();
        grupoRespostasDTO.id = grupoCampo.getId();
        grupoRespostasDTO.descricao = grupoCampo.getDescricao();
        // Each field of the group gets a new, empty Resposta that holds only the field, so a form
        // shows every field even before any answer exists.
        grupoRespostasDTO.respostas = grupoCampo.getCampos().stream().map(campo -> {
            Resposta resposta = new Resposta();
            resposta.setCampo(campo);
            return resposta;
        }).collect(Collectors.toList());
        // Sorting reads getCampo().getOrdem() on every answer, so each answer needs a campo with
        // an ordem.
        grupoRespostasDTO.getRespostas().sort(Comparator.comparingLong(value -> value.getCampo().getOrdem()));
        return grupoRespostasDTO;
    }

    public static GrupoRespostasDTO from(GrupoCampo grupoCampo, List<RespostaDTO> respostaDTOS) {
        GrupoRespostasDTO grupoRespostasDTO = new GrupoRespostasDTO();
        grupoRespostasDTO.id = grupoCampo.getId();
        grupoRespostasDTO.descricao = grupoCampo.getDescricao();
        grupoRespostasDTO.respostas = respostaDTOS.stream().map(respostaDTO -> {
            // Placeholder answer for a field with no stored answer, so that field still keeps its
            // row in the group.
            if (Objects.isNull(respostaDTO.getResposta())) {
                Resposta resposta = new Resposta();
                resposta.setCampo(respostaDTO.getCampo());
                return resposta;
            }
            return respostaDTO.getResposta();
        }).collect(Collectors.toList());
        grupoRespostasDTO.getRespostas().sort(Comparator.comparingLong(value -> value.getCampo().getOrdem()));
        return grupoRespostasDTO;
    }

    public static GrupoRespostasDTO fromEntidade(GrupoCampo grupoCampo, List<? extends Resposta> respostas) {
        GrupoRespostasDTO grupoRespostasDTO = new GrupoRespostasDTO();
        grupoRespostasDTO.id = grupoCampo.getId();
        grupoRespostasDTO.descricao = grupoCampo.getDescricao();
        // shares the given list; sorting below reorders it in place
        grupoRespostasDTO.respostas = (List<Resposta>) respostas;
        grupoRespostasDTO.getRespostas().sort(Comparator.comparingLong(value -> value.getCampo().getOrdem()));
        return grupoRespostasDTO;
    }

    /**
     * Groups by each answer's campo's GrupoCampo, so equals and hashCode of GrupoCampo decide
     * which answers share a group. Groups come out in hash-map order, not sorted, while answers
     * inside each group are sorted by fromEntidade.
     */
    public static List<GrupoRespostasDTO> agruparRespostasPorGrupoCampo(List<? extends Resposta> respostas) {
        return respostas.stream()
                .collect(Collectors.groupingBy(resposta -> resposta.getCampo().getGrupoCampo()))
                .entrySet()
                .stream()
                .map(entry ->  GrupoRespostasDTO.fromEntidade(entry.getKey(), entry.getValue()))
                .collect(Collectors.toList());
    }

}
