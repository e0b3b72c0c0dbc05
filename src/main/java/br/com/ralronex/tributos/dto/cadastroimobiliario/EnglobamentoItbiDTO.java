/*
 * Pairs a parent cadastro id with the items grouped under it; the list starts empty.
 */
package br.com.ralronex.tributos.dto.cadastroimobiliario;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class EnglobamentoItbiDTO {
    private Long cadastroPai;
    private List<EnglobamentoItbiItemDTO> englobados = new ArrayList<>();
}
