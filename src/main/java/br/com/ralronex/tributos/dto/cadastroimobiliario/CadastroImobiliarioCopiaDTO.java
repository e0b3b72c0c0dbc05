package br.com.ralronex.tributos.dto.cadastroimobiliario;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Request to copy a cadastro imobiliário into a new cadastro number, optionally with its observations.
 */
@Data
@NoArgsConstructor
public class CadastroImobiliarioCopiaDTO {

    private Long cadastroGeral;

    private Boolean copiaObservacao = Boolean.FALSE;

}
