/*
 * Request body naming an origin registration id and the ids of the registrations to merge into it.
 */
package br.com.ralronex.tributos.dto.cadastroimobiliario;

import java.util.List;

import lombok.Data;

@Data
public class CadastroImobiliarioEnglobadoPostDTO {

    private Long idCadastroOrigem;
    private List<Long> cadastrosEnglobados;

}
