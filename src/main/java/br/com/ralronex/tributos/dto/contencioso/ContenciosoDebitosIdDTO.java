/*
 * Copies the composite key of a ContenciosoDebito into seven flat Long fields. Lombok's @Data adds
 * getters, setters, equals and hashCode over these fields, and Serializable lets the key travel on
 * its own.
 */
package br.com.ralronex.tributos.dto.contencioso;

import br.com.ralronex.tributos.domain.ContenciosoDebito;

import java.io.Serializable;

import lombok.Data;

@Data
public class ContenciosoDebitosIdDTO implements Serializable {

    private Long idContencioso;

    private Long entidade;

    private Long exercicio;

    private Long tipoCadastro;

    private Long cadastroGeral;

    private Long divida;

    private Long subDivida;

    /**
     * Reads every part from getId(), so the debit and its id must not be null, and neither may the
     * tipoCadastro whose getValue() is called.
     */
    public static ContenciosoDebitosIdDTO of(final ContenciosoDebito contenciosoDebito) {
        final var dto = new ContenciosoDebitosIdDTO();
        dto.setIdContencioso(contenciosoDebito.getId().getIdContencioso());
        dto.setEntidade(contenciosoDebito.getId().getEntidade());
        dto.setExercicio(contenciosoDebito.getId().getExercicio());
        // Keeps only the number from getValue(), not the tipoCadastro object.
        dto.setTipoCadastro(contenciosoDebito.getId().getTipoCadastro().getValue());
        dto.setCadastroGeral(contenciosoDebito.getId().getCadastroGeral());
        dto.setDivida(contenciosoDebito.getId().getDivida());
        dto.setSubDivida(contenciosoDebito.getId().getSubDivida());
        return dto;
    }

}
