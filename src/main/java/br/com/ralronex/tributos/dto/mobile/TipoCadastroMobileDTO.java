package br.com.ralronex.tributos.dto.mobile;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A cadastro type (code and description) the taxpayer has cadastros of, for the mobile app.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class TipoCadastroMobileDTO {

    private Long codigo;

    private String descricao;

}
