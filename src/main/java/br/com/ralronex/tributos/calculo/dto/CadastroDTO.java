/*
 * Abstract base holding a string-keyed boletim map and an isencoes list, both empty by default,
 * with Lombok accessors, equality and toString.
 */
package br.com.ralronex.tributos.calculo.dto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public abstract class CadastroDTO {
    private Map<String, RespostaDTO> boletim = new HashMap<>();
    private List<CadastroIsencaoDTO> isencoes = new ArrayList<>();
}
