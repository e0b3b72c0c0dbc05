/*
 * Builds a flat record of a debt's identifying codes from a DebitoParcelaTributo and counts its
 * installments, starting at one and growing by one per incrementaNumeroParcelas call.
 */
package br.com.ralronex.tributos.dto.acrescimo;

import br.com.ralronex.tributos.domain.DebitoParcelaTributo;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class DebitoAtualizacaoDiretaDTO {
    private Long idDebito;
    private Integer exercicio;
    private Integer divida;
    private Integer subDivida;
    private Integer tipoCadastro;
    private Integer cadastroGeral;
    private Long numeroParcelas;

    /**
     * Needs numeroParcelas to be set, as from does; on an instance from the no-args constructor,
     * unboxing the null value throws NullPointerException.
     */
    public void incrementaNumeroParcelas() {
        numeroParcelas = numeroParcelas + 1;
    }

    public static DebitoAtualizacaoDiretaDTO from(DebitoParcelaTributo debitoParcelaTributo) {
        var dto = new DebitoAtualizacaoDiretaDTO();
        dto.setIdDebito(debitoParcelaTributo.getIdDebito());
        // Math.toIntExact narrows each code to int and throws ArithmeticException instead of
        // wrapping when a value lies outside the int range.
        dto.setExercicio(Math.toIntExact(debitoParcelaTributo.getExercicio()));
        dto.setDivida(Math.toIntExact(debitoParcelaTributo.getDivida()));
        dto.setSubDivida(Math.toIntExact(debitoParcelaTributo.getSubDivida()));
        dto.setTipoCadastro(Math.toIntExact(debitoParcelaTributo.getTipoCadastro()));
        dto.setCadastroGeral(Math.toIntExact(debitoParcelaTributo.getCadastroGeral()));

        // sempre começa com uma parcela
        dto.setNumeroParcelas(1L);
        return dto;
    }
}
