/*
 * Holds one simulated calculation for a notice: the calculation id, the registration it belongs
 * to, and the person with the resulting amount.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.TipoCadastro;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ComunicadoSimulacaoCalculoDTO implements Serializable {

    private Long calculoId;

    private TipoCadastro tipoCadastro;

    private Long cadastroGeral;

    private Long idCadastroGeral;

    /**
     * Holds the whole domain person, while the name is kept separately in the next field.
     */
    private Pessoa pessoa;

    private String nomePessoa;

    private BigDecimal valor;

}
