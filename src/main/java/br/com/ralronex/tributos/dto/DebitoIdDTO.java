/*
 * Builds the key of a debt from the entities and DTOs that carry one, always through the of
 * factory, which leaves idParcelamento null. Only the Debito path, and the DebitoParcela path that
 * delegates to it, fill in the installment plan. Because the generated equals also compares
 * idParcelamento, two keys of the same debt can differ when one came from a Debito in a plan and
 * the other from a DTO.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.dto.acrescimo.CalculaAcrescimoBaseDTO;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Identifies one debt: its id and its natural key (entidade, exercício, tipo de cadastro, cadastro, dívida,
 * subdívida), plus the installment plan it belongs to, if any. Equality covers every field.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DebitoIdDTO {

    private Long idDebito;

    private Long entidade;

    private Long exercicio;

    private Long tipoCadastro;

    private Long cadastroGeral;

    private Long divida;

    private Long subDivida;

    private Long idParcelamento;

    public static DebitoIdDTO of(Long idDebito, Long entidade, Long exercicio, Long tipoCadastro, Long cadastroGeral,
                                 Long divida, Long subDivida) {
        // The trailing null is idParcelamento. The all-args constructor follows field order, so
        // reordering the Long fields would silently swap these arguments.
        return new DebitoIdDTO(idDebito, entidade, exercicio, tipoCadastro, cadastroGeral, divida, subDivida, null);
    }

    public static DebitoIdDTO from(Debito debito) {
        // The guide number (guiaRecolhimento) fills the divida slot of the key.
        DebitoIdDTO dto = of(debito.getId(), debito.getEntidade(), debito.getExercicio(), debito.getTipoCadastro(),
                debito.getCadastroGeralId(), debito.getGuiaRecolhimento(), debito.getSubDivida());
        dto.setIdParcelamento(debito.getIdParcelamento());
        return dto;
    }

    /**
     * The debt the installment belongs to.
     */
    public static DebitoIdDTO from(DebitoParcela debitoParcela) {
        // A null debito makes from(Debito) throw NullPointerException on getId.
        return from(debitoParcela.getDebito());
    }

    public static DebitoIdDTO from(CalculaAcrescimoBaseDTO debito) {
        return of(debito.getIdDebito(), debito.getEntidade(), debito.getExercicio(), debito.getTipoCadastro(),
                debito.getCadastroGeral(), debito.getDivida(), debito.getSubDivida());
    }

    public static DebitoIdDTO from(GerarDebitoResponseDTO debito) {
        return of(debito.getIdDebito(), debito.getEntidade(), debito.getExercicio(), debito.getTipoCadastro(),
                debito.getCadastroGeral(), debito.getGuiaRecolhimento(), debito.getSubDivida());
    }

}
