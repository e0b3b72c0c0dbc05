/*
 * Holds one tax entry's name and monetary amounts as a Lombok data object. It can be built two
 * ways: from a positional list of strings, where each non-null entry fills the matching field, or
 * from a debt-generation request, where only the revenue name and principal are copied.
 */
package br.com.ralronex.tributos.dto.debito;

import br.com.ralronex.tributos.dto.GerarDebitoRequestDTO;

import java.math.BigDecimal;
import java.util.List;
import java.util.Optional;

import lombok.Data;

/**
 * Valores de um tributo:
 * Tributo(nome do tributo)
 * Valor Principal
 * Valor Juros
 * Valor Multa
 * Valor Correção
 * Valor Base de Cálculo
 */
@Data
public class DebitoTributoDTO {
    private String tributo;
    private BigDecimal valorPrincipal;
    private BigDecimal valorJuros;
    private BigDecimal valorMulta;
    private BigDecimal valorCorrecao;
    private BigDecimal valorBaseCalculo;

    /**
     * The list must have at least six elements, or get throws IndexOutOfBoundsException. A null
     * entry leaves its field null, and non-numeric text at positions 1 to 5 makes BigDecimal throw
     * NumberFormatException. For example, ["ISS","100.50",null,null,null,null] yields tributo
     * "ISS", valorPrincipal 100.50 and the other amounts null.
     */
    public static DebitoTributoDTO fromString(List<String> valoresReceita) {
        // transforma os valores da receita, por posição, em um obj;
        var debitoTributoDTO = new DebitoTributoDTO();
        Optional.ofNullable(valoresReceita.get(0)).ifPresent(debitoTributoDTO::setTributo);
        Optional.ofNullable(valoresReceita.get(1)).ifPresent(valor -> debitoTributoDTO.setValorPrincipal(new BigDecimal(valor)));
        Optional.ofNullable(valoresReceita.get(2)).ifPresent(valor -> debitoTributoDTO.setValorJuros(new BigDecimal(valor)));
        Optional.ofNullable(valoresReceita.get(3)).ifPresent(valor -> debitoTributoDTO.setValorMulta(new BigDecimal(valor)));
        Optional.ofNullable(valoresReceita.get(4)).ifPresent(valor -> debitoTributoDTO.setValorCorrecao(new BigDecimal(valor)));
        Optional.ofNullable(valoresReceita.get(5)).ifPresent(valor -> debitoTributoDTO.setValorBaseCalculo(new BigDecimal(valor)));
        return debitoTributoDTO;
    }

    /**
     * Juros, multa, correcao and base de calculo stay null here.
     */
    public static DebitoTributoDTO createReceita(GerarDebitoRequestDTO debito) {
        var debitoTributoDTO = new DebitoTributoDTO();
        debitoTributoDTO.setTributo(debito.getReceita());
        debitoTributoDTO.setValorPrincipal(debito.getValorPrincipal());
        return debitoTributoDTO;
    }
}
