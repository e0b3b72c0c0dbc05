/*
 * Holds the seven installment key values plus a tribute code, with Lombok accessors, a builder and
 * constructors. toIdParcela copies the seven key fields into a DebitoParcelaId builder and drops
 * tributo. formatLog joins all eight values into one hyphen-separated string.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.DebitoParcelaId;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Contém somente os campos da chave composta do débito parcela e o código do tributo.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class DebitoParcelaTributoKeyDTO {

    private Long entidade;
    private Long exercicio;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long divida;
    private Long subDivida;
    private Long parcela;
    private String tributo;

    /**
     * Converte este DTO diretamente para o ID de parcela.
     */
    public DebitoParcelaId toIdParcela() {
        return DebitoParcelaId.builder()
                .entidade(getEntidade())
                .exercicio(getExercicio())
                .tipoCadastro(getTipoCadastro())
                .cadastroGeral(getCadastroGeral())
                .divida(getDivida())
                .subDivida(getSubDivida())
                .parcela(getParcela())
                .build();
    }

    public String formatLog() {
        // A null Long under %d prints "null" rather than failing. For example, the values 1, 7, 3,
        // 10, 5, 0, 2 and "A1" give "1-7-3-10-5-0-2-A1".
        return String.format("%d-%d-%d-%d-%d-%d-%d-%s",
                getEntidade(),
                getExercicio(),
                getTipoCadastro(),
                getCadastroGeral(),
                getDivida(),
                getSubDivida(),
                getParcela(),
                getTributo());
    }
}
